/*
 * Runs the menu that the canvas loop drives once per frame: update first plays the splash intro,
 * then turns released keys into a step through the current page's choices or a choice on it.
 * Choosing a mode makes a new TournamentRecord and walks it through the BABE, BALL, PINS, ALLEY
 * and ROUND pages, each filling one field, until startGame hands it to BowlingGame and sets the
 * canvas state to 4. The report methods put lines on the RESULT page, and hide and refresh set the
 * state back to 3 so that update draws the menu again. The parts reach each other only through
 * AppHolder's static fields.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The menu: plays the intro, then pages of choices stepped with 4/6 and chosen with 5 or the left
 * soft key; the right soft key goes back a page. It starts games and shows what they report.
 */
public final class GameScreen implements CommandListener {
	/**
	 * Page numbers, which also index titles; onSoftRight goes back by subtracting one, so BABE to
	 * ROUND must stay in the order they are chosen.
	 */
	private static final int MAIN = 0;
	private static final int BABE = 1;
	private static final int BALL = 2;
	private static final int PINS = 3;
	private static final int ALLEY = 4;
	private static final int ROUND = 5;
	private static final int RESULT = 6;
	
	// Main menu items; the first five are the game modes, in TournamentRecord.mode order.
	private static final int TOURNAMENT = 2;
	private static final int LEARN = 3;
	private static final int TUTORIAL = 4;
	private static final int NAME = 5;
	private static final int SOUND = 6;
	private static final int MUSIC = 7;
	private static final int RESET = 8;
	private static final int EXIT = 9;
	/**
	 * Indexed by choice on the MAIN page, so its order must match the item constants above.
	 */
	private static final String[] mainItems = { "PLAY", "VERSUS", "TOURNAMENT", "LEARN", "TUTORIAL",
		"NAME", "SOUND", "MUSIC", "RESET", "EXIT" };
	private static final String[] titles = { "MAIN MENU", "BABE", "BALL", "PINS", "ALLEY", "ROUND", "RESULT" };
	
	public Image loadingImage = null;
	/** Null once the intro has played. */
	public SplashScene splash;
	/**
	 * choice runs from 0 to choiceCount() - 1 for the current page, and showPage puts it back to 0
	 * on every page change.
	 */
	public int page = MAIN;
	public int choice = 0;
	/** The settings of the game being chosen or played. */
	public TournamentRecord record = null;
	/** The lines of the last report, shown on the RESULT page. */
	public String[] report = null;
	
	private Graphics graphics;
	/**
	 * Only set while the NAME item's text box is up; commandAction reads the typed name from it.
	 */
	private TextBox nameBox = null;
	
	public GameScreen(Graphics g) {
		graphics = g;
		AppHolder.gameScreen = this;
		// A missing loading image is only printed, and loadingImage stays null.
		try {
			loadingImage = Image.createImage("/Menu/loading.png");
		} catch (IOException exc) {
			exc.printStackTrace();
		}
		splash = new SplashScene();
	}
	
	/** Keys act when released: set in lastKeys and clear in keys. */
	public final void update(int keys, int lastKeys) {
		// While the intro plays, keys are ignored and only its frame is flushed; the first frame
		// it reports finished drops splash, so this branch is not taken again.
		if (splash != null) {
			if (splash.renderIntro(graphics)) {
				AppHolder.canvas.flushGraphics();
				return;
			}
			splash = null;
		}
		// A key counts once, on the frame it goes up: lastKeys 0x104 and keys 0x004 give 0x100, a
		// release of 5 while 4 is still held. Only one action is taken per frame, 4 before 6
		// before 5.
		int released = lastKeys & ~keys;
		if ((released & 0x04) != 0) {
			// Adding count - 1 instead of subtracting one keeps the result non-negative: on MAIN,
			// choice 0 goes to (0 + 10 - 1) % 10 = 9, the last item.
			choice = (choice + choiceCount() - 1) % choiceCount();
		} else if ((released & 0x20) != 0) {
			choice = (choice + 1) % choiceCount();
		} else if ((released & 0x100) != 0) {
			onSoftLeft();
		}
		// A chosen game or EXIT has left the menu loop.
		if (AppHolder.canvas.state == 3)
			draw();
	}
	
	public final void onSoftLeft() {
		switch (page) {
		case MAIN:
			chooseMainItem();
			break;
		case BABE:
			// A locked babe is refused: the page and choice stay as they are.
			if (!SaveData.isUnlocked(choice))
				return;
			record.babeP1 = choice;
			showPage(BALL);
			break;
		case BALL:
			record.ballP1 = choice;
			showPage(PINS);
			break;
		case PINS:
			record.pinP1 = choice;
			// A tournament has no alley page; its alleyIndex stays the -1 set when its record was
			// made.
			if (record.mode == TOURNAMENT)
				startGame();
			else
				showPage(ALLEY);
			break;
		case ALLEY:
			record.alleyIndex = choice;
			// In LEARN the alley choice doubles as the difficulty, and alleyIndex must be set
			// before showPage(ROUND) because choiceCount reads it for that page.
			if (record.mode == LEARN) {
				record.difficulty = choice;
				showPage(ROUND);
			} else {
				startGame();
			}
			break;
		case ROUND:
			record.startFrame = choice;
			startGame();
			break;
		// RESULT: any choice goes back to the main menu.
		default:
			showPage(MAIN);
			break;
		}
	}
	
	/**
	 * RESULT jumps straight to MAIN, and MAIN has nothing behind it.
	 */
	public final void onSoftRight() {
		if (page == RESULT)
			showPage(MAIN);
		else if (page != MAIN)
			showPage(page - 1);
	}
	
	private void chooseMainItem() {
		switch (choice) {
		case NAME:
			nameBox = new TextBox("NAME", SaveData.getName(), 8, TextField.ANY);
			nameBox.addCommand(new Command("OK", Command.OK, 1));
			nameBox.setCommandListener(this);
			Display.getDisplay(AppHolder.instance).setCurrent(nameBox);
			break;
		case SOUND:
			Settings.soundEnabled = !Settings.soundEnabled;
			break;
		case MUSIC:
			Settings.musicEnabled = !Settings.musicEnabled;
			SoundManager.playMusic();
			break;
		case RESET:
			SaveData.reset();
			SaveData.save();
			break;
		case EXIT:
			AppHolder.canvas.state = 5;
			break;
		default:
			// A tournament left part way is saved; choosing it again goes on with that match.
			if (choice == TOURNAMENT && record != null && record.mode == TOURNAMENT
					&& SaveData.tournamentExists()) {
				startGame();
				return;
			}
			// Otherwise a fresh record; the player-two indices start at -1, no second player.
			record = new TournamentRecord();
			record.mode = choice;
			record.playerName = SaveData.getName();
			record.babeP2 = -1;
			record.ballP2 = -1;
			record.pinP2 = -1;
			// A new tournament throws away any saved one; the tutorial, just below, starts at once
			// without any pages.
			if (choice == TOURNAMENT) {
				SaveData.deleteTournament();
				record.alleyIndex = -1;
			}
			if (choice == TUTORIAL)
				startGame();
			else
				showPage(BABE);
			break;
		}
	}
	
	/**
	 * Once the state leaves 3, update stops drawing the menu.
	 */
	private void startGame() {
		BowlingGame.startGame(record);
		AppHolder.canvas.state = 4;
	}
	
	private void showPage(int newPage) {
		page = newPage;
		choice = 0;
	}
	
	/**
	 * ROUND offers one more round than the alley's saved best: a best of 2 gives choices 0 to 2,
	 * drawn as ROUND 1 to 3.
	 */
	private int choiceCount() {
		switch (page) {
		case MAIN: return mainItems.length;
		case BABE: return 6;
		case BALL: return 5;
		case PINS: return 8;
		case ALLEY: return 5;
		case ROUND: return SaveData.getBestScore(record.alleyIndex) + 1;
		default: return 1;
		}
	}
	
	/** The page's title, the choice's picture where it has one, and its name. */
	private void draw() {
		TextRenderer textRenderer = AppHolder.textRenderer;
		Image picture = null;
		String name = null;
		String note = null;
		switch (page) {
		case MAIN:
			name = mainItems[choice];
			if (choice == SOUND)
				name += Settings.soundEnabled ? " ON" : " OFF";
			else if (choice == MUSIC)
				name += Settings.musicEnabled ? " ON" : " OFF";
			break;
		case BABE:
			picture = BabeImages.getImage(choice);
			name = BabeImages.getName(choice);
			if (!SaveData.isUnlocked(choice))
				note = "LOCKED";
			break;
		case BALL:
			picture = BallImages.getImage(choice);
			name = BallImages.getName(choice);
			break;
		case PINS:
			picture = PinImages.getImage(choice);
			name = PinImages.getName(choice);
			break;
		case ALLEY:
			picture = AlleyImages.getImage(choice);
			name = AlleyImages.getName(choice);
			// Shows the saved best plus one, the same count the ROUND page offers.
			if (record.mode == LEARN)
				note = "BEST ROUND " + (SaveData.getBestScore(choice) + 1);
			break;
		case ROUND:
			name = "ROUND " + (choice + 1);
			break;
		default:
			break;
		}
		// Clears the whole 176 by 208 screen; the picture is centred at (88, 100), between the
		// title at y 10 and the name at 160.
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 208);
		textRenderer.font = AppHolder.fontLarge;
		textRenderer.drawText(titles[page], graphics, 10);
		if (picture != null)
			graphics.drawImage(picture, 88, 100, Graphics.HCENTER | Graphics.VCENTER);
		if (name != null)
			textRenderer.drawText(name, graphics, 160);
		if (note != null)
			textRenderer.drawText(note, graphics, 180);
		if (page == RESULT) {
			// Report lines run 24 pixels apart from y 80: a total puts TOTAL at 80 and the score
			// at 104.
			for (int i = 0; i < report.length; ++i)
				textRenderer.drawText(report[i], graphics, 80 + i * 24);
		}
		AppHolder.canvas.flushGraphics();
	}
	
	/**
	 * Any command from the name box ends it: an empty entry keeps the saved name, and the canvas
	 * is shown again either way.
	 */
	public final void commandAction(Command c, Displayable d) {
		String name = nameBox.getString();
		if (name.length() > 0)
			SaveData.setName(name);
		Display.getDisplay(AppHolder.instance).setCurrent(AppHolder.canvas);
	}
	
	/**
	 * Every report method below lands here, so the RESULT page shows whichever lines were set
	 * last.
	 */
	private void showReport(String[] lines) {
		report = lines;
		showPage(RESULT);
	}
	
	public final void showTotal(int score) {
		showReport(new String[] { "TOTAL", String.valueOf(score) });
	}
	public final void winPlayerOne() {
		showReport(new String[] { "YOU WIN" });
	}
	public final void winPlayerTwo() {
		// Names player two by the babe held in record.babeP2.
		showReport(new String[] { BabeImages.getName(record.babeP2), "WINS" });
	}
	public final void winTournament() {
		showReport(new String[] { "TOURNAMENT WON" });
	}
	public final void tieTournament() {
		showReport(new String[] { "TOURNAMENT LOST" });
	}
	public final void finishRound() {
		showReport(new String[] { "LEARN COMPLETE" });
	}
	/** The end of the tutorial. */
	public final void resetShot() {
		showPage(MAIN);
	}
	/**
	 * Back to the menu loop, with page and choice left as they were.
	 */
	public final void refresh() {
		AppHolder.canvas.state = 3;
	}
	
	/** The game is left part way: a tournament match is kept to go on with later. */
	public final void hide() {
		// Reads record, so a game must have been chosen from this menu first.
		if (record.mode == TOURNAMENT)
			SaveData.saveTournament(record);
		showPage(MAIN);
		AppHolder.canvas.state = 3;
	}
	/**
	 * Only drops AppHolder's reference to the game; record stays with the menu.
	 */
	public final void release() {
		AppHolder.game = null;
	}
}
