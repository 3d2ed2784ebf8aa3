/*
 * Loads eight pin images at class initialisation and returns an image or its colour name by index
 * 0 to 7.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class PinImages {
	private static Image[] images = { null, null, null, null, null, null, null, null };
	private static String[] names = 
		{ "RED", "BLUE", "GREEN", "GREEN GLO", "PINK GLO", "ORANGE GLO", "PURPLE GLO", "BLUE GLO" };
	public PinImages() { }
	static {
		try {
			// Paths are built from i + 1, so index 0 loads /Pins/pin_pic_1.png and index 7 loads
			// pin_pic_8.png; a failure leaves the rest null.
			for (int i = 0; i < images.length; ++i)
				images[i] = Image.createImage(new StringBuffer().append("/Pins/pin_pic_").
						append(i + 1).append(".png").toString());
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
