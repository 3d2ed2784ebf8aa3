/*
 * Runs one bowling match as a per-frame state machine. tick is called each frame with the current
 * and previous key bits, switches on state, and most cases draw one frame, advance a timer and
 * pick the next state. The flow goes through loading (0, 3), the intro camera (5), racking pins
 * (28), idle with optional score and pin views (6-16), the aim, drift, power and spin meters
 * (19-22), the throw animation (23-25), the fixed-point ball and pin simulation (26-27), scoring
 * and messages (29, 32, 33), frame advance (30) and the end screens (4, 1, 2). updateTurnOwner
 * rebinds activeScores and the scene alias fields (babe, heldBall, ball, pins), so every per-turn
 * step works on whichever player is current. Player one's choices come from key releases, the
 * other player's from a random shotTable row and the tutorial's from cameraConfig; renderScene
 * picks a clip rectangle per state and flushFrame pushes only that rectangle.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.World;

/**
 * All match state lives in one instance; startGame builds a fresh one per match and stores it in
 * AppHolder.game, and later states and the loaders all read and write these instance fields rather
 * than passing values around.
 */
public final class BowlingGame {
    // Main gameplay state machine — drives turns, physics, and rendering each frame
    private int state = 0;

    // Active run settings for mode, player names, opponents, and currently selected assets
    private TournamentRecord settings = null;

    // Per-player frame data: ball throws and frame totals displayed on the score card
    public ScoreBoard player1Scores = null;
    public ScoreBoard player2Scores = null;
    public ScoreBoard activeScores = null;

    // Current pin positions and knockdown physics bodies for collision simulation
    private PinRack pinRack = null;

    // Target values for the computer opponent's throw, picked from the shot table
    private Layout layout = null;

    // Tutorial timers and scripted throw targets
    private CameraConfig cameraConfig = null;

    // Cached canvas graphics handle for 2D text and image drawing
    public Graphics canvasGraphics;

    // M3G 3D renderer instance
    public Graphics3D graphics3D = Graphics3D.getInstance();

    // Score card images loaded from /Hud/ — null until loadHudImages() is called
    public Image scoreCardImage = null;
    public Image pinTrayImage = null;
    public Image smallPinImage = null;

    // Timing counters in milliseconds; frameTime holds per-sub-state elapsed time
    public int animTime = 0;
    public int frameTime = 0;
    public int subTimer = 0;

    // Wall-clock timing; lastFrameMillis records the previous tick's timestamp
    public long lastFrameMillis = 0;
    /**
     * Read by state 1 to blink its prompt and by every case through deltaMs; it is refreshed at
     * the top of each tick before anything uses it.
     */
    public long nowMillis = 0;

    // All live 3D scene nodes for the current alley — null when not in a game
    public SceneNodes scene = null;

    // Player 1 is active by default at game start
    public boolean isPlayerOneTurn = true;

    // Lane and pin physics constants in fixed-point
    public int launchGravity = FixedMath.toFixed(-5) / 10;
    /**
     * launchGravity above is -0.5 in fixed point (toFixed(-5) / 10) and is copied into
     * pinRack.gravity at launch. On alley 2, bankPush (-1) is added each tick past the right
     * edge and subtracted past the left, pushing the ball back toward the lane.
     */
    public int bankPush = FixedMath.toFixed(-1);
    /**
     * The alley 4 hop starts with upward speed equal to forward speed divided by this 100, so
     * faster balls hop higher.
     */
    public int hopDivisor = FixedMath.toFixed(100);
    /**
     * Ball y at or past -100 triggers the first alley 4 hop; y decreases as the ball travels down
     * the lane.
     */
    public int firstHopY = FixedMath.toFixed(-100);
    /**
     * A moving pin whose x goes beyond +8 or below -8 has its lateral speed reversed and is laid
     * flat (tilt forced to 90).
     */
    public int sideLimitPos = FixedMath.toFixed(8);
    public int sideLimitNeg = FixedMath.toFixed(-8);
    /**
     * The lane edge at x = 10 and x = -10: past it the ball drops to the gutter on alleys 0, 1, 3
     * and 4, and climbs the bank on alley 2.
     */
    public int laneEndX = FixedMath.toFixed(10);
    /**
     * Where a gutter ball is held, 10.5; the left gutter uses -rightBound, the same magnitude on
     * the other side.
     */
    public int gutterX = FixedMath.toFixed(105) / 10;
    public int rightBound = FixedMath.toFixed(105) / 10;
    /**
     * 5: the launch speed multiplier copied into boost.
     */
    public int launchBoost = FixedMath.toFixed(5);
    /**
     * The left lane edge, -10, mirrored from laneEndX; the alley 2 bank height on that side is
     * measured from it as x + 10.
     */
    public int leftBound = FixedMath.toFixed(-10);
    /**
     * Each tick of an alley 4 hop, upward speed drops by 0.1 until height falls back to 0.
     */
    public int hopGravity = FixedMath.toFixed(-1) / 10;
    /**
     * At y below -250 the boost is divided back out, alley 4 makes its second hop, and renderScene
     * switches the ball view to its tighter clip on alleys other than 2.
     */
    public int boostEndY = FixedMath.toFixed(-250);
    /**
     * Moving pins keep 95 percent of their speed each tick; a pin at speed 1.0 slows to 0.95, then
     * 0.9025.
     */
    public int pinDamping = FixedMath.toFixed(95) / 100;
    /**
     * Pin simulation only starts once the ball is past -280; the rack spans -300 to -310.2, so
     * this leaves a margin in front of the head pin.
     */
    public int pinZoneY = FixedMath.toFixed(-280);
    /**
     * Once the ball is past -350 the throw is scored in state 29.
     */
    public int scoreY = FixedMath.toFixed(-350);
    /**
     * Past -310, just behind the back row of pins at -310.2, the ball model is hidden while the
     * simulation keeps running.
     */
    public int hideBallY = FixedMath.toFixed(-310);

    // True while the ball's speed is scaled up by boost
    public boolean boosted = false;

    // Speed multiplier applied to the ball until it nears the pins
    public int boost;

    {
        // This block runs after the field initializers above it, in textual order, so launchBoost
        // is already set; moved above that field it would read 0. boosted stays true from
        // launch until y < -250. While it is true, velocities and spin are boost times larger,
        // and the division that ends the boost must use the same boost.
        boost = launchBoost;
    }

    // Computer opponent shot table: lateral offset, drift, depth and spin per row
    private static float[][] shotTable = {{8.0F, -0.046246246F, 3.0105104F, -0.000594F},
            {0.0F, -0.14654656F, 4.5907044F, -0.0019219221F}, {8.0F, -0.046246246F, 3.0105104F, -0.000594F},
            {-3.0F, 0.008408404F, 4.635682F, 3.0030253e-05F}, {-6.0F, 0.012012005F, 0.4437781F, -0.001885886F},
            {-2.5F, 0.021021033F, 4.5907044F, 0.0001261263F}, {-4.0F, 0.085885905F, 0.25787106F, -0.00033633638F},
            {-5.0F, 0.03963962F, 4.0749626F, 7.807827e-05F}, {0.0F, 0.12252255F, 4.5907044F, -0.00087087095F},
            {7.0F, -0.010810805F, 0.023988007F, 0.00076276256F}, {-3.0F, 0.12252255F, 2.173913F, -0.00082882884F},
            {3.0F, 0.007807827F, 2.221889F, -0.00024624635F}, {2.0F, -0.0018018008F, 4.6386805F, 3.0030253e-05F},
            {-4.5F, 0.1F, 4.5F, 0.001F}, {-4.5F, 0.1F, 4.5F, 0.001F}, {-5.0F, 0.10030031F, 0.3958021F, -0.0015195196F},
            {-3.0F, 0.044444468F, 4.731634F, 7.807827e-05F}, {-4.5F, 0.1F, 4.5F, 0.001F},
            {8.0F, -0.029429436F, 0.7357359F, 0.0F}, {-5.5F, 0.062462475F, 0.68065965F, -0.0011171172F},
            {0.0F, 0.016816808F, 0.25787106F, 0.00016816807F}, {0.0F, -0.028828835F, 0.3508246F, 7.807827e-05F},
            {-7.0F, 0.03543544F, 2.365817F, 0.0012252255F}, {-1.5F, -0.0060060024F, 2.8815591F, -0.00020420433F},
            {0.0F, 0.022222234F, 0.3958021F, 0.0002162161F}, {-2.5F, 0.03183184F, 0.20989506F, 0.0002162161F},
            {-5.5F, 0.044444468F, 0.3508246F, 0.00016816807F}, {0.0F, -0.0060060024F, 2.317841F, 0.00030630638F},
            {-3.0F, 0.016816808F, 0.20989506F, -6.0060065e-06F}, {-7.5F, 0.053453445F, 0.30584708F, -0.00015615606F},
            {0.0F, 0.007807827F, 0.5847076F, -0.00015615606F}, {0.0F, 0.007807827F, 0.4437781F, -6.006003e-05F},
            {0.0F, 0.012012005F, 0.5847076F, -6.006003e-05F}, {3.0F, -0.03363364F, 0.3988006F, -0.00037237236F}};

    // Ball texture images for player one and player two
    public Image2D ballTextureP1 = null;
    /**
     * loadBall sets both textures from Ball_<index + 1>.png, and loadBabes then puts them on each
     * bowler's held ball, which is why loadBall must run first. P2 stays null when there is no
     * opponent.
     */
    public Image2D ballTextureP2 = null;

    // Debug FPS and frame counters
    public int lastFps = 0;
    /**
     * Counted once per renderScene call; in debug mode it is copied into lastFps and reset once a
     * second.
     */
    public int frameCounter = 0;
    /**
     * Start of the current one-second FPS window, moved forward by renderScene each time a second
     * has passed.
     */
    public long fpsWindowStart = System.currentTimeMillis();

    // Viewport clip rectangle for partial-screen renders; full-screen default
    public int clipX = 0;
    public int clipY = 0;
    public int clipWidth = 176;
    public int clipHeight = 208;

    // State value from the previous frame — used to detect sub-state transitions
    public int lastClipState = -1;

    /**
     * Tutorial prompts picked by drawMessages: pressNineMessages for the pin-view step,
     * pressSevenMessages for the score-view step, pressFiveStartMessages before the shot.
     */
    private static final String[] pressNineMessages = {"PRESS 9", "TO VIEW PINS"};
    private static final String[] pressSevenMessages = {"PRESS 7", "TO VIEW SCORE"};
    private static final String[] pressFiveStartMessages = {"PRESS 5", "TO START SHOT"};
    /**
     * Shown by drawMessages while aiming in state 19.
     */
    private static final String[] useKeysMessages = {"USE 4/5/6 KEYS", "FOR SELECTION"};
    /**
     * Shown at idle once the tutorial shot has been thrown, that is when frameIndex is no longer
     * 4.
     */
    private static final String[] endTutorialMessages = {"END OF TUTORIAL", "THANK YOU"};
    /**
     * These stay set between frames: drawMessages overwrites them only in states 6, 19 and 26 and
     * clears them in 26, so other states keep showing the last pair. They are always assigned as a
     * pair, and bottom is drawn whenever top is non-null.
     */
    public String messageTop = null;
    public String messageBottom = null;

    // Distance thresholds in fixed-point for collision detection
    private static final int pinReachX = FixedMath.fromFloat(4f);  // bounding-box limit
    private static final int pinReachSum = FixedMath.fromFloat(10f); // distance² limit
    private static final int pinCloseSum = FixedMath.fromFloat(1.5f); // tight-pair distance²
    private static final int pinCloseReach = FixedMath.fromFloat(2.4f); // tight-pair bounding-box

    // Constructor — registers this instance in AppHolder.
    public BowlingGame() {
        // Registering here means any new BowlingGame replaces AppHolder.game at once; startGame
        // then assigns the same instance again and sets its settings, which the constructor leaves
        // null.
        AppHolder.game = this;
        canvasGraphics = AppHolder.graphics;
    }

    // Starts a new game session from settings.
    public static void startGame(TournamentRecord mode) {
        // The new game starts in state 0, so the next tick draws the loading screen; settings is
        // stored by reference, not copied.
        AppHolder.game = new BowlingGame();
        AppHolder.game.settings = mode;
        AppHolder.game.state = 0;
    }

    // Initializes score board arrays to default sentinel values.
    private static void resetScores(ScoreBoard target) {
        // -1 marks a ball slot not yet bowled and a frame not yet scored; computeFrameScores and
        // drawScores both test for it, so any other reset value would show up as a score.
        for (int i = 0; i < target.ballScores.length; i++)
            target.ballScores[i] = -1;
        for (int i = 0; i < target.frameScores.length; i++) {
            target.frameScores[i] = -1;
            target.frameClosed[i] = false;
        }
        // frameIndex is the next ball slot in normal play and the round in learn mode, and
        // rollNumber counts shots within a learn-mode round starting from 1.
        target.frameIndex = 0;
        target.gameOver = false;
        target.rollNumber = 1;
    }

    // Prompts GC then sleeps 100 ms between load steps.
    private static void pauseAndCollect() {
        // Runs before each load step in state 3, asking for a collection and sleeping 100 ms
        // before the next asset is loaded.
        System.gc();
        try {
            // An interrupted sleep is only logged; loading carries on.
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // Per-frame update: runs the current game state.
    public final void tick(int keyStates, int lastKeyStates) {
        nowMillis = System.currentTimeMillis();
        // Milliseconds since the previous tick; every timer in the cases below advances by this,
        // so animation speed follows real time, not the frame rate.
        int deltaMs = (int) (nowMillis - lastFrameMillis);
        lastFrameMillis = nowMillis;

        // ballSprite is assigned only by loadAlley for alley index 4, so this block runs on that
        // alley alone.
        if (scene != null && scene.ballSprite != null) {
            // activeLane counts ticks. On 4 of every 50 ticks (remainders 10, 13, 16 and 35)
            // ballSprite shows and markerSprite hides, and on the rest the reverse, so the two
            // lights swap in short flashes; shadowSprite is never toggled here.
            if (scene.activeLane % 50 == 10 || scene.activeLane % 50 == 13 || scene.activeLane % 50 == 16 || scene.activeLane % 50 == 35) {
                scene.ballSprite.setRenderingEnable(true);
                scene.markerSprite.setRenderingEnable(false);
            } else {
                scene.ballSprite.setRenderingEnable(false);
                scene.markerSprite.setRenderingEnable(true);
            }
            scene.activeLane++;
        }

        // Each flag is 1 when the bit is set in lastKeyStates and clear in keyStates. fireReleased
        // starts and locks actions, gameAReleased opens and closes the score view, and
        // gameBReleased does the same for the pin view. Aim in state 19 reads keyStates bits
        // LEFT_PRESSED and RIGHT_PRESSED directly, so it repeats every tick while they stay set.
        int fireReleased = ((lastKeyStates & GameCanvas.FIRE_PRESSED) != 0 && (keyStates & GameCanvas.FIRE_PRESSED) == 0) ? 1 : 0;
        int gameAReleased = ((lastKeyStates & GameCanvas.GAME_A_PRESSED) != 0 && (keyStates & GameCanvas.GAME_A_PRESSED) == 0) ? 1 : 0;
        int gameBReleased = ((lastKeyStates & GameCanvas.GAME_B_PRESSED) != 0 && (keyStates & GameCanvas.GAME_B_PRESSED) == 0) ? 1 : 0;
        TextRenderer textRenderer = AppHolder.textRenderer;
        int nextState;
        switch (state) {
            // state is set to 3 before drawing, so this screen is shown once and stays on the
            // display while state 3 does the slow loading on the next tick. Modes 0 and 3 keep the
            // equipment already in settings.
            case 0: // Loading screen: prepare the match settings
            {
                state = 3;
                canvasGraphics.drawImage(AppHolder.gameScreen.loadingImage, 0, 0, 20);
                textRenderer.font = AppHolder.fontLarge;
                textRenderer.drawText("LOADING...", canvasGraphics, 20);
                switch (settings.mode) {
                    case 1: // random opponent different from the player
                    {
                        Random rng = new Random();
                        int roll;
                        // Each loop rerolls until the pick differs from player one's: opponent
                        // 0-5, ball 0-4, pins 0-7. Random opponents always play at difficulty 1.
                        while ((roll = rng.nextInt(6)) == this.settings.babeP1) {
                        }
                        this.settings.babeP2 = roll;
                        while ((roll = rng.nextInt(5)) == this.settings.ballP1) {
                        }
                        this.settings.ballP2 = roll;
                        while ((roll = rng.nextInt(8)) == this.settings.pinP1) {
                        }
                        this.settings.pinP2 = roll;
                        this.settings.difficulty = 1;
                        break;
                    }
                    case 2: // resume a saved tournament or move on to the next opponent
                        // With a saved tournament the record is loaded as is; otherwise the alley
                        // and opponent both move on by one, and the opponent skips player one's
                        // own pick. Example: babeP1 2 and babeP2 1 gives 2, which matches, so 3.
                        if (SaveData.tournamentExists()) {
                            SaveData.loadTournament(this.settings);
                        } else {
                            this.settings.alleyIndex++;
                            this.settings.babeP2++;
                            if (this.settings.babeP2 == this.settings.babeP1)
                                this.settings.babeP2++;
                            Random rng = new Random();
                            int roll;
                            while ((roll = rng.nextInt(5)) == this.settings.ballP1) {
                            }
                            this.settings.ballP2 = roll;
                            while ((roll = rng.nextInt(8)) == this.settings.pinP1) {
                            }
                            this.settings.pinP2 = roll;
                        }
                        break;
                    // The -1 values for player two tell loadBall, loadBabes and loadPins to skip
                    // the second set of assets, and they hide the V/S panel below; cameraConfig is
                    // created only here.
                    case 4: // TUTORIAL: random alley and equipment, no opponent
                    {
                        Random rng = new Random();
                        this.settings.alleyIndex = rng.nextInt(5);
                        this.settings.babeP1 = rng.nextInt(6);
                        this.settings.pinP1 = rng.nextInt(8);
                        this.settings.ballP1 = rng.nextInt(5);
                        this.settings.babeP2 = -1;
                        this.settings.pinP2 = -1;
                        this.settings.ballP2 = -1;
                        this.cameraConfig = new CameraConfig();
                        break;
                    }
                    default:
                        break;
                }
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, as the drawRegion calls below spell
                // out.
                canvasGraphics.drawImage(AlleyImages.getImage(settings.alleyIndex), 8, 70, 20);
                if (settings.babeP2 != -1) // shows both players when there is an opponent
                {
                    canvasGraphics.drawRegion(BabeImages.getImage(settings.babeP1), 14, 7, 52,
                            64, Sprite.TRANS_NONE, 15, 40, Graphics.TOP | Graphics.LEFT);
                    canvasGraphics.drawRegion(BabeImages.getImage(settings.babeP2), 14, 7, 52,
                            64, Sprite.TRANS_NONE, 110, 120, Graphics.TOP | Graphics.LEFT);
                    // 16777215 is 0xFFFFFF, white, for the frames around the two portraits.
                    canvasGraphics.setColor(16777215);
                    canvasGraphics.drawRect(15, 40, 52, 64);
                    canvasGraphics.drawRect(110, 120, 52, 64);
                    textRenderer.drawText("V/S", canvasGraphics, 110);
                }
                // A full-screen clip makes flushFrame push the whole loading screen rather than
                // whatever rectangle the last game left behind.
                clipX = 0;
                clipY = 0;
                clipWidth = 176;
                clipHeight = 208;
                flushFrame();
                return;
            }
            // The score card is drawn over the rendered scene every frame; the prompt alternates
            // between two fonts every 500 ms of wall-clock time.
            case 1: // ScoreBoard pause: keep scene rendered, press 5 to end round
                renderScene(false);
                drawScores();
                textRenderer.font = (nowMillis % 1000L) < 500L ? AppHolder.fontLarge : AppHolder.fontHighlight;
                textRenderer.drawText("PRESS 5", canvasGraphics, 90);
                textRenderer.drawText("TO CONTINUE", canvasGraphics, 110);
                flushFrame();
                // Only a release of the fire key moves on, to state 2 at the end of tick.
                if (fireReleased != 0) {
                    nextState = 2;
                    break;
                }
                return;
            // Order matters. loadAlley creates world, root and camera. groupP1 and groupP2
            // must exist before the ball, babe and pin loaders add player one's nodes to the first
            // and player two's to the second. loadBall sets the ball textures that loadBabes
            // applies. updateTurnOwner needs all those nodes to bind the alias fields, and pinRack
            // must exist before state 28 racks pins.
            case 3: {
                // A new SceneNodes each match, so nothing from a previous alley is reused.
                scene = new SceneNodes();
                if (AppHolder.debugMode) {
                    canvasGraphics.setColor(65280);
                    canvasGraphics.drawString("Loading Alley...", 0, 0, 20);
                    flushFrame();
                }
                pauseAndCollect();
                // Each load step is bracketed by debug text at its own y row (0, 10, 20 ...) so
                // progress stacks down the screen.
                loadAlley(scene, settings.alleyIndex);
                if (AppHolder.debugMode) {
                    canvasGraphics.drawString("Loading Alley...Done", 0, 0, 20);
                    flushFrame();
                }
                scene.groupP1 = new Group();
                scene.world.addChild(scene.groupP1);
                // Both player groups start hidden; updateTurnOwner later shows only the current
                // player's.
                scene.groupP1.setRenderingEnable(false);
                scene.groupP2 = new Group();
                scene.world.addChild(scene.groupP2);
                scene.groupP2.setRenderingEnable(false);
                if (AppHolder.debugMode) {
                    canvasGraphics.drawString("Loading HUD...", 0, 10, 20);
                    flushFrame();
                }
                pauseAndCollect();
                loadPowerBar(scene);
                if (AppHolder.debugMode) {
                    canvasGraphics.drawString("Loading HUD...Done", 0, 10, 20);
                    flushFrame();
                }
                if (AppHolder.debugMode) {
                    canvasGraphics.drawString("Loading Ball...", 0, 20, 20);
                    flushFrame();
                }
                pauseAndCollect();
                loadBall(scene, settings.ballP1, settings.ballP2);
                if (AppHolder.debugMode) {
                    canvasGraphics.drawString("Loading Ball...Done", 0, 20, 20);
                    flushFrame();
                }
                if (AppHolder.debugMode) {
                    canvasGraphics.drawString("Loading Babes...", 0, 30, 20);
                    flushFrame();
                }
                pauseAndCollect();
                loadBabes(scene, settings.babeP1, settings.babeP2);
                if (AppHolder.debugMode) {
                    canvasGraphics.drawString("Loading Babes...Done", 0, 30, 20);
                    flushFrame();
                }
                if (AppHolder.debugMode) {
                    canvasGraphics.drawString("Loading Pins...", 0, 40, 20);
                    flushFrame();
                }
                pauseAndCollect();
                loadPins(scene, settings.pinP1, settings.pinP2);
                if (AppHolder.debugMode) {
                    canvasGraphics.drawString("Loading Pins...Done", 0, 40, 20);
                    flushFrame();
                }
                animTime = 0;
                frameTime = 0;
                // Fresh boards for both players even in single-player modes, because drawScores
                // and the mode 1 and 2 checks read player2Scores.
                player1Scores = new ScoreBoard();
                player2Scores = new ScoreBoard();
                activeScores = player1Scores;
                resetScores(player1Scores);
                resetScores(player2Scores);
                // Runs after all loaders because it copies the per-player nodes into the scene's
                // alias fields. With both boards at slot 0 it picks player one in every mode, the
                // same as the line after it.
                updateTurnOwner();
                isPlayerOneTurn = true;
                if (AppHolder.debugMode) {
                    canvasGraphics.drawString("Loading 2D...", 0, 50, 20);
                    flushFrame();
                }
                pauseAndCollect();
                loadHudImages();
                if (AppHolder.debugMode) {
                    canvasGraphics.drawString("Loading 2D...Done", 0, 50, 20);
                    flushFrame();
                }
                if (AppHolder.debugMode) {
                    canvasGraphics.drawString("Loading Physics...", 0, 60, 20);
                    flushFrame();
                }
                pauseAndCollect();
                pinRack = new PinRack();
                if (AppHolder.debugMode) {
                    canvasGraphics.drawString("Loading Physics...Done", 0, 60, 20);
                    flushFrame();
                }
                // In learn mode frameIndex is the round number, so this skips ahead to the round
                // chosen in settings.
                if (settings.mode == 3)  // learn mode starts at the chosen round
                {
                    this.activeScores.frameIndex = this.settings.startFrame;
                } else if (settings.mode == 4) {
                    // The tutorial starts mid-game with frames of 4 + 3 and 5 + 1 already bowled;
                    // computeFrameScores turns them into frame scores 7 and 6, shown as running
                    // totals 7 and 13, and the tutorial throw is the first ball of the third frame
                    // at slot 4.
                    this.activeScores.frameIndex = 4;
                    this.activeScores.ballScores[0] = 4;
                    this.activeScores.ballScores[1] = 3;
                    this.activeScores.ballScores[2] = 5;
                    this.activeScores.ballScores[3] = 1;
                    this.messageTop = null;
                    this.messageBottom = null;
                    computeFrameScores();
                }
                // Goes to the intro camera with animTime and frameTime at 0.
                state = 5;
                lastFrameMillis = System.currentTimeMillis();
                return;
            }
            case 2: // Report the result to the game screen and release the scene
            {
                switch (this.settings.mode) {
                    case 0: {
                        // Single player: the total is the sum of player one's ten frame scores.
                        int score = 0;
                        for (int idx = 0; idx < this.player1Scores.frameScores.length; idx++) {
                            score += this.player1Scores.frameScores[idx];
                        }
                        AppHolder.gameScreen.showTotal(score);
                        AppHolder.gameScreen.refresh();
                        break;
                    }
                    case 1: {
                        int score1 = 0;
                        int score2 = 0;
                        for (int idx = 0; idx < this.player1Scores.frameScores.length; idx++) {
                            score1 += this.player1Scores.frameScores[idx];
                            score2 += this.player2Scores.frameScores[idx];
                        }
                        // A tie counts as a win for player one.
                        if (score1 >= score2) {
                            AppHolder.gameScreen.winPlayerOne();
                        } else {
                            AppHolder.gameScreen.winPlayerTwo();
                        }
                        AppHolder.gameScreen.refresh();
                        break;
                    }
                    case 2: {
                        int score1 = 0;
                        int score2 = 0;
                        for (int idx = 0; idx < this.player1Scores.frameScores.length; idx++) {
                            score1 += this.player1Scores.frameScores[idx];
                            score2 += this.player2Scores.frameScores[idx];
                        }
                        if (score1 >= score2) {
                            // Player one's win moves the tournament on to the next opponent,
                            // skipping player one's own pick; past index 5 there is no one left
                            // and the tournament is won.
                            int nextOpponent = this.settings.babeP2 + 1;
                            if (nextOpponent == this.settings.babeP1)
                                nextOpponent++;

                            if (nextOpponent > 5) {
                                AppHolder.gameScreen.winTournament();
                                AppHolder.gameScreen.refresh();
                                break;
                            }
                            // Back to state 0 with the same settings, which either loads a saved
                            // tournament or moves on to the next alley and opponent.
                            this.state = 0;
                        } else {
                            // Player two winning calls tieTournament on the game screen.
                            AppHolder.gameScreen.tieTournament();
                            AppHolder.gameScreen.refresh();
                        }
                        break;
                    }
                    case 3: // results page
                        AppHolder.gameScreen.finishRound();
                        AppHolder.gameScreen.refresh();
                        break;
                    default:
                        break;
                }
                // Drops the scene, boards and rack for collection; a tournament continuing from
                // here rebuilds them all in state 3.
                this.scene = null;
                this.player1Scores = null;
                this.player2Scores = null;
                this.pinRack = null;
                System.gc();
                return;
            }
            case 4: // Game over: camera animation, then the score card
                // Snaps animTime into the 5100-6674 camera segment if it is outside it. This state
                // animates scene.camera directly, not the root group that the other states
                // animate.
                if (animTime < 5100 || animTime > 6674) {
                    animTime = 5100;
                }
                animTime += deltaMs;
                if (animTime >= 6674)
                    state = 1;
                ((Object3D) scene.camera).animate(animTime);
                renderScene(false);
                flushFrame();
                return;
            case 5: // Intro camera animation
            {
                // The intro plays root animation time 0 to 1750 and then goes to racking in state
                // 28; 1750 is also the idle pose that the later states return to.
                animTime += deltaMs;
                if (animTime >= 1750) {
                    animTime = 1750;
                    state = 28;
                }
                ((Object3D) scene.root).animate(animTime);
                renderScene(false);
                flushFrame();
                return;
            }
            case 6: // IDLE: waiting for the player to view the score, view the pins or start the shot
            {
                // Wrapping at 8000 loops the idle bowler animation over times 1 to 8000.
                frameTime += deltaMs;
                frameTime %= 8000;
                scene.babe.animate(1 + frameTime);
                if (settings.mode != 4) {
                    if (isPlayerOneTurn) {
                        // Learn mode has no score view, so only pin view and shot start are
                        // offered there.
                        if (gameAReleased != 0 && settings.mode != 3)
                            state = 7;
                        else if (gameBReleased != 0)
                            state = 12;
                        else if (fireReleased != 0) {
                            state = 17;
                            frameTime = 0;
                        }
                    } else if (this.layout.left >= this.layout.top) {
                        state = 17;
                    } else {
                        layout.left += deltaMs;
                    }
                } else if (this.cameraConfig.posX >= this.cameraConfig.maxX) {
                    if (this.cameraConfig.posY == 0) {
                        state = 12;
                    } else if (this.cameraConfig.posZ == 0) {
                        state = 7;
                    } else {
                        if (this.activeScores.frameIndex == 4) {
                            state = 17;
                        } else {
                            AppHolder.gameScreen.resetShot();
                            AppHolder.gameScreen.refresh();
                        }
                        this.cameraConfig.posY = 0;
                        this.cameraConfig.posZ = 0;
                    }
                    this.cameraConfig.posX = 0;
                } else {
                    this.cameraConfig.posX += deltaMs;
                }
                renderScene(true);
                flushFrame();
                return;
            }
            case 7: // Score view: start the camera animation
                // The score view plays camera time 5100 to 6674 in state 8.
                animTime = 5100;
                nextState = 8;
                break;
            case 8:
                animTime += deltaMs;
                if (animTime >= 6674) {
                    animTime = 6674;
                    // State 9 then holds the score card until the player or the tutorial timer
                    // ends it.
                    state = 9;
                }
                ((Object3D) scene.root).animate(animTime);
                renderScene(false);
                flushFrame();
                return;
            case 9: // Score view: show the score card until the key is pressed again
                // Player one and the computer share this path; gameAReleased is read no matter
                // whose turn it is.
                if (settings.mode != 4) {
                    if (gameAReleased != 0) {
                        state = 10;
                    }
                } else if (cameraConfig.posZ >= cameraConfig.maxZ) {
                    state = 10;
                } else {
                    cameraConfig.posZ += deltaMs;
                }
                renderScene(false);
                drawScores();
                flushFrame();
                return;
            case 10: // Score view: camera animation back
                animTime += deltaMs;
                // The return trip plays 6674 to 8348 and then goes back to idle.
                if (animTime >= 8348) {
                    animTime = 8348;
                    state = 11;
                }
                ((Object3D) scene.root).animate(animTime);
                renderScene(false);
                flushFrame();
                return;
            case 11:
                // Resets animTime to the idle pose; state 6 does not animate the root, so the
                // camera keeps its last pose until the next segment.
                this.animTime = 1750;
                nextState = 6;
                break;
            case 12: // Pin view: start the camera animation
                // The pin view plays 8316 to 11670, holds in state 14, then plays on to 14990 in
                // state 15.
                animTime = 8316;
                nextState = 13;
                break;
            case 13:
                animTime += deltaMs;
                if (animTime >= 11670) {
                    animTime = 11670;
                    state = 14;
                }
                ((Object3D) scene.root).animate(animTime);
                renderScene(true);
                flushFrame();
                return;
            case 14: // Pin view: wait until the key is pressed again
                if (settings.mode != 4) {
                    if (gameBReleased != 0) {
                        state = 15;
                    }
                } else if (cameraConfig.posY >= cameraConfig.maxY) {
                    state = 15;
                } else {
                    cameraConfig.posY += deltaMs;
                }
                renderScene(true);
                flushFrame();
                return;
            case 15:
                animTime += deltaMs;
                if (animTime >= 14990) {
                    animTime = 14990;
                    state = 16;
                }
                ((Object3D) scene.root).animate(animTime);
                renderScene(true);
                flushFrame();
                return;
            case 16:
                // Same return to the idle pose as state 11.
                this.animTime = 1750;
                nextState = 6;
                break;
            case 17: // Start shot: move the camera to the throw position
                // The shot setup plays 1750 to 3354 at double speed.
                animTime = 1750;
                nextState = 18;
                break;
            case 18:
                animTime += deltaMs << 1;
                if (animTime >= 3354) {
                    animTime = 3354;
                    state = 19;
                    // At the end of the approach the bowler is hidden and the aim arrow shown.
                    scene.babe.setRenderingEnable(false);
                    scene.arrow.setRenderingEnable(true);
                }
                ((Object3D) scene.root).animate(animTime);
                renderScene(true);
                flushFrame();
                // Each tick of this state puts the arrow back at animation time 0 and its start
                // position, so aiming always begins from the centre after state 29 has zeroed
                // lateralOffset.
                scene.arrow.animate(0);
                scene.arrow.setTranslation(0.0f, 0.25f, -258.0f);
                return;
            case 19: // Aim: arrow slides laterally toward the chosen offset
                if (settings.mode != 4) {
                    if (!isPlayerOneTurn) {
                        if (layout.scaleX != this.activeScores.lateralOffset) {
                            // The cast and division give the sign, +1 or -1, of the target. The
                            // arrow and offset move 0.5 per tick until they equal the target
                            // exactly; every shotTable offset is a multiple of 0.5 and a target of
                            // 0 matches at once, so exact equality is reached.
                            int direction = (int) layout.scaleX / (int) Math.abs(layout.scaleX);
                            scene.arrow.translate(0.5f * direction, 0.0f, 0.0f);
                            this.activeScores.lateralOffset += 0.5f * direction;
                        } else {
                            state = 20;
                            subTimer = 0;
                        }
                    } else {
                        // Player one can aim from -8 to +8 in steps of 0.5, 32 steps across, but
                        // only -6 to +6 on alley 2, whose banks leave less lane.
                        int limit = 8;
                        if (settings.alleyIndex == 2)
                            limit = 6;
                        if ((keyStates & GameCanvas.LEFT_PRESSED) != 0 && this.activeScores.lateralOffset > -limit) {
                            scene.arrow.translate(-0.5f, 0.0f, 0.0f);
                            this.activeScores.lateralOffset -= 0.5f;
                        } else if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0 && this.activeScores.lateralOffset < limit) {
                            scene.arrow.translate(0.5f, 0.0f, 0.0f);
                            this.activeScores.lateralOffset += 0.5f;
                        } else if (fireReleased != 0) {
                            state = 20;
                            subTimer = 0;
                        }
                    }
                } else if (cameraConfig.minBound != this.activeScores.lateralOffset) {
                    // The tutorial slides to cameraConfig.minBound by the same rule as the
                    // computer.
                    int direction = (int) cameraConfig.minBound / (int) Math.abs(cameraConfig.minBound);
                    scene.arrow.translate(0.5f * direction, 0.0f, 0.0f);
                    this.activeScores.lateralOffset += 0.5f * direction;
                } else {
                    state = 20;
                    subTimer = 0;
                }
                renderScene(true);
                flushFrame();
                return;
            case 20: // Drift meter: oscillates; the key locks the drift value
            {
                // The phase runs at half speed and wraps at 1333, about 2.7 seconds per full
                // sweep. Drift follows a triangle wave: 0 to -0.2 over 0-333, back through 0 to
                // +0.2 over 333-999, then back to 0 by 1333. Example: subTimer 500 gives (2 -
                // 1.5015) × -0.2, about -0.0997.
                subTimer += deltaMs >> 1;
                subTimer %= 1333;
                scene.arrow.animate(subTimer);
                float g = -0.2f;
                if (settings.mode != 4) {
                    if (isPlayerOneTurn) {
                        if (fireReleased != 0) {
                            float t = (float) subTimer;
                            if (subTimer < 333) {
                                this.activeScores.drift = (t / 333.0f) * g;
                            } else if (subTimer < 666) {
                                this.activeScores.drift = (2.0f - (t / 333.0f)) * g;
                            } else if (subTimer < 999) {
                                this.activeScores.drift = (2.0f - (t / 333.0f)) * g;
                            } else {
                                this.activeScores.drift = ((t / 333.0f) - 4.0f) * g;
                            }
                            // Locking drift shows the power meter from its first frame and
                            // restarts the phase for state 21.
                            state = 21;
                            scene.powerMeter.setRenderingEnable(true);
                            scene.powerMeter.animate(0);
                            subTimer = 0;
                        }
                    } else {
                        float t0 = (float) subTimer;
                        if (subTimer < 333) {
                            this.activeScores.drift = (t0 / 333.0f) * g;
                        } else if (subTimer < 666) {
                            this.activeScores.drift = (2.0f - (t0 / 333.0f)) * g;
                        } else if (subTimer < 999) {
                            this.activeScores.drift = (2.0f - (t0 / 333.0f)) * g;
                        } else {
                            this.activeScores.drift = ((t0 / 333.0f) - 4.0f) * g;
                        }
                        // The computer locks when the wave comes within 0.01 of its target drift,
                        // then snaps to the exact table value so the throw matches the table.
                        if (this.activeScores.drift >= layout.scaleY - 0.01d && this.activeScores.drift <= layout.scaleY + 0.01d) {
                            this.activeScores.drift = layout.scaleY;
                            state = 21;
                            scene.powerMeter.setRenderingEnable(true);
                            scene.powerMeter.animate(0);
                            subTimer = 0;
                        }
                    }
                } else {
                    float t = (float) subTimer;
                    if (subTimer < 333) {
                        this.activeScores.drift = (t / 333.0f) * g;
                    } else if (subTimer < 666) {
                        this.activeScores.drift = (2.0f - (t / 333.0f)) * g;
                    } else if (subTimer < 999) {
                        this.activeScores.drift = (2.0f - (t / 333.0f)) * g;
                    } else {
                        this.activeScores.drift = ((t / 333.0f) - 4.0f) * g;
                    }
                    // The tutorial keeps sweeping until drift is within 0.01 of nearPlane,
                    // rendering each frame while it waits.
                    if (this.activeScores.drift < this.cameraConfig.nearPlane - 0.01d || this.activeScores.drift > this.cameraConfig.nearPlane + 0.01d) {
                        renderScene(true);
                        flushFrame();
                        return;
                    }
                    this.activeScores.drift = this.cameraConfig.nearPlane;
                    state = 21;
                    scene.powerMeter.setRenderingEnable(true);
                    scene.powerMeter.animate(0);
                    subTimer = 0;
                }
                renderScene(true);
                flushFrame();
                return;
            }
            case 21: // Forward power: oscillates forward velocity; the key locks it
            {
                // The power meter is animated with the phase before it wraps at 3336.
                subTimer += deltaMs;
                scene.powerMeter.animate(subTimer);
                subTimer %= 3336;
                // Depth is a triangle wave rising from 0 to 10 at 1667 and falling back to 0 at
                // 3335; the throw's forward speed is later -(2 + depth). Example: subTimer 1000
                // gives 1000 × 10 / 3335, about 3.0; 2500 gives 835 × 10 / 3335, about 2.5.
                float amp = 10.0f;
                if (settings.mode != 4) {
                    if (isPlayerOneTurn) {
                        if (fireReleased != 0) {
                            float t = (float) subTimer;
                            if (subTimer < 1667) {
                                this.activeScores.depth = (t * amp) / 3335.0f;
                            } else {
                                this.activeScores.depth = ((3335.0f - t) * amp) / 3335.0f;
                            }
                            state = 22;
                            subTimer = 0;
                        }
                    } else {
                        float t0 = (float) subTimer;
                        if (subTimer < 1667) {
                            this.activeScores.depth = (t0 * amp) / 3335.0f;
                        } else {
                            this.activeScores.depth = ((3335.0f - t0) * amp) / 3335.0f;
                        }
                        // The computer's window is ±0.5 around its target depth, wider than the
                        // drift window because depth changes by about 0.003 per millisecond.
                        if (this.activeScores.depth >= layout.offsetX - 0.5f && this.activeScores.depth <= layout.offsetX + 0.5f) {
                            this.activeScores.depth = layout.offsetX;
                            state = 22;
                            subTimer = 0;
                        }
                    }
                } else {
                    float t = (float) subTimer;
                    if (subTimer < 1667) {
                        this.activeScores.depth = (t * amp) / 3335.0f;
                    } else {
                        this.activeScores.depth = ((3335.0f - t) * amp) / 3335.0f;
                    }
                    if (this.activeScores.depth >= this.cameraConfig.maxBound - 0.5d && this.activeScores.depth <= this.cameraConfig.maxBound + 0.5d) {
                        this.activeScores.depth = this.cameraConfig.maxBound;
                        state = 22;
                        subTimer = 0;
                    }
                }
                renderScene(true);
                flushFrame();
                return;
            }
            case 22: // Spin meter: oscillates; the key locks the spin value
            {
                // Same half-speed triangle as drift, on the arrow animation offset by 3333, with
                // amplitude 0.002. Example: subTimer 166 gives about -0.001.
                subTimer += deltaMs >> 1;
                subTimer %= 1333;
                scene.arrow.animate(3333 + subTimer);
                float spinRate = -0.00200000009f;
                if (settings.mode != 4) {
                    if (isPlayerOneTurn) {
                        if (fireReleased != 0) {
                            float t = (float) subTimer;
                            if (subTimer < 333) {
                                this.activeScores.spin = (t / 333.0f) * spinRate;
                            } else if (subTimer < 666) {
                                this.activeScores.spin = (2.0f - (t / 333.0f)) * spinRate;
                            } else if (subTimer < 999) {
                                this.activeScores.spin = (2.0f - (t / 333.0f)) * spinRate;
                            } else {
                                this.activeScores.spin = ((t / 333.0f) - 4.0f) * spinRate;
                            }
                            state = 23;
                            subTimer = 0;
                        }
                    } else {
                        float t0 = (float) subTimer;
                        if (subTimer < 333) {
                            this.activeScores.spin = (t0 / 333.0f) * spinRate;
                        } else if (subTimer < 666) {
                            this.activeScores.spin = (2.0f - (t0 / 333.0f)) * spinRate;
                        } else if (subTimer < 999) {
                            this.activeScores.spin = (2.0f - (t0 / 333.0f)) * spinRate;
                        } else {
                            this.activeScores.spin = ((t0 / 333.0f) - 4.0f) * spinRate;
                        }
                        // The computer's spin window is ±0.0001, matching the small amplitude.
                        if (this.activeScores.spin >= layout.offsetY - 1.0E-4d && this.activeScores.spin <= layout.offsetY + 1.0E-4d) {
                            this.activeScores.spin = layout.offsetY;
                            state = 23;
                            subTimer = 0;
                        }
                    }
                } else {
                    float t = (float) subTimer;
                    if (subTimer < 333) {
                        this.activeScores.spin = (t / 333.0f) * spinRate;
                    } else if (subTimer < 666) {
                        this.activeScores.spin = (2.0f - (t / 333.0f)) * spinRate;
                    } else if (subTimer < 999) {
                        this.activeScores.spin = (2.0f - (t / 333.0f)) * spinRate;
                    } else {
                        this.activeScores.spin = ((t / 333.0f) - 4.0f) * spinRate;
                    }
                    if (this.activeScores.spin >= this.cameraConfig.spinTarget - 1.0E-4d && this.activeScores.spin <= this.cameraConfig.spinTarget + 1.0E-4d) {
                        this.activeScores.spin = this.cameraConfig.spinTarget;
                        state = 23;
                        subTimer = 0;
                    } else {
                        renderScene(true);
                        flushFrame();
                        return;
                    }
                }
                renderScene(true);
                flushFrame();
                return;
            }
            case 23: // Throw execute: ball trail visible, rig retracts for ball slide animation
                // The throw camera segment starts at 15000 and frameTime restarts for the bowler's
                // throw animation.
                animTime = 15000;
                state = 24;
                frameTime = 0;
                // The bowler and her held ball reappear while the arrow and power meter hide.
                scene.babe.setRenderingEnable(true);
                scene.heldBall.setRenderingEnable(true);
                scene.arrow.setRenderingEnable(false);
                scene.powerMeter.setRenderingEnable(false);
                return;
            case 24: // Ball slides down alley — camera animates at half speed
                // The camera runs at half speed to 16599 while the bowler's throw animation plays
                // from 8519 at full speed.
                animTime += deltaMs >> 1;
                frameTime += deltaMs;
                if (animTime >= 16599) {
                    animTime = 16599;
                    state = 25;
                }
                scene.babe.animate(8519 + frameTime);
                ((Object3D) scene.root).animate(animTime);
                renderScene(true);
                flushFrame();
                return;
            case 25: // Ball on lane: trail animates until 3338 ms then switches to overhead physics
                frameTime += deltaMs;
                // frameTime keeps counting from state 24, so the throw animation continues without
                // a jump; past 3338 ms the ball takes over in state 26.
                if (frameTime > 3338) {
                    state = 26;
                } else {
                    scene.babe.animate(8519 + frameTime);
                }
                renderScene(true);
                flushFrame();
                return;
            case 26: // Ball handoff to overhead camera; initializes ball + pins for physics
                // From here on the bowler and held ball are hidden and the overhead camera, made
                // in loadBall, follows the separate ball model.
                scene.babe.setRenderingEnable(false);
                scene.heldBall.setRenderingEnable(false);
                scene.world.setActiveCamera(scene.overheadCamera);
                // The ball model starts at height 2 and the overhead camera sits 8 up and 20
                // behind it, looking down the lane with no rotation.
                scene.ball.setTranslation(0.0f, 2.0f, 0.0f);
                ((Transformable) scene.overheadCamera).setTranslation(0.0f, 8.0f, 20.0f);
                ((Transformable) scene.overheadCamera).setOrientation(0.0f, 1.0f, 0.0f, 0.0f);
                // Launch: x comes from the aim, lateral speed from drift, and forward speed is -(2
                // + depth) per tick. pinRack.spin is added to the lateral speed each tick;
                // height, riseSpeed and gravity hold the alley 4 hop state.
                pinRack.ball.position.set(FixedMath.fromFloat(this.activeScores.lateralOffset), 0);
                pinRack.ball.velocity.set(FixedMath.fromFloat(this.activeScores.drift), FixedMath.fromFloat(-2f - this.activeScores.depth));
                pinRack.height = 0;
                pinRack.riseSpeed = 0;
                pinRack.gravity = launchGravity;
                pinRack.spin = FixedMath.fromFloat(this.activeScores.spin);
                pinRack.firstHopDone = false;
                pinRack.secondHopDone = false;
                scene.ball.setRenderingEnable(true);
                // Velocity, spin and gravity are all multiplied by boost (5). Example: depth 3
                // gives forward speed -5, boosted to -25 per tick, so the ball reaches the -250
                // boost end in about 10 ticks.
                pinRack.ball.velocity.y = FixedMath.multiply(pinRack.ball.velocity.y, boost);
                pinRack.ball.velocity.x = FixedMath.multiply(pinRack.ball.velocity.x, boost);
                pinRack.spin = FixedMath.multiply(pinRack.spin, boost);
                pinRack.gravity = FixedMath.multiply(pinRack.gravity, boost);
                boosted = true;
                this.state = 27;
                // The bowl sound plays once per throw at the handoff.
                SoundManager.playClip(SoundManager.SFX_BOWL);
                return;
            case 27:
                // These checks use last tick's position; the ball still moves in this tick, so the
                // tick that switches to state 29 also finishes its simulation.
                if (pinRack.ball.position.y < scoreY) {
                    state = 29;
                } else if (pinRack.ball.position.y < hideBallY) {
                    scene.ball.setRenderingEnable(false);
                }
                // Past -150 the camera jumps to a fixed angled view of the pins; before that it
                // follows the ball, 30 units behind it.
                if (pinRack.ball.position.y < FixedMath.toFixed(-150)) {
                    pinRack.ball.velocity.x += pinRack.spin;
                    pinRack.ball.position.x += pinRack.ball.velocity.x;
                    pinRack.ball.position.y += pinRack.ball.velocity.y;
                    ((Transformable) scene.overheadCamera).setTranslation(12.0f, 15.0f, -250.0f);
                    ((Transformable) scene.overheadCamera).setOrientation(15f, -1.0f, 1.0f, 0.0f);
                } else {
                    // Both branches step the ball the same way, spin added to lateral speed before
                    // the position moves; only the camera differs.
                    pinRack.ball.velocity.x += pinRack.spin;
                    pinRack.ball.position.x += pinRack.ball.velocity.x;
                    pinRack.ball.position.y += pinRack.ball.velocity.y;
                    ((Transformable) scene.overheadCamera).setTranslation(0.0f, 8.0f, 30f + FixedMath.toFloat(pinRack.ball.position.y));
                }

                switch (settings.alleyIndex) {
                    case 0:
                    case 1:
                    case 3:
                        // Gutter alleys: crossing x = 10 puts the ball at x = 10.5, and crossing
                        // x = -10 at -10.5, at height 0, with lateral velocity cleared.
                        if (pinRack.ball.position.x >= laneEndX) {
                            pinRack.ball.position.x = gutterX;
                            pinRack.ball.velocity.x = 0;
                            activeScores.spin = 0f;
                            scene.ball.setTranslation(FixedMath.toFloat(pinRack.ball.position.x), 0.0f, FixedMath.toFloat(pinRack.ball.position.y));
                        } else if (pinRack.ball.position.x <= leftBound) {
                            pinRack.ball.position.x = -rightBound;
                            pinRack.ball.velocity.x = 0;
                            activeScores.spin = 0f;
                            scene.ball.setTranslation(FixedMath.toFloat(pinRack.ball.position.x), 0.0f, FixedMath.toFloat(pinRack.ball.position.y));
                        } else {
                            scene.ball.setTranslation(FixedMath.toFloat(pinRack.ball.position.x), 2.0f, FixedMath.toFloat(pinRack.ball.position.y));
                        }
                        break;
                    case 2:
                        // Alley 2 has banked edges. The overshoot becomes height and bankPush
                        // pushes the ball back; for example, x = 11 draws it at 2 + 1 = 3.
                        if (pinRack.ball.position.x >= laneEndX) {
                            pinRack.height = pinRack.ball.position.x - laneEndX;
                            pinRack.ball.velocity.x += bankPush;
                            scene.ball.setTranslation(FixedMath.toFloat(pinRack.ball.position.x), 2.0f + FixedMath.toFloat(pinRack.height), FixedMath.toFloat(pinRack.ball.position.y));
                        } else if (pinRack.ball.position.x <= leftBound) {
                            // On the left bank height is x + 10, which is negative, so it is drawn
                            // as 2 - height. Example: x = -11 gives height -1 and a drawn height
                            // of 3.
                            pinRack.height = pinRack.ball.position.x + laneEndX;
                            pinRack.ball.velocity.x -= bankPush;
                            scene.ball.setTranslation(FixedMath.toFloat(pinRack.ball.position.x), 2.0f + FixedMath.toFloat(-pinRack.height), FixedMath.toFloat(pinRack.ball.position.y));
                        } else {
                            scene.ball.setTranslation(FixedMath.toFloat(pinRack.ball.position.x), 2.0f, FixedMath.toFloat(pinRack.ball.position.y));
                        }
                        break;
                    case 4:
                        // Alley 4 gutters the same way as alleys 0, 1 and 3; hops only happen
                        // while the ball is on the lane.
                        if (pinRack.ball.position.x >= laneEndX) {
                            pinRack.ball.position.x = gutterX;
                            pinRack.ball.velocity.x = 0;
                            activeScores.spin = 0f;
                            scene.ball.setTranslation(FixedMath.toFloat(pinRack.ball.position.x), 0.0f, FixedMath.toFloat(pinRack.ball.position.y));
                        } else if (pinRack.ball.position.x <= leftBound) {
                            pinRack.ball.position.x = -rightBound;
                            pinRack.ball.velocity.x = 0;
                            activeScores.spin = 0f;
                            scene.ball.setTranslation(FixedMath.toFloat(pinRack.ball.position.x), 0.0f, FixedMath.toFloat(pinRack.ball.position.y));
                        } else {
                            // Alley 4 hops twice, at y = -100 and -250, each once (firstHopDone and
                            // secondHopDone). Upward speed is forward speed / 100 and drops by 0.1
                            // per tick, with height clamped at 0. Example: forward -20 gives 0.2,
                            // so heights go 0.2, 0.3, 0.3, 0.2, 0. The launch values are cleared
                            // by the clamp on the first tick.
                            if (pinRack.ball.position.y <= firstHopY && !pinRack.firstHopDone) {
                                pinRack.riseSpeed = FixedMath.divide(-pinRack.ball.velocity.y, hopDivisor);
                                pinRack.gravity = hopGravity;
                                pinRack.firstHopDone = true;
                            } else if (pinRack.ball.position.y <= boostEndY && !pinRack.secondHopDone) {
                                pinRack.riseSpeed = FixedMath.divide(-pinRack.ball.velocity.y, hopDivisor);
                                pinRack.gravity = hopGravity;
                                pinRack.secondHopDone = true;
                            }
                            pinRack.height += pinRack.riseSpeed;
                            pinRack.riseSpeed += pinRack.gravity;
                            if (pinRack.height <= 0) {
                                pinRack.height = 0;
                                pinRack.riseSpeed = 0;
                                pinRack.gravity = 0;
                            }
                            scene.ball.setTranslation(FixedMath.toFloat(pinRack.ball.position.x), 2.0f + FixedMath.toFloat(pinRack.height), FixedMath.toFloat(pinRack.ball.position.y));
                        }
                        break;
                }

                // The ball model turns 30 degrees a tick about an axis built from its current
                // velocity, so the roll tilts as the ball curves.
                scene.ball.postRotate(30.0f, FixedMath.toFloat(pinRack.ball.velocity.y), 0.0f, FixedMath.toFloat(pinRack.ball.velocity.x));
                // Dividing by the same boost puts the speeds back to their unboosted values once
                // the ball nears the pins; gravity is left as it is.
                if (pinRack.ball.position.y < boostEndY && boosted) {
                    pinRack.ball.velocity.y = FixedMath.divide(pinRack.ball.velocity.y, boost);
                    pinRack.ball.velocity.x = FixedMath.divide(pinRack.ball.velocity.x, boost);
                    pinRack.spin = FixedMath.divide(pinRack.spin, boost);
                    boosted = false;
                    lastClipState = -1;
                }
                // Only pins with collided set are simulated; setPinState sets it for racked pins,
                // and state 29 clears it for pins that have fallen. A pin stays still until the
                // ball or another pin hits it, because its velocity starts at zero.
                if (pinRack.ball.position.y < pinZoneY) {
                    for (int i = 0; i < pinRack.bodies.length; i++) {
                        if (pinRack.bodies[i].collided) {
                            if (pinRack.bodies[i].velocity.y != 0 || pinRack.bodies[i].velocity.x != 0) {
                                pinRack.bodies[i].position.x += pinRack.bodies[i].velocity.x;
                                pinRack.bodies[i].position.y += pinRack.bodies[i].velocity.y;
                                // Each tick the pin moves by its velocity and then loses 5 percent
                                // of its speed.
                                pinRack.bodies[i].velocity.x = FixedMath.multiply(pinRack.bodies[i].velocity.x, pinDamping);
                                pinRack.bodies[i].velocity.y = FixedMath.multiply(pinRack.bodies[i].velocity.y, pinDamping);
                                if (pinRack.bodies[i].position.x > sideLimitPos || pinRack.bodies[i].position.x < sideLimitNeg) {
                                    // Bouncing off the side limit reverses lateral speed and lays
                                    // the pin flat at once, rotated 90 degrees about its velocity
                                    // axis.
                                    pinRack.bodies[i].velocity.x = -pinRack.bodies[i].velocity.x;
                                    scene.pins[i].setOrientation(90f, FixedMath.toFloat(pinRack.bodies[i].velocity.y), 0.0f, FixedMath.toFloat(pinRack.bodies[i].velocity.x));
                                    pinRack.tilt[i] = 90;
                                }
                                // tilt[i] is in degrees. Each tick adds 15 × the integer
                                // part of speed², so a pin with speed² below 1 stops tilting. At
                                // 90 or more the pin is drawn lying at height 1.5.
                                if (pinRack.tilt[i] < 90) {
                                    scene.pins[i].setTranslation(FixedMath.toFloat(pinRack.bodies[i].position.x), 0.0f, FixedMath.toFloat(pinRack.bodies[i].position.y));
                                    int dist = FixedMath.toInt(FixedMath.multiply(pinRack.bodies[i].velocity.x, pinRack.bodies[i].velocity.x) + FixedMath.multiply(pinRack.bodies[i].velocity.y, pinRack.bodies[i].velocity.y));
                                    FixedVector vel = pinRack.bodies[i].velocity;
                                    scene.pins[i].postRotate(dist * 15, FixedMath.toFloat(vel.y), 0.0f, FixedMath.toFloat(vel.x));
                                    pinRack.tilt[i] += dist * 15;
                                } else {
                                    scene.pins[i].setTranslation(FixedMath.toFloat(pinRack.bodies[i].position.x), 1.5f, FixedMath.toFloat(pinRack.bodies[i].position.y));
                                }
                                // A moving pin tests every other pin in play. Any it touches gets
                                // pushed by resolveCollision, flagged in knockedDown and woken,
                                // which counts it as fallen in state 29.
                                for (int j = 0; j < pinRack.bodies.length; j++) {
                                    if (i != j && pinRack.bodies[j].collided && pinsTouch(pinRack.bodies[i], pinRack.bodies[j])) {
                                        Body.resolveCollision(pinRack.bodies[i], pinRack.bodies[j], true);
                                        pinRack.knockedDown[j] = true;
                                        pinRack.bodies[j].sleeping = false;
                                    }
                                }
                            }
                            // ballHit[i] limits the ball to one hit per pin per throw;
                            // setPinState clears it.
                            if (!pinRack.ballHit[i] && pinsOverlap(pinRack.ball, pinRack.bodies[i])) {
                                Body.resolveCollision(pinRack.ball, pinRack.bodies[i], false);
                                pinRack.ballHit[i] = true;
                                pinRack.bodies[i].sleeping = false;
                            }
                        }
                    }
                }
                // Pins with sleeping cleared are the ones disturbed this throw; the count here
                // drives only the sound.
                int fallenCount = 0;
                for (int i = 0; i < 10; i++) {
                    if (!pinRack.bodies[i].sleeping) {
                        fallenCount++;
                    }
                }
                // One or two disturbed pins play the single-hit clip; more stop that clip and play
                // the many-pin clip. The check runs every tick of the roll.
                if (fallenCount == 1 || fallenCount == 2) {
                    SoundManager.playClip(SoundManager.SFX_HIT_ONE);
                } else if (fallenCount > 2) {
                    SoundManager.stopClip(SoundManager.SFX_HIT_ONE);
                    SoundManager.playClip(SoundManager.SFX_HIT_MANY);
                }
                renderScene(false);
                flushFrame();
                return;
            case 28: {
                switch (settings.mode) {
                    case 0:
                    case 1:
                    case 2:
                    case 4:  // stands all pins up at the start of a frame
                        // An even slot is the first ball of a frame and gets a full rack; slot 20
                        // is even but is the tenth frame's third ball. Example: 10 then 10 in the
                        // tenth re-racks at slots 19 and 20; 10 then 3 re-racks at 19 only, so the
                        // third ball faces the pins left by the 3.
                        if (activeScores.frameIndex % 2 == 0 && activeScores.frameIndex != 20) {
                            resetAllPins();
                        } else if (activeScores.frameIndex == 19 && activeScores.ballScores[18] == 10) {
                            resetAllPins();
                        } else if (activeScores.frameIndex == 20 && activeScores.ballScores[19] == 10) {
                            resetAllPins();
                        } else if (activeScores.frameIndex == 20 && activeScores.ballScores[19] + activeScores.ballScores[18] == 10) {
                            resetAllPins();
                        }
                        break;
                    case 3: // learn mode: sets up the round's pin layout
                        // Learn mode re-racks the round's layout before every shot, so each shot
                        // is a fresh try at the same pins until advanceShot moves to the next
                        // round.
                        clearPinsForFrame();
                        break;
                    default:
                        break;
                }
                if (!isPlayerOneTurn) {  // random target shot for the computer opponent
                    // A new Layout per turn gives the computer a new random target for every ball.
                    layout = new Layout();
                    setupShot(layout);
                }
                state = 6;
                ((Object3D) scene.root).animate(1750);
                return;
            }

            case 29: // Scoring: count fallen pins and assign score to the current ball
            {
                // The ball is hidden at the moment of scoring, even if it was still shown because
                // it never passed hideBallY.
                scene.ball.setRenderingEnable(false);
                int pinsFallen = 0;
                // Each disturbed pin counts once, is hidden and taken out of play (collided
                // false), and is put back to sleep, so a second ball meets only the pins left
                // standing.
                for (int scanIdx = 0; scanIdx < 10; scanIdx++) {
                    if (!pinRack.bodies[scanIdx].sleeping) {
                        pinsFallen += 1;
                        pinRack.bodies[scanIdx].collided = false;
                        pinRack.bodies[scanIdx].sleeping = true;
                        scene.pins[scanIdx].setRenderingEnable(false);
                    }
                }
                // The count is stored at the current ball slot; state 30 advances the slot after
                // the message state has read it.
                activeScores.ballScores[activeScores.frameIndex] = pinsFallen;
                // The arrow is moved back by the aim offset so the next aim starts from the
                // centre.
                scene.arrow.translate(-activeScores.lateralOffset, 0.0f, 0.0f);
                activeScores.lateralOffset = 0.0f;
                frameTime = 0;
                scene.babe.setRenderingEnable(true);
                scene.world.setActiveCamera(scene.camera);
                // Ten pins on one ball shows the strike message; anything else goes to the
                // pin-count message.
                if (activeScores.ballScores[this.activeScores.frameIndex] == 10) {
                    nextState = 32;
                    break;
                }
                nextState = 33;
                break;
            }
            case 30: // Post-score: advance frame/turn; decide idle vs. game-over
            {
                switch (settings.mode) {
                    case 0:
                    case 4:
                        // Order matters: advanceFrame moves the thrower's slot, computeFrameScores
                        // recomputes totals for that same player through activeScores, and only
                        // then does updateTurnOwner switch activeScores to the next player.
                        advanceFrame();
                        computeFrameScores();
                        updateTurnOwner();
                        if (player1Scores.gameOver) {
                            nextState = 4;
                        } else {
                            nextState = 28;
                        }
                        break;
                    case 1:
                    case 2: // advance and compute scores
                        advanceFrame();
                        computeFrameScores();
                        updateTurnOwner();
                        // Versus games end only when both players are done; updateTurnOwner hands
                        // all the remaining turns to player two once player one finishes.
                        if (player1Scores.gameOver && player2Scores.gameOver) {
                            nextState = 4;
                        } else {
                            nextState = 28;
                        }
                        break;
                    case 3: // learn mode
                        // Learn mode has no frame scoring; after round five the game screen takes
                        // over and state stays at 30.
                        advanceShot();
                        if (this.player1Scores.gameOver) {
                            AppHolder.gameScreen.finishRound();
                            AppHolder.gameScreen.refresh();
                            return;
                        }
                        nextState = 28;
                        break;
                    default:
                        // Any other mode returns with the state unchanged.
                        return;
                }
                state = nextState;
                return;
            }
            case 32: // Strike message: animate then advance to post-score
                frameTime += deltaMs;
                // Strike text plays for up to 5600 ms of babe animation from 13000; fireReleased
                // skips it.
                if (frameTime <= 5600 && fireReleased == 0) {
                    scene.babe.animate(13000 + frameTime);
                } else {
                    state = 30;
                    frameTime = 0;
                }
                renderScene(true);
                textRenderer.font = AppHolder.fontLarge;
                textRenderer.drawText("STRIKE!", canvasGraphics, 100);
                flushFrame();
                return;
            case 33: {
                frameTime += deltaMs;
                // Same hold as the strike message, but up to 6700 ms of bowler animation from time
                // 1301.
                if (frameTime <= 6700 && fireReleased == 0) {
                    scene.babe.animate(1301 + frameTime);
                } else {
                    state = 30;
                    frameTime = 0;
                }
                renderScene(true);
                textRenderer.font = AppHolder.fontLarge;
                // An odd slot is the second ball of a frame, which is a spare when it and the
                // first ball add up to 10; a first ball can instead show SPLIT!. Example: 6 then 4
                // shows SPARE!, and 1 pin shows PIN DOWN in the singular.
                if (activeScores.frameIndex % 2 == 1) {
                    if (activeScores.ballScores[activeScores.frameIndex] + activeScores.ballScores[activeScores.frameIndex - 1] == 10) {
                        textRenderer.drawText("SPARE!", canvasGraphics, 100);
                    } else if (activeScores.ballScores[activeScores.frameIndex] == 1) {
                        textRenderer.drawText(activeScores.ballScores[activeScores.frameIndex] + " PIN DOWN", canvasGraphics, 100);
                    } else {
                        textRenderer.drawText(activeScores.ballScores[activeScores.frameIndex] + " PINS DOWN", canvasGraphics, 100);
                    }
                } else if (isSplit()) {
                    textRenderer.drawText("SPLIT!", canvasGraphics, 100);
                } else if (activeScores.ballScores[activeScores.frameIndex] == 1) {
                    textRenderer.drawText(activeScores.ballScores[activeScores.frameIndex] + " PIN DOWN", canvasGraphics, 100);
                } else {
                    textRenderer.drawText(activeScores.ballScores[activeScores.frameIndex] + " PINS DOWN", canvasGraphics, 100);
                }
                flushFrame();
                return;
            }

            default:
                return;
        }
        state = nextState;
    }

    // Picks a random row from the difficulty range of the shot table and sets Layout targets.
    private void setupShot(Layout target) {
        // left counts the idle wait in state 6 and top caps it at 2000 ms.
        target.left = 0;
        target.top = 2000;
        int minBand = 4;
        int maxBand = 6;
        // Difficulty picks an inclusive range of table bands: 0 uses bands 0-7, 1 uses 4-10 and 2
        // uses 7-10; any other value keeps 4-6.
        switch (settings.difficulty) {
            case 0:
                minBand = 0;
                maxBand = 7;
                break;
            case 1:
                minBand = 4;
                maxBand = 10;
                break;
            case 2:
                minBand = 7;
                maxBand = 10;
                break;
            default:
                break;
        }
        Random rng = new Random();
        // A random band in the range and one of three rows inside it. Example: band 10 and column
        // 2 pick row 32. Each row holds the lateral offset, drift, depth and spin that states
        // 19-22 steer toward.
        int rowIdx = minBand + rng.nextInt(maxBand - minBand + 1);
        int colIdx = rng.nextInt(3);
        int idx = rowIdx * 3 + colIdx;
        target.scaleX = shotTable[idx][0];
        target.scaleY = shotTable[idx][1];
        target.offsetX = shotTable[idx][2];
        target.offsetY = shotTable[idx][3];
    }

    // Loads the power meter m3g asset into the scene.
    private static void loadPowerBar(SceneNodes scene) {
        // Loader.load returns the file's root objects; the first World found is used and the
        // method returns after it.
        Object[] assets = (Object[]) null;
        try {
            assets = Loader.load("/ThreeD/power.m3g");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int assetIdx = 0; assetIdx < assets.length; assetIdx++) {
            if (assets[assetIdx] instanceof World) {
                World powerBarWorld = (World) assets[assetIdx];
                Appearance barAppearance = (Appearance) ((Object3D) powerBarWorld).find(274992333);
                CompositingMode cm = new CompositingMode();
                // 64 is CompositingMode.ALPHA, so the meter bar is alpha-blended while still
                // depth-tested.
                cm.setBlending(64);
                cm.setAlphaWriteEnable(true);
                cm.setColorWriteEnable(true);
                cm.setDepthTestEnable(true);
                barAppearance.setCompositingMode(cm);
                // The meter group is kept as scene.powerMeter, hidden until drift is locked. It is
                // removed from the loaded world first, because an M3G node can have only one
                // parent.
                Group powerMeter = (Group) powerBarWorld.find(421721094);
                powerBarWorld.removeChild(powerMeter);
                scene.world.addChild(powerMeter);
                scene.powerMeter = powerMeter;
                scene.powerMeter.setRenderingEnable(false);
                scene.powerMeter.setTranslation(7f, 10f, -270f);
                return;
            }
        }
    }

    // Loads the alley m3g, its camera, background, sprites and the aiming arrow by alley index.
    private void loadAlley(SceneNodes scene, int alleyIndex) {
        // Both tables are indexed by alley 0-4: the first gives the user ID of the alley root
        // group inside that alley's file, the second the ID of an object that is used as a
        // PolygonMode below.
        int[] alleyGroupIds = {60, 68, 79, 129, 131};
        int[] bgImageIds = {18, 23, 26, 40, 39};
        String alleyPath = null;
        switch (alleyIndex) {
            case 0:
                alleyPath = "/ThreeD/Alley01/Alley01.m3g";
                break;
            case 1:
                alleyPath = "/ThreeD/Alley02/Alley02.m3g";
                break;
            case 2:
                alleyPath = "/ThreeD/Alley03/Alley03.m3g";
                break;
            case 3:
                alleyPath = "/ThreeD/Alley04/Alley04.m3g";
                break;
            case 4:
                alleyPath = "/ThreeD/Alley05/Alley05.m3g";
                break;
            default:
                break;
        }
        Object[] alleyAssets = (Object[]) null;
        try {
            alleyAssets = Loader.load(alleyPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int assetIdx = 0; assetIdx < alleyAssets.length; assetIdx++) {
            if (alleyAssets[assetIdx] instanceof World) {
                // A fresh World is built and only the alley root group is moved into it, removed
                // from the loaded world first because an M3G node can have only one parent.
                scene.world = new World();
                World alleyWorld = (World) alleyAssets[assetIdx];
                Group alleyRoot = (Group) ((Object3D) alleyWorld).find(alleyGroupIds[alleyIndex]);
                ((Group) alleyWorld).removeChild(alleyRoot);
                ((Group) scene.world).addChild(alleyRoot);
                break;
            }
        }
        Object[] cameraAssets = (Object[]) null;
        try {
            // Alley 2 takes its camera animation from its own file; the other alleys share one.
            if (alleyIndex != 2) {
                cameraAssets = Loader.load("/ThreeD/CameraAll.m3g");
            } else {
                cameraAssets = Loader.load("/ThreeD/CameraSpc.m3g");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int camIdx = 0; camIdx < cameraAssets.length; camIdx++) {
            if (cameraAssets[camIdx] instanceof World) {
                World cameraWorld = (World) cameraAssets[camIdx];
                scene.root = new Group();
                // The camera with user ID 9 goes under scene.root, which the states animate. The
                // aspect 0.84615386 is 176 / 208, the screen size, with near plane 1 and far plane
                // 2000.
                scene.camera = (Camera) ((Object3D) cameraWorld).find(9);
                ((Group) cameraWorld).removeChild(scene.camera);
                scene.root.addChild(scene.camera);
                ((Group) scene.world).addChild(scene.root);
                scene.world.setActiveCamera(scene.camera);
                scene.camera.setPerspective(50.0f, 0.84615386f, 1.0f, 2000.0f);
                break;
            }
        }
        Light alleyLight = new Light();
        // 128 is Light.AMBIENT, so the whole alley is lit evenly at intensity 3.
        alleyLight.setMode(128);
        alleyLight.setIntensity(3.0f);
        ((Group) scene.world).addChild(alleyLight);
        PolygonMode polygonMode = (PolygonMode) ((Object3D) scene.world).find(bgImageIds[alleyIndex]);
        // 164 is PolygonMode.SHADE_FLAT.
        polygonMode.setShading(164);

        // Only alleys 2 and 4 get a sky background: alley 2 picks one of the two images at random,
        // and alley 4 always uses the first.
        if (alleyIndex == 2 || alleyIndex == 4) {
            Image2D bgImage = null;
            String[] skyImages = {"/ThreeD/Sky/Sky_night.png", "/ThreeD/Sky/Sky_day.png"};
            String skyFile = null;
            if (alleyIndex == 2) {
                skyFile = skyImages[(new Random()).nextInt(2)];
            } else {
                skyFile = skyImages[0];
            }
            try {
                bgImage = (Image2D) (Object) Loader.load(skyFile)[0];
            } catch (IOException e) {
                e.printStackTrace();
            }
            Background bg = new Background();
            bg.setImage(bgImage);
            // 32 and 33 are Background.BORDER and Background.REPEAT, for the horizontal and
            // vertical image modes.
            bg.setImageMode(32, 33);
            scene.world.setBackground(bg);
        }

        if (alleyIndex == 4) {
            try {
                Image2D pinLightImage = (Image2D) (Object) Loader.load("/ThreeD/Alley05/light.png")[0];
                Appearance spriteAppearance = new Appearance();
                CompositingMode additiveBlend = new CompositingMode();
                // 65 is CompositingMode.ALPHA_ADD, so the three light sprites add to what is
                // behind them; they share one Appearance and are the sprites tick toggles on alley
                // 4.
                additiveBlend.setBlending(65);
                spriteAppearance.setCompositingMode(additiveBlend);
                scene.ballSprite = new Sprite3D(true, pinLightImage, spriteAppearance);
                ((Group) scene.world).addChild(scene.ballSprite);
                ((Transformable) scene.ballSprite).setTranslation(106.0f, 35f, -241f);
                ((Transformable) scene.ballSprite).scale(75f, 75f, 10f);

                scene.shadowSprite = new Sprite3D(true, pinLightImage, spriteAppearance);
                ((Group) scene.world).addChild(scene.shadowSprite);
                ((Transformable) scene.shadowSprite).setTranslation(-102f, 35f, -241f);
                ((Transformable) scene.shadowSprite).scale(75f, 75f, 10f);

                scene.markerSprite = new Sprite3D(true, pinLightImage, spriteAppearance);
                ((Group) scene.world).addChild(scene.markerSprite);
                ((Transformable) scene.markerSprite).setTranslation(137f, 35f, 187f);
                ((Transformable) scene.markerSprite).scale(75f, 75f, 10f);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // keeps the camera assets if the arrow fails to load
        Object[] arrowAssets = cameraAssets;
        try {
            arrowAssets = Loader.load("/ThreeD/Arrow.m3g");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int arrIdx = 0; arrIdx < arrowAssets.length; arrIdx++) {
            if (arrowAssets[arrIdx] instanceof World) {
                Group arrowWorld = (World) arrowAssets[arrIdx];
                for (int ci = 0; ci < arrowWorld.getChildCount(); ci++) {
                    if (arrowWorld.getChild(ci) instanceof Group) {
                        scene.arrow = (Group) arrowWorld.getChild(ci);
                        arrowWorld.removeChild(scene.arrow);
                        scene.world.addChild(scene.arrow);
                        scene.arrow.setRenderingEnable(false);
                        // Settings are read here as well as through the alleyIndex parameter; on
                        // alley 2 the arrow is raised 6 units.
                        if (settings.alleyIndex == 2) {
                            scene.arrow.translate(0f, 6f, 0f);
                        }
                        // The first Group child of the first World is the arrow.
                        return;
                    }
                }
                return;
            }
        }
    }

    // Loads P1 and P2 babe models and textures.
    private void loadBabes(SceneNodes scene, int p1Idx, int p2Idx) {
        // These tables are indexed by the model slot: the group ID of the bowler, the held-ball
        // node within it and the held-ball texture within that.
        int[] groupIds = {421721094, 421721094, 421721094, 122, 421721094, 122};
        int[] heldBallIds = {21287045, 21287045, 340069895, 123, 340069895, 123};
        int[] textureIds = {907235655, 907235655, 186169671, 79, 186169671, 80};
        int floorTextureId = 55989208;
        String babePath = null;
        Image2D customTex = null;
        // Index 0 uses Babe01.m3g and every other index uses Babe05.m3g. Indexes other than 4 also
        // load Babe<index + 1>.png and are then treated as slot 4, so the Babe05 IDs apply.
        // Example: index 2 loads Babe3.png and uses slot 4.
        if (p1Idx != 0) {
            if (p1Idx == 4) {
                babePath = "/ThreeD/Babes/Babe05.m3g";
            } else {
                // other babes reuse the Babe05 model with their own texture
                babePath = "/ThreeD/Babes/Babe05.m3g";
                try {
                    customTex = (Image2D) (Object) Loader.load("/ThreeD/Babes/Babe" + (p1Idx + 1) + ".png")[0];
                } catch (IOException e) {
                    e.printStackTrace();
                }
                p1Idx = 4;
            }
        } else {
            babePath = "/ThreeD/Babes/Babe01.m3g";
        }
        Object[] babeAssets = (Object[]) null;
        try {
            babeAssets = Loader.load(babePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int babeIdx = 0; babeIdx < babeAssets.length; babeIdx++) {
            if (babeAssets[babeIdx] instanceof World) {
                World babeWorld = (World) babeAssets[babeIdx];
                // Player one's babe goes under groupP1 and player two's under groupP2, so
                // switching turns hides the other one.
                scene.babeP1 = (Group) babeWorld.find(groupIds[p1Idx]);
                babeWorld.removeChild(scene.babeP1);
                scene.groupP1.addChild(scene.babeP1);
                // Every bowler is rotated -90 degrees about x and moved to (-6, 0, 28) after being
                // attached.
                scene.babeP1.postRotate(-90f, 1.0f, 0.0f, 0.0f);
                // The node found by heldBallIds gets the player's ball texture. It stays hidden
                // except during the throw, states 23-25, when it is reached through heldBall.
                scene.heldBallP1 = (Group) scene.babeP1.find(heldBallIds[p1Idx]);
                scene.heldBallP1.setRenderingEnable(false);
                Texture2D heldBallTex = (Texture2D) scene.heldBallP1.find(textureIds[p1Idx]);
                heldBallTex.setImage(ballTextureP1);
                scene.babeP1.translate(-6f, 0f, 28f);
                // The custom image goes on the texture with floorTextureId inside the bowler's
                // model.
                if (customTex != null) {
                    Texture2D babeTex = (Texture2D) scene.babeP1.find(floorTextureId);
                    babeTex.setImage(customTex);
                }
                break;
            }
        }
        // With no opponent the second bowler is skipped, so babeP2 and heldBallP2 are never set.
        if (p2Idx == -1) {
            return;
        }
        if (p2Idx != 0) {
            if (p2Idx == 4) {
                babePath = "/ThreeD/Babes/Babe05.m3g";
                // customTex is reset because the variable still holds player one's image.
                customTex = null;
            } else {
                babePath = "/ThreeD/Babes/Babe05.m3g";
                try {
                    customTex = (Image2D) (Object) Loader.load("/ThreeD/Babes/Babe" + (p2Idx + 1) + ".png")[0];
                } catch (IOException e) {
                    e.printStackTrace();
                }
                p2Idx = 4;
            }
        } else {
            babePath = "/ThreeD/Babes/Babe01.m3g";
            customTex = null;
        }
        Object[] babeAssets2 = (Object[]) null;
        try {
            babeAssets2 = Loader.load(babePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int babeIdx = 0; babeIdx < babeAssets2.length; babeIdx++) {
            if (babeAssets2[babeIdx] instanceof World) {
                World babeWorld = (World) babeAssets2[babeIdx];
                scene.babeP2 = (Group) babeWorld.find(groupIds[p2Idx]);
                babeWorld.removeChild(scene.babeP2);
                scene.groupP2.addChild(scene.babeP2);
                scene.babeP2.postRotate(-90f, 1.0f, 0.0f, 0.0f);
                scene.heldBallP2 = (Group) scene.babeP2.find(heldBallIds[p2Idx]);
                scene.heldBallP2.setRenderingEnable(false);
                Texture2D heldBallTex2 = (Texture2D) scene.heldBallP2.find(textureIds[p2Idx]);
                heldBallTex2.setImage(ballTextureP2);
                scene.babeP2.translate(-6f, 0f, 28f);
                if (customTex != null) {
                    Texture2D babe2Tex = (Texture2D) scene.babeP2.find(floorTextureId);
                    babe2Tex.setImage(customTex);
                }
                return;
            }
        }
    }

    // Loads the pin model with the given texture for both player sets.
    private static void loadPins(SceneNodes scene, int p1TexIdx, int p2TexIdx) {
        // The model's root group has user ID 25 and its texture ID 13; the texture is loaded from
        // Pin_<index + 1>.png.
        Object[] pinAssets = (Object[]) null;
        Image2D pinTex = null;
        try {
            pinAssets = Loader.load("/ThreeD/Pin.m3g");
            pinTex = (Image2D) (Object) Loader.load("/ThreeD/Tex/Pin_" + (p1TexIdx + 1) + ".png")[0];
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int assetIdx = 0; assetIdx < pinAssets.length; assetIdx++) {
            if (pinAssets[assetIdx] instanceof World) {
                World pinWorld = (World) pinAssets[assetIdx];
                Group pinModel = (Group) ((Object3D) pinWorld).find(25);
                ((Group) pinWorld).removeChild(pinModel);
                Texture2D pinMaterial = (Texture2D) (Object) ((Object3D) pinModel).find(13);
                pinMaterial.setImage(pinTex);
                // Ten copies per player, hidden until setPinState racks them; each player's copies
                // sit in that player's group, so the two racks never show at the same time.
                for (int p = 0; p < 10; p++) {
                    Group pinClone = (Group) ((Object3D) pinModel).duplicate();
                    scene.pinsP1[p] = pinClone;
                    scene.groupP1.addChild(scene.pinsP1[p]);
                    scene.pinsP1[p].setRenderingEnable(false);
                }
                break;
            }
        }
        if (p2TexIdx == -1) {
            return;
        }
        Object[] pinAssets2 = (Object[]) null;
        Image2D pinTex2 = null;
        try {
            pinAssets2 = Loader.load("/ThreeD/Pin.m3g");
            pinTex2 = (Image2D) (Object) Loader.load("/ThreeD/Tex/Pin_" + (p2TexIdx + 1) + ".png")[0];
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int assetIdx = 0; assetIdx < pinAssets2.length; assetIdx++) {
            if (pinAssets2[assetIdx] instanceof World) {
                World pinWorld2 = (World) pinAssets2[assetIdx];
                Group pinModel2 = (Group) ((Object3D) pinWorld2).find(25);
                ((Group) pinWorld2).removeChild(pinModel2);
                Texture2D pinMaterial2 = (Texture2D) (Object) ((Object3D) pinModel2).find(13);
                pinMaterial2.setImage(pinTex2);
                for (int p = 0; p < 10; p++) {
                    Group pinClone2 = (Group) ((Object3D) pinModel2).duplicate();
                    scene.pinsP2[p] = pinClone2;
                    scene.groupP2.addChild(scene.pinsP2[p]);
                    scene.pinsP2[p].setRenderingEnable(false);
                }
                return;
            }
        }
    }

    // Creates the overhead camera and loads a textured ball model for each player.
    private void loadBall(SceneNodes scene, int p1Idx, int p2Idx) {
        // The overhead camera has the same projection as the alley camera; state 26 makes it
        // active and states 27 and 29 switch between the two.
        scene.overheadCamera = new Camera();
        scene.overheadCamera.setPerspective(50f, 0.84615386f, 1.0f, 2000.0f);
        ((Group) scene.world).addChild(scene.overheadCamera);
        Object[] ballAssets = (Object[]) null;
        try {
            ballAssets = Loader.load("/ThreeD/Ball.m3g");
            ballTextureP1 = (Image2D) (Object) Loader.load("/ThreeD/Tex/Ball_" + (p1Idx + 1) + ".png")[0];
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int assetIdx = 0; assetIdx < ballAssets.length; assetIdx++) {
            if (ballAssets[assetIdx] instanceof World) {
                World ballWorld = (World) ballAssets[assetIdx];
                for (int ci = 0; ci < ballWorld.getChildCount(); ci++) {
                    if (ballWorld.getChild(ci) instanceof Group) {
                        scene.ballP1 = (Group) ballWorld.getChild(ci);
                        ballWorld.removeChild(scene.ballP1);
                        // The ball model's texture, ID 13, gets the player's ball image, and the
                        // ball stays hidden until the launch in state 26.
                        Texture2D ballTex = (Texture2D) scene.ballP1.find(13);
                        ballTex.setImage(ballTextureP1);
                        scene.ballP1.setRenderingEnable(false);
                        scene.groupP1.addChild(scene.ballP1);
                        break;
                    }
                }
                break;
            }
        }
        if (p2Idx == -1) {
            return;
        }
        Object[] ballAssets2 = (Object[]) null;
        try {
            ballAssets2 = Loader.load("/ThreeD/Ball.m3g");
            ballTextureP2 = (Image2D) (Object) Loader.load("/ThreeD/Tex/Ball_" + (p2Idx + 1) + ".png")[0];
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int assetIdx = 0; assetIdx < ballAssets2.length; assetIdx++) {
            if (ballAssets2[assetIdx] instanceof World) {
                World ballWorld2 = (World) ballAssets2[assetIdx];
                for (int ci = 0; ci < ballWorld2.getChildCount(); ci++) {
                    if (ballWorld2.getChild(ci) instanceof Group) {
                        scene.ballP2 = (Group) ballWorld2.getChild(ci);
                        ballWorld2.removeChild(scene.ballP2);
                        Texture2D ballTex2 = (Texture2D) scene.ballP2.find(13);
                        ballTex2.setImage(ballTextureP2);
                        scene.ballP2.setRenderingEnable(false);
                        scene.groupP2.addChild(scene.ballP2);
                        return;
                    }
                }
                return;
            }
        }
    }

    // Stands all ten pins back up.
    private void resetAllPins() {
        // Racks pins for the current player only, since setPinState goes through the pins
        // alias.
        for (int pinIdx = 0; pinIdx < 10; pinIdx++) {
            // Each pin goes back to its rack spot, standing and ready to be hit.
            setPinState(pinIdx, true);
        }
    }

    // For LEARN MODE : hides all pins, then shows only the layout pins for this round.
    private void clearPinsForFrame() {
        // All ten pins are hidden and taken out of play first, so only the round's pins below
        // count.
        for (int pinIdx = 0; pinIdx < 10; pinIdx++) {
            setPinState(pinIdx, false);
        }
        int[][] difficultyLayouts = (int[][]) null;
        // Each difficulty lists five rounds of pin indexes to stand, matched to setPinState's
        // spots: 0 the head pin, 1-2 the second row, 3-5 the third, 6-9 the back row. Example:
        // difficulty 1, round 3 stands pins 8, 9 and 5.
        switch (settings.difficulty) {
            case 0:
                difficultyLayouts = new int[5][];
                difficultyLayouts[0] = new int[]{4};
                difficultyLayouts[1] = new int[]{7};
                difficultyLayouts[2] = new int[]{9};
                difficultyLayouts[3] = new int[]{3};
                difficultyLayouts[4] = new int[1];
                difficultyLayouts[4][0] = 6;
                break;
            case 1:
                difficultyLayouts = new int[5][];
                difficultyLayouts[0] = new int[]{3, 4};
                difficultyLayouts[1] = new int[]{7, 8};
                difficultyLayouts[2] = new int[]{1, 4};
                difficultyLayouts[3] = new int[]{8, 9, 5};
                difficultyLayouts[4] = new int[3];
                difficultyLayouts[4][0] = 1;
                difficultyLayouts[4][1] = 3;
                difficultyLayouts[4][2] = 6;
                break;
            case 2:
                difficultyLayouts = new int[5][];
                difficultyLayouts[0] = new int[]{4, 0};
                difficultyLayouts[1] = new int[]{7, 2};
                difficultyLayouts[2] = new int[]{6, 1};
                difficultyLayouts[3] = new int[]{9, 2};
                difficultyLayouts[4] = new int[2];
                difficultyLayouts[4][0] = 8;
                difficultyLayouts[4][1] = 1;
                break;
            case 3:
                difficultyLayouts = new int[5][];
                difficultyLayouts[0] = new int[]{3, 0, 5};
                difficultyLayouts[1] = new int[]{0, 5, 7};
                difficultyLayouts[2] = new int[]{6, 1, 8};
                difficultyLayouts[3] = new int[]{7, 2, 9};
                difficultyLayouts[4] = new int[3];
                difficultyLayouts[4][0] = 8;
                difficultyLayouts[4][1] = 3;
                difficultyLayouts[4][2] = 2;
                break;
            case 4:
                difficultyLayouts = new int[5][];
                difficultyLayouts[0] = new int[]{3, 4, 5, 1, 2, 0, 8};
                difficultyLayouts[1] = new int[]{3, 4, 5, 1, 2, 0, 6};
                difficultyLayouts[2] = new int[]{7, 8, 9, 3, 4, 5, 0};
                difficultyLayouts[3] = new int[]{7, 8, 9, 4, 1, 2, 0};
                difficultyLayouts[4] = new int[7];
                difficultyLayouts[4][0] = 6;
                difficultyLayouts[4][1] = 7;
                difficultyLayouts[4][2] = 8;
                difficultyLayouts[4][3] = 3;
                difficultyLayouts[4][4] = 5;
                difficultyLayouts[4][5] = 1;
                difficultyLayouts[4][6] = 2;
                break;
            default:
                break;
        }
        // Here frameIndex is the learn-mode round, 0 to 4.
        for (int idx = 0; idx < difficultyLayouts[activeScores.frameIndex].length; idx++) {
            setPinState(difficultyLayouts[activeScores.frameIndex][idx], true);
        }
    }

    // Checks for a split condition from the current collision bodies.
    private boolean isSplit() {
        // Only an 8-pin first ball can be a split; it then checks four pairs of pins still in
        // play: 3 and 5, 7 and 9, 6 and 8, or 6 and 9.
        int ballScore = activeScores.ballScores[activeScores.frameIndex];
        if (ballScore != 8) {
            return false;
        }
        // State 29 has already cleared collided on fallen pins, so collided here means the pin is
        // still standing.
        if (pinRack.bodies[3].collided && pinRack.bodies[5].collided
                || pinRack.bodies[7].collided && pinRack.bodies[9].collided
                || pinRack.bodies[6].collided && pinRack.bodies[8].collided
                || pinRack.bodies[6].collided && pinRack.bodies[9].collided) {
            return true;
        }
        return false;
    }

    // Positions a single pin model and sets its collision state for the physics system.
    private void setPinState(int pinIdx, boolean standing) {
        // Rows are 3.4 units apart down the lane and pins 2 units apart across. Example: pin 9
        // sits at x = 6, y = -300 - 10.2 = -310.2; the head pin is at (0, -300).
        int x1 = FixedMath.fromFloat(2.0F);
        int y1 = FixedMath.fromFloat(-3.4f);
        int[] pinX = new int[10];
        pinX[0] = 0;
        pinX[1] = -x1;
        pinX[2] = x1;
        pinX[3] = -x1 * 2;
        pinX[4] = 0;
        pinX[5] = x1 * 2;
        pinX[6] = -x1 * 3;
        pinX[7] = -x1;
        pinX[8] = x1;
        pinX[9] = x1 * 3;
        int[] pinX_ = pinX;
        int[] pinY = new int[10];
        pinY[0] = 0;
        pinY[1] = y1;
        pinY[2] = y1;
        pinY[3] = y1 * 2;
        pinY[4] = y1 * 2;
        pinY[5] = y1 * 2;
        pinY[6] = y1 * 3;
        pinY[7] = y1 * 3;
        pinY[8] = y1 * 3;
        pinY[9] = y1 * 3;
        int[] pinY_ = pinY;
        scene.pins[pinIdx].setTranslation(FixedMath.toFloat(pinX_[pinIdx]), 0.0f, -300f + FixedMath.toFloat(pinY_[pinIdx]));
        scene.pins[pinIdx].setRenderingEnable(standing);
        // Both calls set the orientation with angle 0, which clears any rotation added by
        // postRotate while the pin fell.
        scene.pins[pinIdx].setOrientation(0.0f, 1.0f, 0.0f, 0.0f);
        scene.pins[pinIdx].setOrientation(0.0f, 0.0f, 0.0f, 1.0f);
        pinRack.bodies[pinIdx].position.x = pinX_[pinIdx];
        pinRack.bodies[pinIdx].position.y = FixedMath.toFixed(-300) + pinY_[pinIdx];
        pinRack.bodies[pinIdx].velocity.x = 0;
        pinRack.bodies[pinIdx].velocity.y = 0;
        pinRack.tilt[pinIdx] = 0;
        // collided puts the pin in play, sleeping marks it not yet disturbed, and clearing ballHit
        // lets the ball hit it again on the next throw.
        pinRack.bodies[pinIdx].collided = standing;
        pinRack.bodies[pinIdx].sleeping = true;
        pinRack.ballHit[pinIdx] = false;
    }

    // Loads score card, small pin, and pin tray images from /Hud/.
    private void loadHudImages() {
        try {
            // The three images load in order; if one fails, those after it stay null.
            scoreCardImage = Image.createImage("/Hud/scorecard.png");
            smallPinImage = Image.createImage("/Hud/smallpin.png");
            pinTrayImage = Image.createImage("/Hud/pintray.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Fills activeScores.frameScores from ballScores[]; a frame is closed once its bonus balls are known.
    private void computeFrameScores() {
        // First pass: raw values for every frame wholly before the current slot, frameIndex / 2
        // frames. A strike's raw value is 10 and a spare's adds to 10. Example: frameIndex 5
        // covers frames 0 and 1.
        for (int frameIdx = 0; frameIdx < this.activeScores.frameIndex / 2; frameIdx += 1) {
            if (this.activeScores.ballScores[frameIdx * 2] == 10) {
                this.activeScores.frameScores[frameIdx] = 10;
            } else {
                this.activeScores.frameScores[frameIdx] = this.activeScores.ballScores[frameIdx * 2] + this.activeScores.ballScores[frameIdx * 2 + 1];
            }
        }
        // An open tenth frame ends at slot 19, so it is summed once its second ball is in. A strike
        // or spare there moves on to slot 20, where the loop above builds it and the third ball
        // comes in as its bonus below, like any frame's.
        if (this.activeScores.frameIndex == 19 && this.activeScores.ballScores[19] != -1) {
            this.activeScores.frameScores[9] = this.activeScores.ballScores[18] + this.activeScores.ballScores[19];
        }
        // Second pass, stopping at the first unscored frame: a strike adds the next two recorded
        // balls, skipping -1 slots, and a spare adds the next frame's first ball. Example: 10, -1,
        // 7, 2 gives 10 + 7 + 2 = 19. Frames still waiting for bonus balls are left open.
        for (int frameIdx = 0; frameIdx < this.activeScores.frameScores.length; frameIdx += 1) {
            if (this.activeScores.frameScores[frameIdx] == -1) {
                return;
            }
            if (this.activeScores.frameScores[frameIdx] == 10) {
                if (this.activeScores.ballScores[frameIdx * 2] == 10) {
                    int strikeStep = 0;
                    for (int strikeIdx = frameIdx * 2 + 1; strikeIdx < this.activeScores.ballScores.length; strikeIdx += 1) {
                        if (this.activeScores.ballScores[strikeIdx] != -1) {
                            this.activeScores.frameScores[frameIdx] += this.activeScores.ballScores[strikeIdx];
                            strikeStep += 1;
                        }
                        if (strikeStep == 2) {
                            break;
                        }
                    }
                    if (strikeStep != 2) {
                        continue;
                    }
                } else if (this.activeScores.ballScores[(frameIdx + 1) * 2] == -1) {
                    continue;
                } else {
                    this.activeScores.frameScores[frameIdx] += this.activeScores.ballScores[(frameIdx + 1) * 2];
                }
            }
            // Open frames close at once; strikes and spares close only once their bonus is in, and
            // drawScores shows running totals only up to the first open frame.
            this.activeScores.frameClosed[frameIdx] = true;
        }
    }

    // Handles frame/shot advancement logic for learn mode.
    private void advanceShot() {
        boolean frameAdvanced = false;
        // Outside difficulty 3 a round is cleared when no pin is left in play; at difficulty 3 it
        // is cleared when exactly one pin is left.
        if (settings.difficulty != 3) {
            boolean hasStanding = false;
            activeScores.rollNumber += 1;
            for (int bodyIdx = 0; bodyIdx < 10; bodyIdx += 1) {
                if (pinRack.bodies[bodyIdx].collided) {
                    hasStanding = true;
                    break;
                }
            }
            if (!hasStanding) {
                frameAdvanced = true;
            }
        } else {
            int remaining = 0;
            activeScores.rollNumber += 1;
            for (int bodyIdx = 0; bodyIdx < 10; bodyIdx += 1) {
                if (pinRack.bodies[bodyIdx].collided) {
                    remaining += 1;
                }
            }
            if (remaining == 1) {
                frameAdvanced = true;
            }
        }
        if (frameAdvanced) {
            activeScores.frameIndex += 1;
            activeScores.rollNumber = 1;
            // The best score is saved as the number of rounds cleared, every time a round is
            // cleared.
            SaveData.setBestScore(settings.difficulty, activeScores.frameIndex);
        }
        // Five cleared rounds end learn mode and unlock the next difficulty.
        if (activeScores.frameIndex == 5) {
            activeScores.gameOver = true;
            SaveData.unlock(settings.difficulty);
        }
    }

    // Handles frame/shot advancement logic for bowling mode.
    private void advanceFrame() {
        // Slots: frame f uses 2f and 2f+1, and the tenth frame uses 18, 19 and 20. A first ball
        // (even slot) that records 10 advances two slots, so a strike leaves its second slot at
        // -1. Slot 19 goes on to bonus slot 20 only after a strike on 18 or a spare on 18-19.
        if (activeScores.frameIndex == 18) {
            activeScores.frameIndex += 1;
        } else if (activeScores.frameIndex == 19) {
            // A tenth frame with neither a strike nor a spare ends after slot 19.
            if (activeScores.ballScores[this.activeScores.frameIndex - 1] != 10 && activeScores.ballScores[this.activeScores.frameIndex] + activeScores.ballScores[this.activeScores.frameIndex - 1] != 10) {
                activeScores.gameOver = true;
            } else {
                activeScores.frameIndex += 1;
            }
        } else if (activeScores.frameIndex == 20) {
            activeScores.gameOver = true;
        } else {
            // Example: a 10 at slot 4, the first ball of frame 3, jumps to slot 6, leaving slot 5
            // at -1.
            activeScores.frameIndex
                    += (activeScores.frameIndex % 2 == 0 && activeScores.ballScores[activeScores.frameIndex] == 10) ? 2 : 1;

        }
    }

    // Switches the active scoreboard and scene node bindings to the next player's turn.
    private void updateTurnOwner() {
        // Starts from the current owner, so a case that decides nothing keeps the same player.
        boolean playerOneMyTurn = isPlayerOneTurn;
        switch (settings.mode) {
            case 0:
            case 4:
                playerOneMyTurn = true;
                break;
            case 1:
            case 2:
                // Player two takes over when player one is two slots ahead, and player one when
                // player two is at an even slot. Example: P1 at 2 and P2 at 0 gives P2; P2 bowls 7
                // and is at 1, so she keeps it; after 2 more she is at 2 and P1 is up.
                if (player1Scores.frameIndex < 19) {
                    if (player1Scores.frameIndex - player2Scores.frameIndex >= 2) {
                        playerOneMyTurn = false;
                    } else if (player2Scores.frameIndex % 2 == 0) {
                        playerOneMyTurn = true;
                    }
                } else {
                    // From slot 19 on player one keeps throwing until her game is over, and then
                    // player two plays the rest.
                    playerOneMyTurn = !player1Scores.gameOver;
                }
                break;
        }
        isPlayerOneTurn = playerOneMyTurn;

        // Only the current player's group renders, and the alias fields point at her bowler, held
        // ball, ball and pins, which every state uses.
        if (isPlayerOneTurn) {
            scene.groupP1.setRenderingEnable(true);
            scene.groupP2.setRenderingEnable(false);
            scene.babe = scene.babeP1;
            scene.heldBall = scene.heldBallP1;
            scene.ball = scene.ballP1;
            scene.pins = scene.pinsP1;
            activeScores = player1Scores;
        } else {
            scene.groupP1.setRenderingEnable(false);
            scene.groupP2.setRenderingEnable(true);
            scene.babe = scene.babeP2;
            scene.heldBall = scene.heldBallP2;
            scene.ball = scene.ballP2;
            scene.pins = scene.pinsP2;
            activeScores = player2Scores;
        }
    }

    // Renders the 3D scene into a clip rectangle chosen for the current state, then the 2D overlays.
    private void renderScene(boolean includeBackdrop) {
        frameCounter += 1;
        // Each state clips to the area that changes, so only that part is redrawn and flushed
        // while the rest keeps the last full frame. On alley 4 the idle, roll and message states
        // leave the clip as it was.
        switch (state) {
            case 6:
                if (settings.alleyIndex != 4) {
                    clipX = 30;
                    clipY = 40;
                    clipWidth = 50;
                    clipHeight = 80;
                }
                break;
            case 19:
                clipX = 0;
                clipY = 105;
                clipWidth = 176;
                clipHeight = 55;
                break;
            case 20:
                // The clip follows the arrow. Example: offset -2.5 truncates to -2, so clipX is
                // 20.
                clipX = 40 + (int) activeScores.lateralOffset * 10;
                clipY = 105;
                clipWidth = 100;
                clipHeight = 55;
                break;
            case 21:
                clipX = 120;
                clipY = 10;
                clipWidth = 56;
                clipHeight = 60;
                break;
            case 22:
                clipX = 40 + (int) activeScores.lateralOffset * 10;
                clipY = 105;
                clipWidth = 100;
                clipHeight = 55;
                break;
            case 25:
                if (settings.alleyIndex != 2) {
                    if (settings.alleyIndex != 4) {
                        clipX = 0;
                        clipY = 60;
                        clipWidth = 150;
                        clipHeight = 110;
                    }
                    break;
                } else {
                    clipX = 120;
                    clipY = 60;
                    clipWidth = 70;
                    clipHeight = 100;
                }
                break;
            case 27:
                // On alley 2 the ball view stays full screen; on the other alleys it narrows once
                // the ball is past -250.
                if (settings.alleyIndex != 2) {
                    if (pinRack.ball.position.y < boostEndY) {
                        clipX = 0;
                        clipY = 70;
                        clipWidth = 120;
                        clipHeight = 138;
                    }
                    break;
                } else {
                    clipX = 0;
                    clipY = 0;
                    clipWidth = 176;
                    clipHeight = 208;
                }
                break;
            case 32:
                if (settings.alleyIndex != 4) {
                    clipX = 20;
                    clipY = 40;
                    clipWidth = 156;
                    clipHeight = 125;
                }
                break;
            case 33:
                if (settings.alleyIndex != 4) {
                    clipX = 20;
                    clipY = 50;
                    clipWidth = 156;
                    clipHeight = 90;
                }
                break;
            default:
                clipX = 0;
                clipY = 0;
                clipWidth = 176;
                clipHeight = 208;
                // States with no clip of their own are full screen, and recording the state here
                // keeps the check below from firing.
                lastClipState = state;
                break;
        }

        // The first render in a new state is full screen so stale pixels outside the new clip are
        // painted over.
        if (lastClipState != state) {
            clipX = 0;
            clipY = 0;
            clipWidth = 176;
            clipHeight = 208;
            lastClipState = state;
        }

        canvasGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
        graphics3D.bindTarget(canvasGraphics);
        // The viewport is always the full screen, so the clip only limits which pixels are drawn,
        // not the projection.
        graphics3D.setViewport(0, 0, 176, 208);
        graphics3D.render(scene.world);
        graphics3D.releaseTarget();
        // When set, the pin tray is drawn over the 3D scene.
        if (includeBackdrop) {
            drawPins();
        }
        if (settings.mode == 3) {
            TextRenderer textRenderer = AppHolder.textRenderer;
            textRenderer.font = AppHolder.fontLarge;
            // Learn mode shows the round, 1 to 5, and the shot count on every rendered frame.
            textRenderer.drawText("ROUND : " + (activeScores.frameIndex + 1) + "/5", canvasGraphics, 1, 1);
            textRenderer.drawText("SHOT : " + activeScores.rollNumber, canvasGraphics, 1, 21);
        } else if (settings.mode == 4) {
            drawMessages();
        }
        if (AppHolder.debugMode) {
            long nowMs = System.currentTimeMillis();
            // Only debug mode updates lastFps; flushFrame draws it.
            if (nowMs - fpsWindowStart > 1000L) {
                fpsWindowStart = nowMs;
                lastFps = frameCounter;
                frameCounter = 0;
            }
        }
    }

    // end-of-frame: draws FPS overlay in debug mode then flushes the canvas buffer.
    private void flushFrame() {
        // In debug mode the clip is outlined in green (65280 is 0x00FF00) with the FPS at its
        // corner. The flush pushes only the clip rectangle left by the last renderScene or state
        // 0.
        if (AppHolder.debugMode) {
            canvasGraphics.setColor(65280);
            canvasGraphics.drawRect(clipX, clipY, clipWidth - 1, clipHeight - 2);
            canvasGraphics.setColor(0, 255, 0);
            canvasGraphics.drawString("FPS: " + lastFps, clipX, clipY, 20);
        }
        ((GameCanvas) AppHolder.canvas).flushGraphics(clipX, clipY, clipWidth, clipHeight);
    }

    // Draws top and bottom tutorial messages when in tutorial mode.
    private void drawMessages() {
        TextRenderer textRenderer = AppHolder.textRenderer;
        textRenderer.font = AppHolder.fontLarge;
        // The checks follow the tutorial's idle order: pin view first, then score view, then the
        // shot, or the closing message once the shot is done.
        if (this.cameraConfig.posY == 0 && this.state == 6) {
            this.messageTop = pressNineMessages[0];
            this.messageBottom = pressNineMessages[1];
        } else if (this.cameraConfig.posZ == 0 && this.state == 6) {
            this.messageTop = pressSevenMessages[0];
            this.messageBottom = pressSevenMessages[1];
        } else if (this.state == 6) {
            if (this.activeScores.frameIndex == 4) {
                this.messageTop = pressFiveStartMessages[0];
                this.messageBottom = pressFiveStartMessages[1];
            } else {
                this.messageTop = endTutorialMessages[0];
                this.messageBottom = endTutorialMessages[1];
            }
        } else if (this.state == 19) {
            this.messageTop = useKeysMessages[0];
            this.messageBottom = useKeysMessages[1];
        } else if (this.state == 26) {
            // Leaving the pair null after the launch clears the messages during the roll.
            this.messageTop = null;
            this.messageBottom = null;
        }
        if (this.messageTop != null) {
            textRenderer.drawText(this.messageTop, this.canvasGraphics, 20);
            textRenderer.drawText(this.messageBottom, this.canvasGraphics, 40);
        }
    }

    // Draws the two-player score card overlay using stored ballScores and frameScores.
    private void drawScores() {
        TextRenderer textRenderer2d = AppHolder.textRenderer;
        // X positions for the 21 ball slots: slots 0-9 on the upper row for frames 1-5 and 10-20
        // on the lower row, with slot 20 at 165 for the bonus ball.
        int[] scoreCardSlotXs = {6, 21, 38, 54, 70, 86, 103, 119, 135, 150, 6, 21, 38, 54, 70, 86, 103, 119, 135, 150, 165};
        int scoreCellRowY = 0;
        int workingFrameIdx = 0;
        int workingScoreP1 = 0;
        int workingFrameIdxP2 = 0;
        int workingScoreP2 = 0;
        this.canvasGraphics.drawImage(this.scoreCardImage, 1, 0, 20);
        textRenderer2d.font = AppHolder.fontLarge;
        textRenderer2d.drawText(this.settings.playerName, this.canvasGraphics, 31);
        textRenderer2d.font = AppHolder.fontSmall;
        // A second ball that completes 10 shows "/", a first ball of 10 shows "X", and others show
        // the count. Slots still at -1 are not drawn.
        for (int ballIdx = 0; ballIdx < this.player1Scores.ballScores.length; ballIdx += 1) {
            if (this.player1Scores.ballScores[ballIdx] != -1) {
                if (ballIdx < 10) {
                    scoreCellRowY = 4;
                } else {
                    scoreCellRowY = 52;
                }
                if (ballIdx % 2 == 1) {
                    if (this.player1Scores.ballScores[ballIdx] + this.player1Scores.ballScores[ballIdx - 1] == 10) {
                        textRenderer2d.drawText("/", this.canvasGraphics, scoreCardSlotXs[ballIdx], scoreCellRowY);
                    } else {
                        textRenderer2d.drawText(String.valueOf(this.player1Scores.ballScores[ballIdx]), this.canvasGraphics, scoreCardSlotXs[ballIdx], scoreCellRowY);
                    }
                } else if (this.player1Scores.ballScores[ballIdx] != 10) {
                    textRenderer2d.drawText(String.valueOf(this.player1Scores.ballScores[ballIdx]), this.canvasGraphics, scoreCardSlotXs[ballIdx], scoreCellRowY);
                } else {
                    textRenderer2d.drawText("X", this.canvasGraphics, scoreCardSlotXs[ballIdx], scoreCellRowY);
                }
            }
        }
        // Running totals are drawn only across consecutive closed frames, under the frame's first
        // ball, 6 pixels to the right. Example: frames 7 and 6 show 7 and 13.
        while (workingFrameIdx < this.player1Scores.frameScores.length && this.player1Scores.frameScores[workingFrameIdx] != -1 && this.player1Scores.frameClosed[workingFrameIdx]) {
            workingScoreP1 += this.player1Scores.frameScores[workingFrameIdx];
            if (workingFrameIdx < 5) {
                textRenderer2d.drawText(String.valueOf(workingScoreP1), this.canvasGraphics, scoreCardSlotXs[workingFrameIdx * 2] + 6, 17);
            } else {
                textRenderer2d.drawText(String.valueOf(workingScoreP1), this.canvasGraphics, scoreCardSlotXs[workingFrameIdx * 2 - 10] + 6, 63);
            }
            workingFrameIdx += 1;
        }
        // Single player and the tutorial show only player one's card.
        if (this.settings.mode == 0 || this.settings.mode == 4) {
            return;
        }
        // The second card sits 131 pixels lower, and every y below adds that offset; its title is
        // the opponent's name.
        this.canvasGraphics.drawImage(this.scoreCardImage, 1, 131, 20);
        textRenderer2d.font = AppHolder.fontLarge;
        textRenderer2d.drawText(BabeImages.getName(this.settings.babeP2), this.canvasGraphics, 162);
        textRenderer2d.font = AppHolder.fontSmall;
        textRenderer2d.font = AppHolder.fontSmall;
        for (int ballIdx2 = 0; ballIdx2 < this.player2Scores.ballScores.length; ballIdx2 += 1) {
            if (this.player2Scores.ballScores[ballIdx2] != -1) {
                if (ballIdx2 < 10) {
                    scoreCellRowY = 4;
                } else {
                    scoreCellRowY = 52;
                }
                if (ballIdx2 % 2 == 1) {
                    if (this.player2Scores.ballScores[ballIdx2] + this.player2Scores.ballScores[ballIdx2 - 1] == 10) {
                        textRenderer2d.drawText("/", this.canvasGraphics, scoreCardSlotXs[ballIdx2], 131 + scoreCellRowY);
                    } else {
                        textRenderer2d.drawText(String.valueOf(this.player2Scores.ballScores[ballIdx2]), this.canvasGraphics, scoreCardSlotXs[ballIdx2], 131 + scoreCellRowY);
                    }
                } else if (this.player2Scores.ballScores[ballIdx2] != 10) {
                    textRenderer2d.drawText(String.valueOf(this.player2Scores.ballScores[ballIdx2]), this.canvasGraphics, scoreCardSlotXs[ballIdx2], 131 + scoreCellRowY);
                } else {
                    textRenderer2d.drawText("X", this.canvasGraphics, scoreCardSlotXs[ballIdx2], 131 + scoreCellRowY);
                }
            }
        }
        // The same running-total walk as player one's, but it returns at the first open frame.
        while (workingFrameIdxP2 < this.player2Scores.frameScores.length && this.player2Scores.frameScores[workingFrameIdxP2] != -1) {
            if (!this.player2Scores.frameClosed[workingFrameIdxP2]) {
                return;
            }
            workingScoreP2 += this.player2Scores.frameScores[workingFrameIdxP2];
            if (workingFrameIdxP2 < 5) {
                textRenderer2d.drawText(String.valueOf(workingScoreP2), this.canvasGraphics, scoreCardSlotXs[workingFrameIdxP2 * 2] + 6, 148);
            } else {
                textRenderer2d.drawText(String.valueOf(workingScoreP2), this.canvasGraphics, scoreCardSlotXs[workingFrameIdxP2 * 2 - 10] + 6, 194);
            }
            workingFrameIdxP2 += 1;
        }
    }

    // Draws the pin tray overlay at (0, 158) with small-pin sprites for standing pins.
    private void drawPins() {
        // Sprite k shows pin 9 - k. Example: k = 9 at (25, 29) is the head pin, pin 0, at the
        // bottom of the tray, and k = 0 at (37, 8) is pin 9. Only pins still in play are drawn.
        int[] pinSpriteXs = {37, 29, 21, 13, 33, 25, 17, 29, 21, 25};
        int[] pinSpriteYs = {8, 8, 8, 8, 15, 15, 15, 22, 22, 29};
        this.canvasGraphics.drawImage(this.pinTrayImage, 0, 158, 20);
        for (int pinIdx = 0; pinIdx < pinSpriteXs.length; pinIdx += 1) {
            if (this.pinRack.bodies[9 - pinIdx].collided) {
                this.canvasGraphics.drawImage(this.smallPinImage, pinSpriteXs[pinIdx], 158 + pinSpriteYs[pinIdx], 20);
            }
        }
    }

    // Ball-to-pin contact test: bounding-box limit, then squared distance.
    private static boolean pinsOverlap(Body a, Body b) {
        // The box test comes first and the squared distance is checked only if it passes. Example:
        // the ball at (0, -300) meets the head pin at distance 0, well inside the limit of 10.
        int dx = a.position.x - b.position.x;
        int dy = a.position.y - b.position.y;
        if (dx <= pinReachX && dy <= pinReachX) {
            return FixedMath.multiply(dx, dx) + FixedMath.multiply(dy, dy) <= pinReachSum;
        }
        return false;
    }

    // Tighter collision variant — used for pin-to-pin knockdown checks.
    private static boolean pinsTouch(Body a, Body b) {
        // Racked pins do not touch: pins 0 and 1 are 2 across and 3.4 apart, so dx² + dy² is
        // 15.56, far above 1.5; only pins moved by a hit come close enough.
        int dx = a.position.x - b.position.x;
        int dy = a.position.y - b.position.y;
        if (dx <= pinCloseReach && dy <= pinCloseReach) {
            return FixedMath.multiply(dx, dx) + FixedMath.multiply(dy, dy) <= pinCloseSum;
        }
        return false;
    }
}
