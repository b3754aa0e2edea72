// Stand-in for AndroidX's default dark-mode test of a SystemBarStyle: dark when the resources'
// configuration is in night mode.
package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.function.Predicate;

public class DarkModeLambda implements Predicate<Resources> {
    public DarkModeLambda(byte tag) {
    }

    @Override
    public boolean test(Resources resources) {
        return (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
