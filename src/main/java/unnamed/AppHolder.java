package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.nordedex.bb.Babeslet;

/**
 * The one place the MIDlet's parts find each other: each part sets its own field when it is made.
 */
public final class AppHolder {
	public static Babeslet instance;
	public static MainCanvas canvas;
	public static Graphics graphics;
	public static GameScreen gameScreen;
	public static BowlingGame game;
	
	public static TextRenderer textRenderer;
	public static Font fontLarge;
	public static Font fontHighlight;
	public static Font fontSmall;
	
	public static boolean debugMode = false;
	
	public AppHolder() { }
}
