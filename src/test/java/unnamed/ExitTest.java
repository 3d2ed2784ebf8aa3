/*
 * Starts the MIDlet in the emulator and checks that the intro has ended on the main menu with the
 * canvas shown. It then chooses EXIT and waits for the canvas loop to stop and the emulator to
 * tear the MIDlet down.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

public class ExitTest {
	@Test
	public void startShowsTheMainMenuAndExitEndsTheMidlet() {
		Emulator.start();
		assertNull(AppHolder.gameScreen.splash);
		assertEquals(0, AppHolder.gameScreen.page);
		assertEquals(AppHolder.canvas, MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent());

		// EXIT sets the canvas state to 5, which the later assert checks.
		Emulator.choose(9); // EXIT
		Emulator.waitFor("the MIDlet to end", () -> !AppHolder.canvas.running);
		assertEquals(5, AppHolder.canvas.state);
		// The emulator has destroyed the MIDlet's display, then its context.
		Emulator.waitFor("the MIDlet to be destroyed", () -> {
			// Either the context is gone or it no longer has a display; both count as destroyed.
			MIDletContext context = MIDletBridge.getMIDletContext(AppHolder.instance);
			return context == null || context.getMIDletAccess().getDisplayAccess() == null;
		});
	}
}
