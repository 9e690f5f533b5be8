// Stand-in for the icepick runtime (not served by any registry): the type of a custom way to put a @State value
// into a Bundle. The app declares none, so the generated classes hand Injector.Helper an empty map of them.
package icepick;

public interface Bundler<T> {
}
