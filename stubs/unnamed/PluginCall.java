// Stand-in for Capacitor's plugin call: one call from the page, answered through the message handler.
package unnamed;

public class PluginCall {
    public final MessageHandler messageHandler;
    public final String pluginId;
    public final String callbackId;
    public final String methodName;
    public final JSObject data;

    public PluginCall(MessageHandler messageHandler, String pluginId, String callbackId, String methodName, JSObject data) {
        this.messageHandler = messageHandler;
        this.pluginId = pluginId;
        this.callbackId = callbackId;
        this.methodName = methodName;
        this.data = data;
    }

    /** The option when it is a boolean, else the default. */
    public Boolean getBoolean(String key, Boolean defaultValue) {
        Object value = data.opt(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public void resolve(JSObject result) {
        messageHandler.send(new JSObject().put("callbackId", callbackId).put("pluginId", pluginId)
            .put("methodName", methodName).put("success", true).put("data", result));
    }

    public void resolve() {
        resolve(new JSObject());
    }
}
