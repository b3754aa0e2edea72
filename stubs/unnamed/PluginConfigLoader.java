// Stand-in for Capacitor's plugin config loader: reads the plugin classes listed in the assets'
// capacitor.plugins.json.
package unnamed;

import android.content.res.AssetManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;

public class PluginConfigLoader {
    private final AssetManager assets;

    public PluginConfigLoader(AssetManager assets, byte tag) {
        this.assets = assets;
    }

    public ArrayList<Class<? extends Plugin>> loadPluginClasses() throws PluginLoadException {
        ArrayList<Class<? extends Plugin>> classes = new ArrayList<>();
        try (InputStream in = assets.open("capacitor.plugins.json")) {
            JSONArray entries = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < entries.length(); i++) {
                String classpath = entries.getJSONObject(i).getString("classpath");
                classes.add(Class.forName(classpath).asSubclass(Plugin.class));
            }
        } catch (Exception e) {
            // Capacitor gives separate messages for a missing file, bad JSON or an unknown class,
            // but this stub uses one message for all.
            throw new PluginLoadException("Could not load the plugin config", e);
        }
        return classes;
    }
}
