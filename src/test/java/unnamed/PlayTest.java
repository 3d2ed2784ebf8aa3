package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {
	@BeforeClass
	public static void startMidlet() {
		Emulator.start();
	}

	@Test
	public void playGameReportsItsTotal() {
		assertEquals(0, AppHolder.gameScreen.page);
		Emulator.choose(0); // PLAY
		for (int page = 1; page <= 4; ++page) // babe, ball, pins, alley
			Emulator.press(Emulator.KEY_5);
		Emulator.waitFor("the game", () -> AppHolder.canvas.state == 4 && AppHolder.game != null);
		BowlingGame game = AppHolder.game;
		int[] card = null;
		while (card == null) {
			Emulator.waitFor("a turn", () -> { int s = Emulator.state(); return s == 6 || (s >= 19 && s <= 22) || s == 1; });
			if (Emulator.state() == 1)
				card = (int[]) game.player1Scores.ballScores.clone();
			Emulator.press(Emulator.KEY_5);
		}
		Emulator.waitFor("the menu", () -> AppHolder.canvas.state == 3);
		assertEquals("TOTAL", AppHolder.gameScreen.report[0]);
		assertEquals(String.valueOf(Emulator.total(card)), AppHolder.gameScreen.report[1]);
	}
}
