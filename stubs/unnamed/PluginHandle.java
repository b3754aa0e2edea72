// Stand-in for Capacitor's plugin handle: a registered plugin instance and its annotation.
package unnamed;

import com.getcapacitor.annotation.CapacitorPlugin;

public class PluginHandle {
    public final Plugin instance;
    public final CapacitorPlugin annotation;

    public PluginHandle(Plugin instance) {
        this.instance = instance;
        this.annotation = instance.getClass().getAnnotation(CapacitorPlugin.class);
    }
}
