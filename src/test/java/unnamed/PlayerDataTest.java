/*
 * Checks the settings and save data that the menu and SaveData keep: the name box, the sound and
 * music items, RESET, and reading back the record store. Tests share one MIDlet, and several
 * overwrite SaveData's private fields by reflection so that a following load must re-read the
 * store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class PlayerDataTest {
	@BeforeClass
	public static void startMidlet() {
		Emulator.start();
	}

	/**
	 * Whatever the emulator's display is currently showing: the canvas or the name box.
	 */
	private static Object shown() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
	}

	/** NAME on the main menu, a new text, then OK. */
	private static void enterName(String name) {
		// The box opens holding the saved name. OK is sent by calling commandAction directly, and
		// the test waits until the canvas is current again.
		Emulator.choose(5);
		Emulator.waitFor("the name box", () -> shown() instanceof TextBox);
		TextBox box = (TextBox) shown();
		assertEquals(SaveData.getName(), box.getString());
		box.setString(name);
		AppHolder.gameScreen.commandAction(new Command("OK", Command.OK, 1), box);
		Emulator.waitFor("the canvas", () -> shown() == AppHolder.canvas);
	}

	@Test
	public void aNewNameIsSavedAndHeadsTheNextCard() {
		enterName("BOB");
		assertEquals("BOB", SaveData.getName());
		enterName("");
		assertEquals("an empty name keeps the old one", "BOB", SaveData.getName());
		// A new game's record takes its player name from the saved one.
		BowlingGame game = Emulator.startGame(0);
		assertEquals("BOB", ((TournamentRecord) Emulator.get(game, "settings")).playerName);
		Emulator.pause();
		Emulator.leave();
	}

	private static int musicState() {
		// Reads SoundManager's private music Player by reflection.
		Player music = (Player) Emulator.get(new SoundManager(), "music");
		return music.getState();
	}

	@Test
	public void soundAndMusicItemsToggleTheirSettingsAndTheMusic() {
		// The asserts assume each setting starts off, so the first choose turns it on and the
		// second turns it off.
		Emulator.choose(6);
		assertTrue(Settings.soundEnabled);
		Emulator.choose(6);
		assertFalse(Settings.soundEnabled);

		Emulator.choose(7);
		assertTrue(Settings.musicEnabled);
		assertEquals(Player.STARTED, musicState());
		// Hiding the canvas pauses the music, and showing it again restarts it. commandAction
		// ignores its command, so null does here.
		Emulator.choose(5); // the name box hides the canvas
		Emulator.waitFor("the music to stop", () -> musicState() == Player.PREFETCHED);
		AppHolder.gameScreen.commandAction(null, (TextBox) shown());
		Emulator.waitFor("the music again", () -> musicState() == Player.STARTED);
		Emulator.startGame(0);
		assertEquals(Player.PREFETCHED, musicState());
		// Leaving the game with soft right returns to the menu, where the music plays again.
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitFor("the music on the menu", () -> musicState() == Player.STARTED);
		Emulator.choose(7);
		assertFalse(Settings.musicEnabled);
		assertEquals(Player.PREFETCHED, musicState());
	}

	@Test
	public void resetPutsBackTheFirstRunValues() {
		SaveData.setName("ANN");
		SaveData.unlock(2);
		SaveData.setBestScore(0, 3);
		TournamentRecord tournament = new TournamentRecord();
		tournament.playerName = "ANN";
		SaveData.saveTournament(tournament);
		// RESET both resets and saves, so loading again afterwards proves the defaults reached the
		// store and are not only held in memory.
		Emulator.choose(8);
		SaveData.load();
		assertEquals("NAME", SaveData.getName());
		for (int babe = 0; babe < 6; ++babe)
			assertEquals("babe " + babe, babe < 2, SaveData.isUnlocked(babe));
		for (int alley = 0; alley < 5; ++alley)
			assertEquals(0, SaveData.getBestScore(alley));
		assertFalse(SaveData.tournamentExists());
	}

	private static void forget() {
		// Overwrites SaveData's private state with values no test expects, so a later load must
		// re-read each one from the store.
		Emulator.set(new SaveData(), "playerName", "?");
		Emulator.set(new SaveData(), "unlockMask", Integer.valueOf(0));
		Emulator.set(new SaveData(), "bestScores", new int[5]);
	}

	@Test
	public void savedDataIsReadBackByLoad() {
		// Each setter saves, which is why the values come back after forget.
		SaveData.setName("ZED");
		SaveData.unlock(3);
		SaveData.setBestScore(4, 2);
		forget();
		SaveData.load();
		assertEquals("ZED", SaveData.getName());
		assertTrue(SaveData.isUnlocked(3));
		assertEquals(2, SaveData.getBestScore(4));
	}

	@Test
	public void theFirstLoadWritesTheDefaults() throws Exception {
		// With no store, load writes the defaults as seven records; record IDs start at 1, and the
		// first holds the name.
		RecordStore.deleteRecordStore("BB_RecordStore");
		forget();
		SaveData.load();
		assertEquals("NAME", SaveData.getName());
		assertTrue(SaveData.isUnlocked(1));
		assertFalse(SaveData.isUnlocked(2));
		RecordStore store = RecordStore.openRecordStore("BB_RecordStore", false);
		assertEquals(7, store.getNumRecords());
		assertEquals("NAME", new String(store.getRecord(1)));
		store.closeRecordStore();
	}

	@Test
	public void aStoreWhoseRecordsCannotBeReadLeavesTheDefaults() throws Exception {
		RecordStore.deleteRecordStore("BB_RecordStore");
		RecordStore.openRecordStore("BB_RecordStore", true).closeRecordStore(); // no records
		// SaveData as the MIDlet starts it: its class newly loaded, nothing read yet.
		URL classes = SaveData.class.getProtectionDomain().getCodeSource().getLocation();
		Class<?> fresh = new URLClassLoader(new URL[] { classes }, SaveData.class.getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				return name.equals("unnamed.SaveData") ? findClass(name) : super.loadClass(name, resolve);
			}
		}.loadClass("unnamed.SaveData");
		// A store with no records leaves the defaults. The fresh copy's unlock then writes a store
		// that the original SaveData can read back.
		fresh.getMethod("load").invoke(null);
		assertEquals("NAME", fresh.getMethod("getName").invoke(null));
		assertEquals(Boolean.TRUE, fresh.getMethod("isUnlocked", int.class).invoke(null, Integer.valueOf(1)));
		fresh.getMethod("unlock", int.class).invoke(null, Integer.valueOf(2)); // saves
		forget();
		SaveData.load();
		assertEquals("NAME", SaveData.getName());
		assertTrue(SaveData.isUnlocked(2));
	}

	@Test
	public void theBestRoundIsCappedAtFourAndNeverDrops() {
		// The best round is capped at 4, and a lower value never replaces it.
		SaveData.setBestScore(1, 7);
		assertEquals(4, SaveData.getBestScore(1));
		SaveData.setBestScore(1, 2);
		assertEquals(4, SaveData.getBestScore(1));
	}

	@Test
	public void loadingTheSavedTournamentUsesItUp() {
		TournamentRecord saved = new TournamentRecord();
		saved.playerName = "KIM";
		saved.roundThree = 7;
		saved.roundIndex = 3;
		saved.finalScore = 120;
		SaveData.saveTournament(saved);
		assertTrue(SaveData.tournamentExists());
		TournamentRecord loaded = new TournamentRecord();
		// Loading copies the fields back and removes the saved tournament.
		SaveData.loadTournament(loaded);
		assertEquals("KIM", loaded.playerName);
		assertEquals(7, loaded.roundThree);
		assertEquals(3, loaded.roundIndex);
		assertEquals(120, loaded.finalScore);
		assertFalse(SaveData.tournamentExists());
	}
}
