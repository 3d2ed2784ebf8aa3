/*
 * Stand-in for the M3G API (JSR 184), which no registry serves: only the members this game calls.
 * It renders nothing; see README.
 */
package javax.microedition.m3g;

public class Light extends Node {
	public static final int AMBIENT = 128;

	public void setMode(int mode) { }
	public void setIntensity(float intensity) { }
}
