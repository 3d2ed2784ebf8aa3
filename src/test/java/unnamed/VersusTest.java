/*
 * Drives the whole game through Emulator once the MIDlet is started, one time for the class. Each
 * test starts a game by mode: 1 for versus, 2 for a tournament. It then presses keys, or pauses
 * and forces a state and ticks, and checks the canvas state, the game's cards and the report on
 * the game screen. Tests that pause a game they leave unfinished end with Emulator.leave.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class VersusTest {
	@BeforeClass
	public static void startMidlet() {
		Emulator.start();
	}

	@Test
	public void versusGameReportsItsWinner() {
		BowlingGame game = Emulator.startGame(1); // VERSUS
		int[][] cards = null;
		// Each pass waits for player one's chance to act, or for state 1, and presses KEY_5. The
		// loop ends on the pass that first sees state 1, after copying both cards.
		while (cards == null) {
			Emulator.waitFor("player one's turn", () -> {
				int s = Emulator.state();
				return s == 1 || game.isPlayerOneTurn && (s == 6 || s >= 19 && s <= 22);
			});
			if (Emulator.state() == 1)
				cards = new int[][] { game.player1Scores.ballScores.clone(), game.player2Scores.ballScores.clone() };
			Emulator.press(Emulator.KEY_5);
		}
		Emulator.waitFor("the menu", () -> AppHolder.canvas.state == 3);
		TournamentRecord settings = (TournamentRecord) Emulator.get(game, "settings");
		// A tie goes to player one: the totals are compared with >=.
		String[] winner = Emulator.total(cards[0]) >= Emulator.total(cards[1]) ? new String[] { "YOU WIN" }
				: new String[] { BabeImages.getName(settings.babeP2), "WINS" };
		assertArrayEquals(winner, AppHolder.gameScreen.report);
	}

	/** Ends the paused match as state 2 does, with player one's total 100 or 0 against 50. */
	private static void endMatch(BowlingGame game, boolean won) {
		for (int i = 0; i < 10; ++i) {
			// Player one's ten frames total 100 if won or 0 if lost, against player two's 50.
			game.player1Scores.frameScores[i] = won ? 10 : 0;
			game.player2Scores.frameScores[i] = 5;
		}
		Emulator.set(game, "state", Integer.valueOf(2));
		// One tick is enough for the forced state 2 to settle the match.
		Emulator.tick(0, false);
	}

	@Test
	public void eachWonMatchMovesOnAndTheFifthWinsTheTournament() {
		BowlingGame game = Emulator.startGame(2); // TOURNAMENT with the first babe
		TournamentRecord settings = (TournamentRecord) Emulator.get(game, "settings");
		for (int match = 0; match < 5; ++match) {
			Emulator.waitFor("match " + match, () -> AppHolder.canvas.state == 4 && Emulator.state() == 6);
			assertEquals(match, settings.alleyIndex);
			// The match number gives the alley index, and the opponent index is one ahead of it.
			assertEquals(match + 1, settings.babeP2);
			Emulator.pause();
			endMatch(game, true);
			if (match < 4) {
				assertEquals(0, Emulator.state());
				// After each of the first four wins the state is 0, and the canvas is set back to
				// 4 so the next wait can see the new match.
				AppHolder.canvas.state = 4;
			}
		}
		Emulator.waitFor("the menu", () -> AppHolder.canvas.state == 3);
		assertArrayEquals(new String[] { "TOURNAMENT WON" }, AppHolder.gameScreen.report);
	}

	@Test
	public void aLostMatchLosesTheTournament() {
		BowlingGame game = Emulator.startGame(2);
		Emulator.pause();
		endMatch(game, false);
		// A single loss returns to the menu at once; there is no further match.
		assertEquals(3, AppHolder.canvas.state);
		assertArrayEquals(new String[] { "TOURNAMENT LOST" }, AppHolder.gameScreen.report);
	}

	@Test
	public void aTournamentLeftPartWayGoesOnWithTheSameMatch() {
		BowlingGame game = Emulator.startGame(2);
		TournamentRecord settings = (TournamentRecord) Emulator.get(game, "settings");
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitFor("the main menu", () -> AppHolder.canvas.state == 3);
		assertEquals(0, AppHolder.gameScreen.page);
		// Leaving clears the running game but keeps a saved tournament.
		assertEquals(null, AppHolder.game);
		assertTrue(SaveData.tournamentExists());

		BowlingGame again = Emulator.startGame(2);
		// Starting a tournament again reuses the same settings object, still on the first match
		// against opponent 1.
		assertSame(settings, Emulator.get(again, "settings"));
		assertEquals(0, settings.alleyIndex);
		assertEquals(1, settings.babeP2);
		assertFalse("loading the match uses the saved tournament up", SaveData.tournamentExists());
		Emulator.pause();
		Emulator.leave();
	}

	@Test
	public void turnsAlternateByFramesAndPlayerOneFinishesTheTenthFirst() {
		BowlingGame game = Emulator.startGame(1);
		Emulator.pause();
		// Each row holds player one's slot, player two's slot, and 1 if player one should be up.
		// At {2, 0}, player one is a frame ahead, so player two is up. At {3, 2}, player one is
		// partway through a frame and keeps the turn. The last two rows keep player one in the
		// tenth frame ahead of player two.
		int[][] slotsAndTurns = { { 2, 0, 0 }, { 2, 1, 0 }, { 2, 2, 1 }, { 3, 2, 1 }, { 19, 18, 1 }, { 20, 18, 1 } };
		for (int i = 0; i < slotsAndTurns.length; ++i) {
			game.player1Scores.frameIndex = slotsAndTurns[i][0];
			game.player2Scores.frameIndex = slotsAndTurns[i][1];
			Emulator.call(game, "updateTurnOwner");
			boolean playerOne = slotsAndTurns[i][2] == 1;
			assertEquals("slots " + slotsAndTurns[i][0] + ", " + slotsAndTurns[i][1], playerOne, game.isPlayerOneTurn);
			assertSame(playerOne ? game.player1Scores : game.player2Scores, game.activeScores);
		}
		game.player1Scores.gameOver = true;
		Emulator.call(game, "updateTurnOwner");
		// Once player one's game is over, the turn passes to player two.
		assertFalse(game.isPlayerOneTurn);
		Emulator.leave();
	}

	@Test
	public void theComputerThrowsAtTheTargetsItDrew() {
		BowlingGame game = Emulator.startGame(1);
		Emulator.pause();
		// Slot 2 puts player one a frame ahead, so updateTurnOwner makes player two the active
		// card.
		game.player1Scores.frameIndex = 2;
		Emulator.call(game, "updateTurnOwner");
		Emulator.set(game, "state", Integer.valueOf(28));
		Emulator.tick(0, false);
		Layout layout = (Layout) Emulator.get(game, "layout");
		Emulator.tickUntil(23);
		assertSame(game.player2Scores, game.activeScores);
		// The four throw values on player two's card must equal the layout's four fields exactly,
		// with a delta of 0.
		assertEquals(layout.scaleX, game.activeScores.lateralOffset, 0f);
		assertEquals(layout.scaleY, game.activeScores.drift, 0f);
		assertEquals(layout.offsetX, game.activeScores.depth, 0f);
		assertEquals(layout.offsetY, game.activeScores.spin, 0f);
		Emulator.leave();
	}
}
