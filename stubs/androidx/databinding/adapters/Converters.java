// Stand-in for the data-binding adapters library's Converters (androidx.databinding:databinding-adapters,
// not served on Maven Central).
package androidx.databinding.adapters;

import android.graphics.drawable.ColorDrawable;

public class Converters {
    public static ColorDrawable convertColorToDrawable(int color) {
        return new ColorDrawable(color);
    }
}
