// Stand-in for Capacitor's app state: whether the app is active, and the App plugin's listener.
package unnamed;

public class AppState {
    public boolean active;
    public Object stateListener;
}
