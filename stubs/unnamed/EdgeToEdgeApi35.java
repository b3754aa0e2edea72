// Stand-in for AndroidX's edge-to-edge on Android 15 and up; at this app's target SDK it sets the
// window up as on Android 11 to 14.
package unnamed;

public class EdgeToEdgeApi35 extends EdgeToEdgeApi30 {
}
