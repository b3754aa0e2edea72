// Stand-in for AndroidX's enableEdgeToEdge step: applies the bar styles for the current light or
// dark mode.
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

public class SystemBarsSetup implements Runnable {
    private final EdgeToEdgeBase edgeToEdge;
    private final SystemBarStyle statusBarStyle;
    private final SystemBarStyle navigationBarStyle;
    private final Activity activity;
    private final View view;

    public SystemBarsSetup(EdgeToEdgeBase edgeToEdge, SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle,
                           Activity activity, View view) {
        this.edgeToEdge = edgeToEdge;
        this.statusBarStyle = statusBarStyle;
        this.navigationBarStyle = navigationBarStyle;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        Resources resources = view.getResources();
        // Unlike AndroidX's enableEdgeToEdge, this stub skips adjustLayoutInDisplayCutoutMode
        // after setUp, so the cutout mode stays as it was.
        edgeToEdge.setUp(statusBarStyle, navigationBarStyle, activity.getWindow(), view,
            statusBarStyle.detectDarkMode.test(resources), navigationBarStyle.detectDarkMode.test(resources));
    }
}
