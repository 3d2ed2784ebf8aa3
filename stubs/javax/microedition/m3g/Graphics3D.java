/*
 * Stand-in for the M3G API (JSR 184), which no registry serves: only the members this game calls.
 * It renders nothing; see README.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/**
 * Draws no geometry. Like M3G with no background colour set, render clears what it renders into
 * (the target's clip) to black, so the 2D overlays drawn after it don't pile up.
 */
public class Graphics3D {
	private static Graphics3D instance;
	private Graphics target;

	public static Graphics3D getInstance() {
		if (instance == null)
			instance = new Graphics3D();
		return instance;
	}
	public void bindTarget(Object target) {
		this.target = (Graphics) target;
	}
	public void setViewport(int x, int y, int width, int height) { }
	public void render(World world) {
		target.setColor(0);
		target.fillRect(target.getClipX(), target.getClipY(), target.getClipWidth(), target.getClipHeight());
	}
	public void releaseTarget() {
		target = null;
	}
}
