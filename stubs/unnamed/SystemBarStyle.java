// Stand-in for AndroidX's SystemBarStyle: a bar's colour in light and in dark mode.
package unnamed;

import android.content.res.Resources;

import java.util.function.Predicate;

public class SystemBarStyle {
    public final int lightScrim;
    public final int darkScrim;
    public final Predicate<Resources> detectDarkMode;

    public SystemBarStyle(int lightScrim, int darkScrim, Predicate<Resources> detectDarkMode) {
        this.lightScrim = lightScrim;
        this.darkScrim = darkScrim;
        this.detectDarkMode = detectDarkMode;
    }

    public int scrim(boolean dark) {
        return dark ? darkScrim : lightScrim;
    }
}
