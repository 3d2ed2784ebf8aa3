/*
 * Loads five ball skin images at class initialisation and returns an image or its name by index 0
 * to 4.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class BallImages {
	private static Image[] images = { null, null, null, null, null };
	private static final String[] names = { "Blast", "Renegade", "Hammer", "Stars", "Royal" };
	public BallImages() { }
	static {
		// An IOException ends loading early; the failing skin and all later ones remain null, so
		// getImage can return null.
		try {
			images[0] = Image.createImage("/Balls/ball_skin_1.png");
			images[1] = Image.createImage("/Balls/ball_skin_2.png");
			images[2] = Image.createImage("/Balls/ball_skin_3.png");
			images[3] = Image.createImage("/Balls/ball_skin_4.png");
			images[4] = Image.createImage("/Balls/ball_skin_5.png");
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
