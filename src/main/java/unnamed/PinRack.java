/*
 * State of one rack: a Body for each of ten pins and one for the ball, with parallel per-pin
 * arrays indexed like bodies.
 */
package unnamed;

public final class PinRack {
	
	public Body[] bodies = new Body[10];
	public Body ball;
	
	public int[] tilt = new int[10];
	public boolean[] ballHit = new boolean[10];
	
	public boolean[] knockedDown = new boolean[10];

	public int gravity;
	public int spin;
	public int height;
	public int riseSpeed;
	
	public boolean firstHopDone;
	public boolean secondHopDone;
	
	public PinRack() {
		ball = new Body();
		
		for (int i=0; i < bodies.length; ++i) {
			bodies[i] = new Body();
			tilt[i] = 0;
			ballHit[i] = false;
		}
	}
}
