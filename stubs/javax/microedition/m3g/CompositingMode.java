/*
 * Stand-in for the M3G API (JSR 184), which no registry serves: only the members this game calls.
 * It renders nothing; see README.
 */
package javax.microedition.m3g;

/** Blending is accepted and ignored: nothing is drawn. */
public class CompositingMode extends Object3D {
	public void setBlending(int mode) { }
	public void setAlphaWriteEnable(boolean enable) { }
	public void setColorWriteEnable(boolean enable) { }
	public void setDepthTestEnable(boolean enable) { }
}
