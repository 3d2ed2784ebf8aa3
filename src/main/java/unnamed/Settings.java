/*
 * Global switches, both off at start, that SoundManager checks before playing.
 */
package unnamed;

public final class Settings {
	public static boolean soundEnabled = false;
	public static boolean musicEnabled = false;
}
