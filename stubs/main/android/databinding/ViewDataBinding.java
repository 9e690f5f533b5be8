// Stand-in for the data-binding runtime's ViewDataBinding (no fitting data-binding runtime is served by any
// registry): the base of the generated binding classes. It finds a layout's views in the inflated tree by id,
// "binding_N" tag or include, remembers the binding on its root view and runs the binding's executeBindings on
// the main thread after invalidation.
package android.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {

    private static final String BINDING_TAG_PREFIX = "binding_";

    private static Handler mainHandler;

    private final View root;
    /** Set for a binding of an included layout: the binding of the layout that includes it, which runs its bindings. */
    private ViewDataBinding containingBinding;
    private boolean pendingRebind = false;

    private final Runnable rebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                pendingRebind = false;
            }
            executePendingBindings();
        }
    };

    /**
     * {@code localFieldCount} is the number of observable values the binding watches; the app's layouts bind no
     * observables, so it is not used.
     */
    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        // The bindingComponent argument is dropped here. The library's ViewDataBinding keeps it
        // and passes it to the binding adapters, so a binding built on this stub has no component.
        this.root = root;
    }

    /**
     * The include tags of a layout: for each bound view group (by slot), the names of the layouts included in it,
     * the slots their bindings go to and their layout ids.
     */
    public static class IncludedLayouts {
        final String[][] layouts;
        final int[][] indexes;
        final int[][] layoutIds;

        public IncludedLayouts(int size) {
            layouts = new String[size][];
            indexes = new int[size][];
            layoutIds = new int[size][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }
    }

    /**
     * Walks the inflated layout and returns its views by slot: slot 0 is the root, a view tagged "binding_N" goes
     * to slot N, a view whose id is in {@code viewsWithIds} to the slot given there, and an included layout's root
     * becomes the binding of that layout in the slot that {@code includes} names.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(bindingComponent, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(DataBindingComponent bindingComponent, View view, Object[] bindings, IncludedLayouts includes, SparseIntArray viewsWithIds, boolean isRoot) {
        if (getBinding(view) != null) {
            // already bound by another binding
            return;
        }
        int index = -1;
        Object tag = view.getTag();
        if (isRoot && tag instanceof String && ((String) tag).startsWith("layout")) {
            index = 0;
        } else if (tag instanceof String && ((String) tag).startsWith(BINDING_TAG_PREFIX)) {
            index = Integer.parseInt(((String) tag).substring(BINDING_TAG_PREFIX.length()));
        }
        if (index >= 0) {
            if (bindings[index] == null) {
                bindings[index] = view;
            }
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            int idIndex = viewsWithIds.get(view.getId(), -1);
            if (idIndex >= 0 && bindings[idIndex] == null) {
                bindings[idIndex] = view;
            }
        }

        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        String[] includedNames = includes != null && index >= 0 ? includes.layouts[index] : null;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            int include = includedNames == null ? -1 : findInclude(includedNames, child.getTag());
            if (include >= 0) {
                int slot = includes.indexes[index][include];
                if (bindings[slot] == null) {
                    bindings[slot] = DataBindingUtil.bind(bindingComponent, child, includes.layoutIds[index][include]);
                }
            } else {
                mapBindings(bindingComponent, child, bindings, includes, viewsWithIds, false);
            }
        }
    }

    /** Position in {@code names} of the layout whose root tag ("layout/name_0") {@code tag} is, or -1. */
    private static int findInclude(String[] names, Object tag) {
        if (!(tag instanceof String)) {
            return -1;
        }
        String s = (String) tag;
        int slash = s.indexOf('/');
        int underscore = s.lastIndexOf('_');
        if (!s.startsWith("layout") || slash < 0 || underscore <= slash) {
            return -1;
        }
        String name = s.substring(slash + 1, underscore);
        for (int i = 0; i < names.length; i++) {
            if (name.equals(names[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Stores this binding on its root view, where DataBindingUtil.bind finds it again. The layout tag of the root
     * has been read by then.
     */
    protected void setRootTag(View view) {
        // This overwrites the root's plain tag. The library's ViewDataBinding stores the binding
        // under its own tag key on API 14 and up and leaves the plain tag alone. getBinding here
        // reads the plain tag so that it matches this.
        view.setTag(this);
    }

    static ViewDataBinding getBinding(View view) {
        Object tag = view == null ? null : view.getTag();
        return tag instanceof ViewDataBinding ? (ViewDataBinding) tag : null;
    }

    /** Marks every binding expression dirty and requests a rebind. */
    public abstract void invalidateAll();

    /** Whether an expression changed since the last executeBindings. */
    public abstract boolean hasPendingBindings();

    /** Writes the dirty expressions into the views. */
    protected abstract void executeBindings();

    /** Runs executeBindings soon on the main thread (once, however often it is requested before that). */
    protected void requestRebind() {
        if (containingBinding != null) {
            containingBinding.requestRebind();
            return;
        }
        synchronized (this) {
            if (pendingRebind) {
                return;
            }
            pendingRebind = true;
        }
        // The rebind is posted to a main-looper Handler. On API 16 and up, the library's
        // ViewDataBinding posts a Choreographer frame callback instead, so here the rebind is not
        // tied to the next frame.
        mainHandler().post(rebindRunnable);
    }

    /** Runs the pending bindings now (call on the main thread). */
    public void executePendingBindings() {
        if (containingBinding != null) {
            containingBinding.executePendingBindings();
            return;
        }
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    /** Makes {@code included}, the binding of an included layout, rebind through this binding. */
    protected void setContainedBinding(ViewDataBinding included) {
        if (included != null) {
            included.containingBinding = this;
        }
    }

    /** Runs the pending bindings of an included layout's binding, from this binding's executeBindings. */
    protected static void executeBindingsOn(ViewDataBinding included) {
        if (included.hasPendingBindings()) {
            included.executeBindings();
        }
    }

    public View getRoot() {
        return root;
    }

    /** Drops a requested rebind; the binding watches no observables that it would have to let go. */
    public void unbind() {
        synchronized (this) {
            pendingRebind = false;
        }
        mainHandler().removeCallbacks(rebindRunnable);
    }

    private static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
