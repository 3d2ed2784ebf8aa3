/*
 * Stand-in for the M3G API (JSR 184), which no registry serves: only the members this game calls.
 * It renders nothing; see README.
 */
package javax.microedition.m3g;

/** An image that Loader found; its pixels are not kept, as nothing is drawn. */
public class Image2D extends Object3D {
}
