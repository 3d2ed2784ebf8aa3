package unnamed;

/**
 * The settings of one game, kept and changed by BowlingGame: mode 0 play, 1 versus, 2
 * tournament, 3 learn, 4 tutorial; -1 for a player-two index means no second player.
 */
public final class TournamentRecord {
	public int mode;
	public String playerName;
	
	public int babeP1;
	public int babeP2;
	public int ballP1;
	public int ballP2;
	public int pinP1;
	public int pinP2;
	
	public int alleyIndex;
	public int difficulty;
	public int startFrame;
	
	public int roundOne;
	public int roundTwo;
	public int roundThree;
	public int roundFour;
	public int roundFive;
	public int roundSix;
	public int roundIndex;
	public int finalScore;
	
	public TournamentRecord() { }
}
