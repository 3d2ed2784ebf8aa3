package unnamed;

/**
 * All arrays hold ten entries indexed alike; knockedDown keeps Java's default false.
 */
public final class PinRack {
	
	public Body[] bodies = new Body[10];
	public Body ball;
	
	public int[] values = new int[10];
	public boolean[] standing = new boolean[10];
	
	public boolean[] knockedDown = new boolean[10];

	public int frameIndex;
	public int score;
	public int pinsDown;
	public int rollCount;
	
	public boolean isStrike;
	public boolean isSpare;
	
	public PinRack() {
		ball = new Body();
		
		for (int i=0; i < bodies.length; ++i) {
			bodies[i] = new Body();
			values[i] = 0;
			standing[i] = false;
		}
	}
}
