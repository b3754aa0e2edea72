// Stand-in for Capacitor's "message" event handler: runs the named plugin method on the bridge's
// handler thread.
package unnamed;

import android.os.Handler;

import com.getcapacitor.PluginMethod;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import org.json.JSONObject;

public class MessageEventHandler implements Consumer<JSONObject> {
    private final Bridge bridge;
    private final Handler pluginThread;

    public MessageEventHandler(Bridge bridge) {
        this.bridge = bridge;
        this.pluginThread = new Handler(bridge.handlerThread.getLooper());
    }

    @Override
    public void accept(JSONObject message) {
        String pluginId = message.optString("pluginId");
        String methodName = message.optString("methodName");
        try {
            JSONObject options = message.optJSONObject("options");
            PluginCall call = new PluginCall(bridge.messageHandler, pluginId, message.optString("callbackId"),
                methodName, new JSObject(options == null ? "{}" : options.toString()));
            // When no plugin has this id, this stub only logs the error, while Capacitor also
            // sends an error reply to the page's callback.
            PluginHandle handle = bridge.getPlugin(pluginId);
            Method method = handle.instance.getClass().getMethod(methodName, PluginCall.class);
            if (!method.isAnnotationPresent(PluginMethod.class)) throw new NoSuchMethodException(methodName);
            pluginThread.post(() -> {
                try {
                    method.invoke(handle.instance, call);
                } catch (Exception e) {
                    Logger.error("Plugin method " + pluginId + "." + methodName + " failed", e);
                }
            });
        } catch (Exception e) {
            Logger.error("Unknown plugin method " + pluginId + "." + methodName, e);
        }
    }
}
