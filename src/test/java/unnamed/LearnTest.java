/*
 * Plays LEARN rounds and the tutorial through the emulator. startLearn walks the menu pages with
 * key presses. Most tests then pause the canvas loop and tick the game themselves, or call its
 * private methods by reflection after rigging pins and settings. All tests share one MIDlet
 * started once for the class, so each ends back on the main menu for the next.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class LearnTest {
	@BeforeClass
	public static void startMidlet() {
		Emulator.start();
	}

	/** LEARN on the menu with the first babe, ball and pins, then an alley and a round. */
	private static BowlingGame startLearn(int alley, int round) {
		// LEARN; each of the three presses of 5 takes choice 0, since every page change resets
		// choice.
		Emulator.choose(3);
		for (int page = 1; page <= 3; ++page)
			Emulator.press(Emulator.KEY_5);
		for (int i = 0; i < alley; ++i)
			Emulator.press(Emulator.KEY_6);
		Emulator.press(Emulator.KEY_5);
		for (int i = 0; i < round; ++i)
			Emulator.press(Emulator.KEY_6);
		Emulator.press(Emulator.KEY_5);
		// State 6 is where the game waits for a shot, as Emulator.startGame also assumes.
		Emulator.waitFor("the round", () -> AppHolder.game != null && Emulator.state() == 6);
		return AppHolder.game;
	}

	private static boolean[] inPlay(BowlingGame game) {
		// A pin whose collided flag is set is counted here as standing in the rack.
		PinRack rack = (PinRack) Emulator.get(game, "pinRack");
		boolean[] racked = new boolean[10];
		for (int i = 0; i < 10; ++i)
			racked[i] = rack.bodies[i].collided;
		return racked;
	}

	private static boolean[] pins(int... indices) {
		// pins(4), for example, gives a mask with only index 4 set.
		boolean[] racked = new boolean[10];
		for (int i = 0; i < indices.length; ++i)
			racked[indices[i]] = true;
		return racked;
	}

	@Test
	public void aClearedRoundMovesToTheNextAndSavesTheBestRound() {
		// Alley 0, round 0 racks a single pin; bowling straight knocks it down, the game moves to
		// frame 1 and saves 1 as the alley's best, and round 2's single pin is racked.
		BowlingGame game = startLearn(0, 0);
		assertArrayEquals(pins(4), inPlay(game));
		Emulator.pause();
		Emulator.bowlStraight();
		Emulator.tickUntil(6);
		assertEquals(1, game.player1Scores.frameIndex);
		assertEquals(1, game.player1Scores.rollNumber);
		assertEquals(1, SaveData.getBestScore(0));
		assertArrayEquals(pins(7), inPlay(game));
		Emulator.leave();
	}

	@Test
	public void theFifthRoundUnlocksTheAlleysBabe() {
		// A best of 4 lets the ROUND page offer the fifth round, index 4.
		SaveData.setBestScore(2, 4);
		assertFalse(SaveData.isUnlocked(2));
		BowlingGame game = startLearn(2, 4);
		assertEquals(4, game.player1Scores.frameIndex);
		Emulator.pause();
		Emulator.bowlStraight();
		// The loop is paused, so the test ticks the game until it hands control back to the menu.
		Emulator.waitFor("the report", () -> {
			Emulator.tick(0, true);
			return AppHolder.canvas.state == 3;
		});
		assertArrayEquals(new String[] { "LEARN COMPLETE" }, AppHolder.gameScreen.report);
		assertTrue(SaveData.isUnlocked(2));
		// Back in LEARN, two steps of 6 reach babe 2; landing on the BALL page shows she is no
		// longer refused. Two soft-right presses then return to MAIN.
		Emulator.choose(3);
		Emulator.press(Emulator.KEY_6);
		Emulator.press(Emulator.KEY_6);
		Emulator.press(Emulator.KEY_5);
		assertEquals("HIMEKO is chosen", 2, AppHolder.gameScreen.page);
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.press(Emulator.SOFT_RIGHT);
	}

	@Test
	public void aLockedBabeIsRefusedAndRoundsReachOnePastTheBest() {
		Emulator.choose(3);
		// Key 4 from choice 0 wraps to 5, the last of the six babes.
		Emulator.press(Emulator.KEY_4); // the last babe, SHINA, whom no alley unlocks
		Emulator.press(Emulator.KEY_5);
		assertEquals(1, AppHolder.gameScreen.page);
		// Key 6 wraps from 5 back to babe 0, which is accepted, then ball 0 and pins 0.
		Emulator.press(Emulator.KEY_6);
		Emulator.press(Emulator.KEY_5);
		Emulator.press(Emulator.KEY_5);
		Emulator.press(Emulator.KEY_5);
		// Set before the alley is chosen, because the ROUND page's count reads the saved best when
		// the page is shown.
		SaveData.setBestScore(1, 2);
		Emulator.press(Emulator.KEY_6);
		Emulator.press(Emulator.KEY_5);
		assertEquals(5, AppHolder.gameScreen.page);
		// A best of 2 gives three rounds: choices 1 and 2, then a wrap back to 0.
		for (int round = 1; round < 3; ++round) {
			Emulator.press(Emulator.KEY_6);
			assertEquals(round, AppHolder.gameScreen.choice);
		}
		Emulator.press(Emulator.KEY_6);
		assertEquals("three rounds, then round 1 again", 0, AppHolder.gameScreen.choice);
		// Five soft-right presses step back from ROUND through each page to MAIN.
		for (int page = 5; page > 0; --page)
			Emulator.press(Emulator.SOFT_RIGHT);
		assertEquals(0, AppHolder.gameScreen.page);
	}

	@Test
	public void theFourthAlleyClearsARoundWithExactlyOnePinLeft() {
		BowlingGame game = startLearn(0, 0);
		Emulator.pause();
		TournamentRecord settings = (TournamentRecord) Emulator.get(game, "settings");
		PinRack rack = (PinRack) Emulator.get(game, "pinRack");
		// Each row is the difficulty, how many pins stay standing, and whether the round counts as
		// cleared. Difficulty stands in for the alley, since the ALLEY page sets both to the same
		// choice in LEARN. Difficulty 3 clears only with exactly one pin left, while difficulty 0
		// clears only with none left.
		int[][] difficultyLeftAndCleared = { { 3, 1, 1 }, { 3, 0, 0 }, { 3, 2, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };
		for (int i = 0; i < difficultyLeftAndCleared.length; ++i) {
			settings.difficulty = difficultyLeftAndCleared[i][0];
			// Each case starts on frame 0, roll 1; a clear moves to frame 1, roll 1, and anything
			// else stays on frame 0 with roll 2.
			game.player1Scores.frameIndex = 0;
			game.player1Scores.rollNumber = 1;
			for (int pin = 0; pin < 10; ++pin)
				rack.bodies[pin].collided = pin < difficultyLeftAndCleared[i][1];
			Emulator.call(game, "advanceShot");
			boolean cleared = difficultyLeftAndCleared[i][2] == 1;
			assertEquals("case " + i, cleared ? 1 : 0, game.player1Scores.frameIndex);
			assertEquals("case " + i, cleared ? 1 : 2, game.player1Scores.rollNumber);
		}
		Emulator.leave();
	}

	@Test
	public void eachRoundRacksOnlyItsLayout() {
		BowlingGame game = startLearn(0, 0);
		Emulator.pause();
		TournamentRecord settings = (TournamentRecord) Emulator.get(game, "settings");
		// Each row is the difficulty, the frame and the pins clearPinsForFrame must leave
		// standing: {1, 3, 8, 9, 5} means alley 1, frame 3, pins 8, 9 and 5.
		int[][] difficultyRoundAndPins = { { 1, 3, 8, 9, 5 }, { 2, 4, 8, 1 }, { 4, 4, 6, 7, 8, 3, 5, 1, 2 } };
		for (int i = 0; i < difficultyRoundAndPins.length; ++i) {
			int[] row = difficultyRoundAndPins[i];
			settings.difficulty = row[0];
			game.player1Scores.frameIndex = row[1];
			Emulator.call(game, "clearPinsForFrame");
			int[] layout = new int[row.length - 2];
			System.arraycopy(row, 2, layout, 0, layout.length);
			assertArrayEquals("alley " + row[0] + " round " + row[1], pins(layout), inPlay(game));
		}
		Emulator.leave();
	}

	@Test
	public void theTutorialPlaysItselfAndReturnsToTheMainMenu() {
		// TUTORIAL starts without any pages, from a card whose first two frames hold 4, 3, 5 and 1
		// and total 13.
		Emulator.choose(4);
		Emulator.waitFor("the tutorial", () -> AppHolder.game != null && Emulator.state() == 6);
		BowlingGame game = AppHolder.game;
		int[] firstFrames = { 4, 3, 5, 1 };
		for (int i = 0; i < 4; ++i)
			assertEquals(firstFrames[i], game.player1Scores.ballScores[i]);
		assertEquals(13, game.player1Scores.frameScores[0] + game.player1Scores.frameScores[1]);
		// It plays its own shot and returns to the main menu; the shot values are compared with no
		// tolerance.
		Emulator.waitFor("the main menu", () -> AppHolder.canvas.state == 3);
		assertEquals(0, AppHolder.gameScreen.page);
		assertTrue("the shot was bowled", game.player1Scores.ballScores[4] != -1);
		assertEquals(0.1f, game.player1Scores.drift, 0f);
		assertEquals(4.5f, game.player1Scores.depth, 0f);
		assertEquals(0.001f, game.player1Scores.spin, 0f);
	}
}
