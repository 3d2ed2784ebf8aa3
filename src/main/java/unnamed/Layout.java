/*
 * Plain holder of screen placement and scale values; all fields start at zero.
 */
package unnamed;

public final class Layout {
	public int left;
	public int top;
	public float scaleX;
	public float scaleY;
	public float offsetX;
	public float offsetY;
	
	
	public Layout() {
		
	}
}
