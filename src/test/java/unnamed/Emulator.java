package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless launcher, presses its keys as a player would and
 * reads the game's state. While it waits, it moves the game's wall clock on, so that animations
 * and timers run out at once.
 */
final class Emulator {
	static final int KEY_4 = 52;
	static final int KEY_5 = 53;
	static final int KEY_6 = 54;
	static final int KEY_7 = 55;
	static final int KEY_9 = 57;
	static final int SOFT_RIGHT = -7;

	static void start() {
		Headless.main(new String[] { "--appclassloader", "system", "--device",
				"org/microemu/device/default/handset.xml", "com.nordedex.bb.Babeslet" });
		waitFor("the main menu", () -> AppHolder.gameScreen != null && AppHolder.gameScreen.splash == null
				&& AppHolder.canvas.state == 3);
	}

	static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			GameScreen screen = AppHolder.gameScreen;
			SplashScene splash = screen == null ? null : screen.splash;
			if (splash != null)
				splash.startTime -= 1000;
			BowlingGame game = AppHolder.game;
			if (game != null)
				game.lastFrameMillis -= 1000;
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Presses and releases a key, and waits until the canvas loop has seen both. */
	static void press(int keyCode) {
		if (keyCode == SOFT_RIGHT) {
			// The canvas's own handler, which the emulator's event thread calls, so that the loop
			// sees each press.
			AppHolder.canvas.keyReleased(keyCode);
			waitFor("the soft key", () -> !AppHolder.canvas.softRightPressed);
			return;
		}
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		int bit = keyCode == KEY_5 ? 0x100 : keyCode == KEY_4 ? 4 : keyCode == KEY_6 ? 0x20
				: keyCode == KEY_7 ? 0x200 : 0x400;
		display.keyPressed(keyCode);
		waitFor("key " + keyCode + " down", () -> (AppHolder.canvas.lastKeyStates & bit) != 0);
		display.keyReleased(keyCode);
		waitFor("key " + keyCode + " up", () -> (AppHolder.canvas.lastKeyStates & bit) == 0);
	}

	/** Steps the main menu to an item (its index on the page) and chooses it. */
	static void choose(int item) {
		if (AppHolder.gameScreen.page == 6) // a report: 5 goes back to the main menu
			press(KEY_5);
		for (int i = 0; AppHolder.gameScreen.choice != item; ++i) {
			if (AppHolder.canvas.state != 3 || i > 10)
				throw new AssertionError("not on the menu");
			press(KEY_6);
		}
		press(KEY_5);
	}

	/** Chooses a game mode on the main menu, then the first choice of each page until it starts. */
	static BowlingGame startGame(int mode) {
		choose(mode);
		while (AppHolder.canvas.state == 3)
			press(KEY_5);
		waitFor("the game", () -> AppHolder.game != null && state() == 6);
		return AppHolder.game;
	}

	/** Stops the canvas loop from ticking the game, so that the test ticks it itself. */
	static void pause() {
		AppHolder.canvas.state = 99;
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Leaves a paused game with the right soft key, back to the main menu. */
	static void leave() {
		AppHolder.canvas.softRightPressed = true; // before the loop can tick the game again
		AppHolder.canvas.state = 4;
		waitFor("the main menu", () -> AppHolder.canvas.state == 3);
	}

	/** One tick of a paused game: keys released this frame, and ten seconds passed or none. */
	static void tick(int released, boolean timePasses) {
		BowlingGame game = AppHolder.game;
		game.lastFrameMillis = System.currentTimeMillis() - (timePasses ? 10000 : 0);
		game.tick(0, released);
	}

	static void tickUntil(int state) {
		for (int i = 0; state() != state; ++i) {
			if (i > 5000)
				throw new AssertionError("state " + state() + " never reached " + state);
			tick(0, true);
		}
	}

	/** From idle, bowls a shot down the line aimed, locking drift, power and spin at once. */
	static void bowlStraight() {
		tick(0x100, false);
		tickUntil(19);
		for (int i = 0; i < 4; ++i) // the aim as it is, then drift, power and spin
			tick(0x100, false);
		tickUntil(29);
		tick(0, false);
	}

	static int state() {
		return ((Integer) get(AppHolder.game, "state")).intValue();
	}

	static Object get(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object owner, String name, Object value) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void call(Object owner, String name) {
		try {
			Method method = owner.getClass().getDeclaredMethod(name);
			method.setAccessible(true);
			method.invoke(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Bowling's total for ball slots as the card keeps them (-1 where no ball was bowled). */
	static int total(int[] slots) {
		int[] rolls = new int[21];
		int count = 0;
		for (int i = 0; i < slots.length; ++i)
			if (slots[i] != -1)
				rolls[count++] = slots[i];
		int score = 0;
		int roll = 0;
		for (int frame = 0; frame < 10; ++frame) {
			if (rolls[roll] == 10) {
				score += 10 + rolls[roll + 1] + rolls[roll + 2];
				roll += 1;
			} else if (rolls[roll] + rolls[roll + 1] == 10) {
				score += 10 + rolls[roll + 2];
				roll += 2;
			} else {
				score += rolls[roll] + rolls[roll + 1];
				roll += 2;
			}
		}
		return score;
	}
}
