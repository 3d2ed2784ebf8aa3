/*
 * Stand-in for the M3G API (JSR 184), which no registry serves: only the members this game calls.
 * It renders nothing; see README.
 */
package javax.microedition.m3g;

/** Transforms are accepted and ignored: nothing is drawn. */
public abstract class Transformable extends Object3D {
	public void setTranslation(float tx, float ty, float tz) { }
	public void translate(float tx, float ty, float tz) { }
	public void setOrientation(float angle, float ax, float ay, float az) { }
	public void postRotate(float angle, float ax, float ay, float az) { }
	public void scale(float sx, float sy, float sz) { }
}
