// Stand-in for the data-binding adapters library's ViewBindingAdapter (androidx.databinding:databinding-adapters,
// not served on Maven Central).
package androidx.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewBindingAdapter {
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
