package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void startShowsTheMainMenuAndExitEndsTheMidlet() {
		Emulator.start();
		assertNull(AppHolder.gameScreen.splash);
		assertEquals(0, AppHolder.gameScreen.page);
		assertEquals(AppHolder.canvas, MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent());

		Emulator.choose(9); // EXIT
		Emulator.waitFor("the MIDlet to end", () -> !AppHolder.canvas.running);
		assertEquals(5, AppHolder.canvas.state);
		// The emulator has destroyed the MIDlet and its display.
		Emulator.waitFor("the MIDlet's display to go", () -> MIDletBridge.getMIDletAccess().getDisplayAccess() == null);
	}
}
