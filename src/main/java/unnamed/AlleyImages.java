/*
 * Loads the alley preview images once, when the class is first used, and returns each image or its
 * display name by index.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class AlleyImages {
	private static Image[] images = { null, null, null, null, null, null };
	private static String[] names = { "MEGA BOWL", "NEON CITY", "CONST SITE", "DINER", "MOONLIT" };
	public AlleyImages() { }
	static {
		// One try covers every load, so an IOException leaves that image and all later ones null.
		try {
			images[0] = Image.createImage("/Allies/alley_pic_1.png");
			images[1] = Image.createImage("/Allies/alley_pic_2.png");
			images[2] = Image.createImage("/Allies/alley_pic_3.png");
			images[3] = Image.createImage("/Allies/alley_pic_4.png");
			images[4] = Image.createImage("/Allies/alley_pic_5.png");
			
		} catch (IOException exc) {
		    exc.printStackTrace();
		}
	}
	
	public static Image getImage(int itemSelected) {
		return images[itemSelected];
	}
	/**
	 * Valid indices are 0 to 4; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public static String getName(int itemSelected) {
		return names[itemSelected];
	}
}
