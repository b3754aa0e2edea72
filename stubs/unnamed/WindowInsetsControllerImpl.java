// Stand-in for AndroidX's WindowInsetsControllerCompat: light or dark bar icons. Tag 1 takes the
// Android 11+ insets-controller path, tag 0 the older system-UI-flag path.
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public class WindowInsetsControllerImpl {
    private final Window window;
    private final KeyboardController keyboard;
    private final byte tag;

    public WindowInsetsControllerImpl(Window window, KeyboardController keyboard, byte tag) {
        this.window = window;
        this.keyboard = keyboard;
        this.tag = tag;
    }

    public void setAppearanceLightStatusBars(boolean light) {
        setLight(light, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public void setAppearanceLightNavigationBars(boolean light) {
        setLight(light, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }

    private void setLight(boolean light, int appearance, int flag) {
        if (tag == 1) {
            window.getInsetsController().setSystemBarsAppearance(light ? appearance : 0, appearance);
        } else {
            // When icons turn light, AndroidX also clears the translucent-bar window flag and sets
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, but this stub only flips the system-UI flag.
            View view = keyboard.view;
            int flags = view.getSystemUiVisibility();
            view.setSystemUiVisibility(light ? flags | flag : flags & ~flag);
        }
    }
}
