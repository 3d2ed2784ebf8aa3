/*
 * Stand-in for the M3G API (JSR 184), which no registry serves: only the members this game calls.
 * It renders nothing; see README.
 */
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
	public void setShading(int mode) { }
}
