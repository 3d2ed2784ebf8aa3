/*
 * Stand-in for the M3G API (JSR 184), which no registry serves: only the members this game calls.
 * It renders nothing; see README.
 */
package javax.microedition.m3g;

public class Sprite3D extends Node {
	public Sprite3D(boolean scaled, Image2D image, Appearance appearance) { }
}
