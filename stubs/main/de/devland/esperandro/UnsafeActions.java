// Stand-in for the esperandro type that the served esperandro-api 2.2.0 lacks (later esperandro versions are
// served by no registry): reading and writing a preference by a string resource whose text is the key name, with
// the value type unchecked.
package de.devland.esperandro;

import android.content.Context;

public interface UnsafeActions {

    <V> V getValue(Context context, int key) throws UnknownKeyException;

    <V> void setValue(Context context, int key, V value) throws UnknownKeyException;

    /** The resource text names no key of the preference interface. */
    class UnknownKeyException extends Exception {
        public UnknownKeyException(String key) {
            super("Unknown preference key: " + key);
        }
    }
}
