package androidx.databinding;

/**
 * Stands in for the interface the data-binding compiler generates for the app: the binding
 * adapters' providers. The app declares no binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
