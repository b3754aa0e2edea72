// Stand-in for AndroidX's edge-to-edge setup below Android 9: content behind the bars, bar colours
// from the styles.
package unnamed;

import android.view.View;
import android.view.Window;

public class EdgeToEdgeBase {
    /**
     * Unlike AndroidX, this stub never sets the bar icons light or dark.
     */
    public void setUp(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view,
                      boolean statusBarIsDark, boolean navigationBarIsDark) {
        layOutBehindBars(window, view);
        window.setStatusBarColor(statusBarStyle.scrim(statusBarIsDark));
        window.setNavigationBarColor(navigationBarStyle.scrim(navigationBarIsDark));
    }

    protected void layOutBehindBars(Window window, View view) {
        view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    public void adjustLayoutInDisplayCutoutMode(Window window) {
    }
}
