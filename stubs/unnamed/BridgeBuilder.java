// Stand-in for Capacitor's bridge builder: what the activity gathers for the new Bridge.
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class BridgeBuilder {
    public final Activity activity;
    public Bundle savedState;
    public List<Class<? extends Plugin>> plugins = new ArrayList<>();
    public List<Plugin> pluginInstances = new ArrayList<>();
    public List<Object> webViewListeners = new ArrayList<>();

    public BridgeBuilder(Activity activity) {
        this.activity = activity;
    }
}
