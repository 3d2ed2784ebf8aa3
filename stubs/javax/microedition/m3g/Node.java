/*
 * Stand-in for the M3G API (JSR 184), which no registry serves: only the members this game calls.
 * It renders nothing; see README.
 */
package javax.microedition.m3g;

public abstract class Node extends Transformable {
	public void setRenderingEnable(boolean enable) { }
}
