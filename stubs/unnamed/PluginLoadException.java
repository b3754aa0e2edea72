// Stand-in for Capacitor's error when the plugin config can't be read.
package unnamed;

public class PluginLoadException extends Exception {
    public PluginLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
