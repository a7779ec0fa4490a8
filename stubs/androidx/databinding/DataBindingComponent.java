// Stand-in for the data-binding runtime's DataBindingComponent (generated per app; this app's binding
// adapters are all static, so the component carries no members).
package androidx.databinding;

public interface DataBindingComponent {
}
