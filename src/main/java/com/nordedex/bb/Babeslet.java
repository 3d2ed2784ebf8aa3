/*
 * MIDlet entry point: the constructor publishes the instance through AppHolder.instance, startApp
 * either shows a new MainCanvas or restores the current screen, and startGame replaces any running
 * canvas with a freshly started one.
 */
package com.nordedex.bb;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AppHolder;
import unnamed.MainCanvas;

public class Babeslet extends MIDlet {
	private MainCanvas myCanvas = null;
	
	public Babeslet() {
		AppHolder.instance = this;
	}
	
	public final void startApp() throws MIDletStateChangeException {
		Displayable current = Display.getDisplay(this).getCurrent();
		// Only the first start finds no current screen; a resume after a pause re-shows the
		// existing screen instead of restarting the game.
		if (current == null)
			startGame();
		else
			Display.getDisplay(this).setCurrent(current);
	}
	public final void pauseApp() {
		
	}
	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		
	}
	
	public final void quit() {
		this.notifyDestroyed();
	}
	
	public final void startGame() {
		if (myCanvas != null)
			myCanvas.stop();
		myCanvas = null;
		System.gc();
		
		myCanvas = new MainCanvas();
		myCanvas.start();
		
		Display.getDisplay(this).setCurrent(myCanvas);	
	}
}
