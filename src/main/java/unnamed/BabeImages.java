/*
 * Loads the six character portraits once at class initialisation and returns each one, or its
 * display name, by index 0 to 5.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class BabeImages {
	private static Image[] images = { null, null, null, null, null, null };
	private static final String[] names = { 
		"AYAME", "ERIN", "HIMEKO", "MAYUKO", "SAYAKA", "SHINA" };
	public BabeImages() { }
	static {
		// A failed load skips the rest of the block, so that portrait and every one after it stay
		// null.
		try {
			images[0] = Image.createImage("/Babes/Ayame.png");
			images[1] = Image.createImage("/Babes/Erin.png");
			images[2] = Image.createImage("/Babes/Himako.png");
			images[3] = Image.createImage("/Babes/Mayuko.png");
			images[4] = Image.createImage("/Babes/Sayaka.png");
			images[5] = Image.createImage("/Babes/Shina.png");
		} catch (IOException exc) {
		    exc.printStackTrace();
		}
	}
	
	public static Image getImage(int itemSelected) {
		return images[itemSelected];
	}
	public static String getName(int itemSelected) {
		return names[itemSelected];
	}
}
