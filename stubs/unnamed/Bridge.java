// Stand-in for Capacitor's Bridge: registers the plugins, runs their calls on a handler thread, joins
// the page's script to the message handler and loads the start page named in capacitor.config.json.
package unnamed;

import android.app.Activity;
import android.os.HandlerThread;
import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONObject;

public class Bridge {
    public final Activity activity;
    public final WebView webView;
    public final Map<String, PluginHandle> plugins = new LinkedHashMap<>();
    public final Map<String, Consumer<JSONObject>> eventHandlers = new HashMap<>();
    public final HandlerThread handlerThread = new HandlerThread("CapacitorPlugins");
    public final MessageHandler messageHandler = new MessageHandler(this);
    public final AppState app = new AppState();
    public AppWebViewClient webViewClient;
    public List<Object> webViewListeners = new ArrayList<>();
    public PluginCall lastActivityPluginCall;

    public Bridge(Activity activity, WebView webView, List<Class<? extends Plugin>> pluginClasses, List<Plugin> pluginInstances) {
        this.activity = activity;
        this.webView = webView;
        handlerThread.start();
        List<Plugin> all = new ArrayList<>();
        for (Class<? extends Plugin> cls : pluginClasses) {
            try {
                all.add(cls.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                Logger.error("Unable to create plugin " + cls.getName(), e);
            }
        }
        all.addAll(pluginInstances);
        for (Plugin plugin : all) {
            PluginHandle handle = new PluginHandle(plugin);
            plugins.put(handle.annotation.name(), handle);
            plugin.bridge = this;
            plugin.load();
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(messageHandler, "androidBridge");
        try (InputStream in = activity.getApplicationContext().getAssets().open("capacitor.config.json")) {
            JSONObject config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            webView.loadUrl(config.getJSONObject("server").getString("url"));
        } catch (Exception e) {
            Logger.error("Unable to load the start page from capacitor.config.json", e);
        }
    }

    public PluginHandle getPlugin(String pluginId) {
        return plugins.get(pluginId);
    }

    /** The plugin whose @CapacitorPlugin requestCodes hold the code, else null. */
    public PluginHandle getPluginWithRequestCode(int requestCode) {
        for (PluginHandle handle : plugins.values()) {
            for (int code : handle.annotation.requestCodes()) {
                if (code == requestCode) return handle;
            }
        }
        return null;
    }
}
