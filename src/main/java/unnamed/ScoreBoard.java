package unnamed;

/**
 * One player's card: ball slots 0 to 20 (frame f uses 2f and 2f+1, the tenth frame 18 to 20),
 * frame totals, and the shot being set up (aim, drift, power and spin).
 */
public final class ScoreBoard {
	public int[] ballScores = new int[21];
	public int[] frameScores = new int[10];
	public boolean[] frameClosed = new boolean[10];
	
	public int frameIndex;
	public boolean gameOver;
	public int rollNumber;
	
	public float lateralOffset;
	public float drift;
	public float depth;
	public float spin;
	
	public ScoreBoard() { }
}
