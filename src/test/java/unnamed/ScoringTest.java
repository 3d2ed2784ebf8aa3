/*
 * Checks the scoring rules on a bare game with no running emulator loop. The constructor gives the
 * game a fresh settings record and one score card with every slot cleared to -1. bowl then feeds
 * pin counts one ball at a time: it writes each count into the card's current slot and calls the
 * game's own advance and scoring steps. Tests read frameIndex, frameScores, frameClosed and
 * gameOver straight off the card.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The card's rules as states 29 and 30 apply them: each ball is stored, then the card moves on. */
public class ScoringTest {
	private final BowlingGame game = new BowlingGame();

	public ScoringTest() {
		TournamentRecord settings = new TournamentRecord();
		Emulator.set(game, "settings", settings);
		game.player1Scores = new ScoreBoard();
		game.activeScores = game.player1Scores;
		// The card has 21 ball slots (nine frames of two slots plus three for the tenth frame) and
		// 10 frame scores; -1 marks a slot not yet bowled and a frame not yet scored, which
		// several tests assert.
		for (int i = 0; i < 21; ++i)
			game.activeScores.ballScores[i] = -1;
		for (int i = 0; i < 10; ++i)
			game.activeScores.frameScores[i] = -1;
	}

	private void bowl(int... pins) {
		for (int i = 0; i < pins.length; ++i) {
			// The slot is chosen by frameIndex, so a strike that makes advanceFrame skip a slot
			// also moves where the next ball lands.
			game.activeScores.ballScores[game.activeScores.frameIndex] = pins[i];
			Emulator.call(game, "advanceFrame");
			Emulator.call(game, "computeFrameScores");
		}
	}

	private int total() {
		int sum = 0;
		for (int i = 0; i < 10; ++i)
			sum += game.activeScores.frameScores[i];
		return sum;
	}

	@Test
	public void strikeSpareAndOpenFramesScoreTheirBonuses() {
		bowl(10);
		assertFalse("a strike waits for two balls", game.activeScores.frameClosed[0]);
		bowl(7, 3);
		// The strike scores 10 + 7 + 3 = 20; frameScores holds each frame's own points, not a
		// running total.
		assertEquals(20, game.activeScores.frameScores[0]);
		assertTrue(game.activeScores.frameClosed[0]);
		assertFalse("a spare waits for one ball", game.activeScores.frameClosed[1]);
		bowl(4, 2);
		// The spare scores 7 + 3 + 4 = 14, and the open third frame scores 4 + 2 = 6.
		assertEquals(14, game.activeScores.frameScores[1]);
		assertEquals(6, game.activeScores.frameScores[2]);
		assertTrue(game.activeScores.frameClosed[2]);
	}

	@Test
	public void aStrikeSkipsItsFramesSecondSlotAndTheTenthFrameHasThree() {
		bowl(10);
		assertEquals(2, game.activeScores.frameIndex);
		// The strike in slot 0 jumps frameIndex to 2, so slot 1 keeps its -1.
		assertEquals(-1, game.activeScores.ballScores[1]);
		bowl(3);
		assertEquals(3, game.activeScores.frameIndex);
		bowl(7, 0, 10);
		assertEquals("a spare of 0 then 10 moves one slot", 6, game.activeScores.frameIndex);
		bowl(5);
		// The third frame bowled 0 then 10, which is a spare, so it scores 0 + 10 + 5 = 15.
		assertEquals(15, game.activeScores.frameScores[2]);
		// Slot 18 is the tenth frame's first ball.
		game.activeScores.frameIndex = 18;
		bowl(10, 10);
		assertEquals(20, game.activeScores.frameIndex);
		assertFalse(game.activeScores.gameOver);
		bowl(10);
		assertTrue(game.activeScores.gameOver);
	}

	@Test
	public void anOpenTenthFrameEndsTheGameAfterTwoBalls() {
		game.activeScores.frameIndex = 18;
		bowl(3, 4);
		assertTrue(game.activeScores.gameOver);
		// The second ball leaves the index on slot 19 rather than moving to the bonus slot.
		assertEquals(19, game.activeScores.frameIndex);
	}

	private void tenthFrame(int... pins) {
		// Nine frames of two gutter balls fill slots 0–17, so the given pins start at slot 18.
		for (int frame = 0; frame < 9; ++frame)
			bowl(0, 0);
		bowl(pins);
	}

	@Test
	public void theTenthFrameScoresAsBowlingDoes() {
		tenthFrame(10, 10, 10);
		assertEquals(30, game.activeScores.frameScores[9]);
		assertTrue(game.activeScores.frameClosed[9]);
	}

	@Test
	public void aTenthFrameStrikeAddsBothBonusBalls() {
		tenthFrame(10, 3, 4);
		assertEquals(17, game.activeScores.frameScores[9]);
	}

	@Test
	public void aTenthFrameSpareAddsItsBonusBallAndAnOpenOneNone() {
		tenthFrame(6, 4, 5);
		assertEquals(15, game.activeScores.frameScores[9]);
		assertTrue(game.activeScores.gameOver);
	}

	@Test
	public void anOpenTenthFrameScoresItsPins() {
		tenthFrame(6, 2);
		assertEquals(8, game.activeScores.frameScores[9]);
		assertEquals(8, total());
	}

	@Test
	public void aPerfectGameTotals300() {
		bowl(new int[] { 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10 });
		assertTrue(game.activeScores.gameOver);
		assertEquals(300, total());
		// Each strike frame scores 30, so the running totals climb by 30 a frame.
		assertArrayEquals(new int[] { 30, 60, 90, 120, 150, 180, 210, 240, 270, 300 }, runningTotals());
	}

	@Test
	public void theTenthFrameHasNoTotalWhileItsSecondBallIsToCome() {
		tenthFrame(7);
		assertEquals(19, game.activeScores.frameIndex);
		// With one tenth-frame ball bowled, the frame stays unscored at -1.
		assertEquals(-1, game.activeScores.frameScores[9]);
		assertFalse(game.activeScores.frameClosed[9]);
	}

	private int[] runningTotals() {
		int[] totals = new int[10];
		for (int i = 0, sum = 0; i < 10; ++i)
			totals[i] = sum += game.activeScores.frameScores[i];
		return totals;
	}
}
