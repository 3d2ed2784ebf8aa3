package unnamed;

import javax.microedition.lcdui.Font;

public final class GameAssets {
	public GameAssets() { }
	
	/**
	 * Makes the fonts and the text renderer, and reads the save data (writing the defaults on the
	 * first run).
	 */
	public static void load() {
		AppHolder.fontLarge = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		// Blinking prompts switch to this one, so it must look different.
		AppHolder.fontHighlight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		AppHolder.fontSmall = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		AppHolder.textRenderer = new TextRenderer();
		SaveData.load();
	}
}
