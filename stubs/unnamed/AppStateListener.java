// Stand-in for the App plugin's state listener: names the plugin that tells the page.
package unnamed;

import com.capacitorjs.plugins.app.AppPlugin;

public class AppStateListener {
    public final AppPlugin plugin;

    public AppStateListener(AppPlugin plugin) {
        this.plugin = plugin;
    }
}
