// Stand-in for the data-binding runtime's mapper base (no fitting data-binding runtime is served by any registry):
// maps a layout id and its inflated root view to a binding object, and a root view's layout tag back to its layout
// id. The app's DataBinderMapperImpl in this package fills it in.
package android.databinding;

import android.view.View;

/**
 * Unlike the library's mapper, declares no convertBrIdToString, so nothing here maps binding ids
 * back to names.
 */
public abstract class DataBinderMapper {

    /** Builds the binding of the layout {@code layoutId} inflated as {@code view}, or null for a layout it does not know. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    /** Same for a layout whose root is a merge of several views (the app has none; its mapper overrides this with null). */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId);

    /** Layout id for a root view tag such as "layout/row_contact_0", or 0 for an unknown tag. */
    public abstract int getLayoutId(String tag);
}
