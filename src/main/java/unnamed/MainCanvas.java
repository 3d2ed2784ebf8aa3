/*
 * Runs the application from one thread that loops while running, polls key state each pass and
 * advances a numbered state field: setup loads graphics and assets, one pass shows a splash image,
 * then a GameScreen is built and updated on every pass. Soft-key releases arrive through
 * keyReleased as flags that the loop clears once it acts on them. Music stops while the canvas is
 * hidden and resumes when it reappears.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements Runnable {
    public int state = 0; // 0: init, 1: splash, 2: create screen, 3: screen loop, 4: scene loop, 5: app call
    private boolean wasHidden = false;
    public boolean softLeftPressed = false;
    public boolean softRightPressed = false;
    public int lastKeyStates = 0;
    public boolean running;
    public Thread thread;
    public boolean musicStarted;

    public MainCanvas() {
        // Passing true suppresses key events for game-action keys, so movement is read by polling
        // getKeyStates while soft keys still reach keyReleased.
        super(true);
        AppHolder.canvas = this;
    }

    public final void stop() {
        this.running = false;
    }

    private void startThread() {
        this.running = true;
        this.thread = new Thread(this);
        this.thread.start();
    }

    public final void start() {
        this.setFullScreenMode(true);
        this.startThread();
    }

    public final void keyReleased(int keyCode) {
        // The flag records a release for the loop to consume on a later pass, so several releases
        // before then count as one.
        if (keyCode == -6) {
            this.softLeftPressed = true;
        }

        if (keyCode == -7) {
            this.softRightPressed = true;
        }
    }

    public final void run() {
        Graphics g = null;
        Image splash = null;
        GameScreen screen = null;

        while (this.running) {
            // With wasHidden, playMusic runs only on the first visible pass after a hidden one,
            // not on every pass.
            if (!this.isShown()) {
                this.wasHidden = true;
                SoundManager.stopMusic();
            } else if (this.wasHidden) {
                SoundManager.playMusic();
                this.wasHidden = false;
            }

            int keyStates = this.getKeyStates();

            switch (this.state) {
                case 0: // Init
                    g = this.getGraphics();
                    AppHolder.graphics = g;
                    g.setClip(0, 0, 176, 208);
                    splash = loadImage("/Menu/logo.png");
                    unnamed.GameAssets.load();
                    this.state = 1;
                    break;

                case 1: // Show splash
                    // Anchor 20 is TOP|LEFT, so the image's top-left corner lands at (38, 42).
                    g.drawImage(splash, 38, 42, 20);
                    this.state = 2;
                    this.flushGraphics();
                    break;

                case 2: // Create screen
                    splash = null;
                    screen = new GameScreen(g);
                    this.state = 3;
                    break;

                case 3: // Screen loop
                    // If both flags are set, soft left is handled first and the soft-right flag
                    // stays set until a later pass.
                    if (this.softLeftPressed) {
                        screen.onSoftLeft();
                        this.softLeftPressed = false;
                    } else if (this.softRightPressed) {
                        screen.onSoftRight();
                        this.softRightPressed = false;
                    }
                    screen.update(keyStates, this.lastKeyStates);
                    if (!this.musicStarted) {
                        SoundManager.playMusic();
                        this.musicStarted = true;
                    }
                    break;

                case 4: // Scene loop
                    if (this.musicStarted) {
                        SoundManager.stopMusic();
                        this.musicStarted = false;
                    }

                    // Pressing soft right or losing visibility hides and releases the screen and
                    // clears both pending flags instead of ticking the game on this pass.
                    if (this.softRightPressed || !this.isShown()) {
                        screen.hide();
                        screen.release();
                        this.softLeftPressed = false;
                        this.softRightPressed = false;
                    } else {
                        AppHolder.game.tick(keyStates, this.lastKeyStates);
                    }
                    break;

                case 5:
                    this.stop();
                    AppHolder.instance.quit();
                    break;
            }

            // Saved after the switch so that the next pass receives this pass's states as the
            // previous ones.
            this.lastKeyStates = keyStates;
            System.gc();
            Thread.yield();
        }
    }

    /**
     * Returns null if the resource cannot be read, after printing the stack trace.
     */
    private static Image loadImage(String path) {
        Image img = null;

        try {
            img = Image.createImage(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return img;
    }
}
