/*
 * Plays short AMR sound effects and looping MIDI music through the Mobile Media API. The effect
 * players are created and prefetched at class initialisation, with resources found through the
 * MIDlet class, which is cached in midletClass. Any that stay null are built on demand in
 * playClip. currentClip stops a hit sound from replaying until the bowl sound resets it, and
 * Settings decides whether anything plays.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundManager {
	
	public static int SFX_BOWL = 0;
	public static int SFX_HIT_ONE = 1;
	public static int SFX_HIT_MANY = 2;
	
	private static String[] clipPaths = { "/Sounds/bowl.amr", "/Sounds/hit_1or2_pins.amr", "/Sounds/hit_multiple_pins.amr" };
	private static Player[] clips = new Player[clipPaths.length];
	private static Player music;
	
	public static int currentClip;
	
	public static Class midletClass;
	
	public SoundManager() { }
	
	static {
		// One try spans the loop, so a failure leaves that clip and all later ones null. A missing
		// resource yields a null stream, which createPlayer rejects with an exception that is
		// caught here.
		try {
			for (int i=0; i < clipPaths.length; ++i) {
				final Class c = 
					(midletClass != null) ?
							midletClass :
							(midletClass = cls("javax.microedition.midlet.MIDlet"));
				final InputStream in = c.getResourceAsStream(clipPaths[i]);
				clips[i] = Manager.createPlayer(in, "audio/amr");
				clips[i].prefetch();
				clips[i].realize();
			}
		}
		catch(MediaException e) { e.printStackTrace(); }
		catch(Exception e) { e.printStackTrace(); }
		// Set after the try so that it is -1 even when loading fails.
		currentClip = -1;
	}
	
	public static void stopClip(final int clip) {
		// Clips that never loaded are null and are skipped.
		if (clips[clip] == null) return;
		try {
			clips[clip].stop();
		} catch (MediaException e) { e.printStackTrace(); };
	}
	
	/** Plays the sfx if sound is enabled and the clip differs from currentClip **/
	public static void playClip(final int clip) { if (!Settings.soundEnabled)
		return;

		if (clip == currentClip)
			return;
		
		try {
			if (clips[clip] == null) { //we need to make it if we haven't yet:
				final Class c = 
					(midletClass != null) ?
							midletClass :
							(midletClass = cls("javax.microedition.midlet.MIDlet"));
				final InputStream in = c.getResourceAsStream(clipPaths[clip]);
				clips[clip] = Manager.createPlayer(in, "audio/amr");
				clips[clip].prefetch();
				clips[clip].realize();
			}
			
			// Every clip is stopped first, so at most one effect sounds at a time.
			for (int i=0; i < clips.length; ++i)
				stopClip(i);
			clips[clip].start();
			// Bowl maps to -1 so that it can repeat, and so that the next hit plays even if it
			// matches the last one. For example, HIT_ONE played twice in a row sounds once unless
			// BOWL comes between.
			currentClip = (clip == SFX_BOWL) ? -1 : clip;
		}
		catch(MediaException e) { e.printStackTrace(); }
		catch(Exception e) { e.printStackTrace(); }
	}
	
	/** Plays the background music if the setting is on, may stop the sound if it's off **/
	public static void playMusic() { try {
		if (music == null) {
			final Class c = 
				(midletClass != null) ?
						midletClass :
						(midletClass = cls("javax.microedition.midlet.MIDlet"));
			final InputStream in = c.getResourceAsStream("/Sounds/music.mid");
			
			music = Manager.createPlayer(in, "audio/midi");
			music.prefetch();
			music.realize();
			// A loop count of -1 repeats the music indefinitely.
			music.setLoopCount(-1);
		}
		if (!Settings.musicEnabled) {
			music.stop();
			return;
		}
		music.stop();
		music.start();
	}
	catch(MediaException e) { e.printStackTrace(); }
	catch(IOException e) { e.printStackTrace(); } }
	
	/** Simply stops the background music **/
	public static void stopMusic() {
		if (music == null)
			return;
		try { music.stop();
		} catch (MediaException e) { e.printStackTrace(); }
	}
	
	/* Looks up a class by name; a missing class becomes a NoClassDefFoundError. */
	private static Class cls(final String fullName) 
	{ 
		try { return Class.forName(fullName); } 
		catch (final ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
