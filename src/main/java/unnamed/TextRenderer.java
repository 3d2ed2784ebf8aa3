package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in a light colour with the font set in font.
 */
public final class TextRenderer {
	public Font font;
	
	public TextRenderer() { }
	
	/** Centred across the 176-pixel screen, with its top at y. */
	public final void drawText(String text, Graphics g, int y) {
		g.setFont(font);
		g.setColor(0xFFFFFF);
		g.drawString(text, 88, y, Graphics.TOP | Graphics.HCENTER);
	}
	
	public final void drawText(String text, Graphics g, int x, int y) {
		g.setFont(font);
		g.setColor(0xFFFFFF);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
