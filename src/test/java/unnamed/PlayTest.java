/*
 * Plays PLAY games through the emulator. One test lets the canvas loop run a whole game with key
 * presses and checks the reported total against Emulator.total. Two tests pause the loop and tick
 * single shots to check pin counting and the left gutter.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {
	@BeforeClass
	public static void startMidlet() {
		Emulator.start();
	}

	@Test
	public void playGameReportsItsTotal() {
		BowlingGame game = Emulator.startGame(0); // PLAY
		int[] card = null;
		while (card == null) {
			// States 19 to 22 each wait for a press of 5, and 6 waits for the next shot; the card
			// is copied in state 1, before the press that follows it.
			Emulator.waitFor("a turn", () -> { int s = Emulator.state(); return s == 6 || (s >= 19 && s <= 22) || s == 1; });
			if (Emulator.state() == 1)
				card = (int[]) game.player1Scores.ballScores.clone();
			Emulator.press(Emulator.KEY_5);
		}
		Emulator.waitFor("the menu", () -> AppHolder.canvas.state == 3);
		assertEquals("TOTAL", AppHolder.gameScreen.report[0]);
		assertEquals(String.valueOf(Emulator.total(card)), AppHolder.gameScreen.report[1]);
	}

	@Test
	public void aBallThatReachesThePinsCountsThePinsItHits() {
		BowlingGame game = Emulator.startGame(0);
		Emulator.pause();
		Emulator.bowlStraight();
		PinRack rack = (PinRack) Emulator.get(game, "pinRack");
		int outOfPlay = 0;
		for (int i = 0; i < 10; ++i)
			if (!rack.bodies[i].collided)
				outOfPlay++;
		assertTrue(game.player1Scores.ballScores[0] > 0);
		// The first ball's slot holds the count of pins no longer standing, and the second slot
		// stays -1 until it is bowled.
		assertEquals(outOfPlay, game.player1Scores.ballScores[0]);
		assertEquals(-1, game.player1Scores.ballScores[1]);
		Emulator.leave();
	}

	@Test
	public void aBallThatRollsIntoTheLeftGutterStaysInIt() {
		BowlingGame game = Emulator.startGame(0); // alley 0
		Emulator.pause();
		Emulator.tick(0x100, false);
		Emulator.tickUntil(19);
		// game.tick(4, 0) holds key 4 down without releasing it, moving the aim one step per tick.
		for (int i = 0; i < 16; ++i)
			game.tick(4, 0); // aim as far left as it goes
		Emulator.tick(0x100, false);
		game.lastFrameMillis = System.currentTimeMillis() - 666; // drift at its leftmost
		// Called directly rather than through Emulator.tick, which would overwrite
		// lastFrameMillis.
		game.tick(0, 0x100);
		Emulator.tick(0x100, false); // power
		Emulator.tick(0x100, false); // spin
		Emulator.tickUntil(29);
		PinRack rack = (PinRack) Emulator.get(game, "pinRack");
		assertTrue(rack.ball.position.x < game.leftBound);
		Emulator.leave();
	}
}
