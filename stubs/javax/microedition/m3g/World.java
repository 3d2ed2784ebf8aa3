/*
 * Stand-in for the M3G API (JSR 184), which no registry serves: only the members this game calls.
 * It renders nothing; see README.
 */
package javax.microedition.m3g;

public class World extends Group {
	private Camera activeCamera;
	Background background;

	public void setActiveCamera(Camera camera) {
		activeCamera = camera;
	}
	public Camera getActiveCamera() {
		return activeCamera;
	}
	public void setBackground(Background background) {
		this.background = background;
	}
}
