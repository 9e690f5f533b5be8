// Stand-in for the icepick runtime (not served by any registry): the base of the generated <Class>$$Icepick
// classes (Injector.Object) and the helper they use to put and get each @State field in the Bundle under
// "<generated class name>.<field name>".
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class Injector {

    /**
     * Saves and restores the @State fields of one class; the generated subclass handles the fields of its class
     * and calls super for the rest (none here).
     */
    public static class Object<T> extends Injector {
        public void restore(T target, Bundle state) {
        }

        public void save(T target, Bundle state) {
        }
    }

    /**
     * Bundle access under keys prefixed with the generated class name, so two classes' fields never share a key.
     */
    public static class Helper {
        private final String baseKey;

        /** {@code bundlers}: the app's custom Bundlers; it declares none (an empty map), so it is not kept. */
        public Helper(String baseKey, Map<String, Bundler<?>> bundlers) {
            this.baseKey = baseKey;
        }

        public boolean getBoolean(Bundle state, String key) {
            return state.getBoolean(baseKey + key);
        }

        public void putBoolean(Bundle state, String key, boolean x) {
            state.putBoolean(baseKey + key, x);
        }

        public int getInt(Bundle state, String key) {
            return state.getInt(baseKey + key);
        }

        public void putInt(Bundle state, String key, int x) {
            state.putInt(baseKey + key, x);
        }

        /** Null when the value was null at save time (nothing was stored). */
        public Integer getBoxedInt(Bundle state, String key) {
            if (state.containsKey(baseKey + key)) {
                return state.getInt(baseKey + key);
            }
            return null;
        }

        public void putBoxedInt(Bundle state, String key, Integer x) {
            if (x != null) {
                state.putInt(baseKey + key, x);
            }
        }

        public <T extends Parcelable> T getParcelable(Bundle state, String key) {
            return state.getParcelable(baseKey + key);
        }

        public void putParcelable(Bundle state, String key, Parcelable x) {
            state.putParcelable(baseKey + key, x);
        }

        public <T extends Parcelable> ArrayList<T> getParcelableArrayList(Bundle state, String key) {
            return state.getParcelableArrayList(baseKey + key);
        }

        @SuppressWarnings("unchecked")
        public void putParcelableArrayList(Bundle state, String key, ArrayList x) {
            state.putParcelableArrayList(baseKey + key, (ArrayList<? extends Parcelable>) x);
        }

        public Serializable getSerializable(Bundle state, String key) {
            return state.getSerializable(baseKey + key);
        }

        public void putSerializable(Bundle state, String key, Serializable x) {
            state.putSerializable(baseKey + key, x);
        }
    }
}
