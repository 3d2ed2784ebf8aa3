/*
 * Stand-in for the M3G API (JSR 184), which no registry serves: only the members this game calls.
 * It renders nothing; see README.
 */
package javax.microedition.m3g;

public class Background extends Object3D {
	public void setImage(Image2D image) { }
	public void setImageMode(int modeX, int modeY) { }
}
