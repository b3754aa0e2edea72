// Stand-in for AndroidX's ViewCompat insets entry point.
package unnamed;

import android.view.View;

public class InsetsCompat {
    public static void setOnApplyWindowInsetsListener(View view, InsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }
}
