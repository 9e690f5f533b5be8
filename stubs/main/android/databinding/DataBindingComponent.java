// Stand-in for the data-binding runtime's component interface (no fitting data-binding runtime is served by any
// registry): the app passes no binding adapters, so the component carries nothing and is passed on as null.
package android.databinding;

public interface DataBindingComponent {
}
