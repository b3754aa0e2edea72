// Stand-in for AndroidX's insets controller on Android 15 and up; it sets the bar icons as on
// Android 11 to 14.
package unnamed;

import android.view.Window;

public class WindowInsetsControllerApi35 extends WindowInsetsControllerImpl {
    public WindowInsetsControllerApi35(Window window, KeyboardController keyboard, byte tag) {
        super(window, keyboard, tag);
    }
}
