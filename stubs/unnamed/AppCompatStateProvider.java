// Stand-in for AppCompat's saved-state provider: saves the activity's night mode.
package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.function.Supplier;

public class AppCompatStateProvider implements Supplier<Bundle> {
    private final Activity activity;

    public AppCompatStateProvider(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Bundle get() {
        Bundle state = new Bundle();
        state.putInt("nightMode", activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        return state;
    }
}
