// Stand-in for AndroidX's hidden view that applies the bar styles again when the configuration
// (light or dark mode) changes.
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

public class BarStyleRefreshView extends View {
    private final Runnable barsSetup;

    public BarStyleRefreshView(Runnable barsSetup, Context context) {
        super(context);
        this.barsSetup = barsSetup;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        barsSetup.run();
    }
}
