package androidx.databinding;

/**
 * The app's data-binding component: it would hand out the instances of non-static binding
 * adapters, and the app has none (its adapters are static).
 */
public interface DataBindingComponent {
}
