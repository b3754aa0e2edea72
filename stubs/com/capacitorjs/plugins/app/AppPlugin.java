// Stand-in for Capacitor's App plugin: it tells the page when the app becomes active or inactive.
package com.capacitorjs.plugins.app;

import com.getcapacitor.annotation.CapacitorPlugin;

import unnamed.AppStateListener;
import unnamed.JSObject;
import unnamed.Plugin;

@CapacitorPlugin(name = "App")
public class AppPlugin extends Plugin {
    @Override
    public void load() {
        bridge.app.stateListener = new AppStateListener(this);
    }

    /** Sends the appStateChange event with isActive to the page. */
    public static void sendAppStateChange(AppPlugin plugin, Boolean isActive) {
        JSObject data = new JSObject().put("isActive", isActive);
        plugin.bridge.messageHandler.send(new JSObject().put("pluginId", "App")
            .put("eventName", "appStateChange").put("data", data));
    }
}
