/*
 * Mutable bag of M3G scene-graph references, shared by whoever holds the instance; it builds no
 * nodes itself. The constructor's explicit null assignments match Java's defaults.
 */
package unnamed;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.World;

/**
 * Holds scene-graph references. pinsP2 and pinsP1 get ten empty slots each; every other
 * field starts null and is assigned elsewhere.
 */
public final class SceneNodes {
	public World world;
	public Group root;
	
	public Camera camera;
	public Group babeP2;
	public Group arrow;
	public Group powerMeter;
	public Sprite3D ballSprite;
	public Sprite3D shadowSprite;
	public Sprite3D markerSprite;
	/**
	 * This is the only primitive field; it starts at 0 because the constructor never sets it.
	 */
	public int activeLane;
	public Camera overheadCamera;
	
	public Group babeP1;
	public Group heldBallP1;
	public Group ballP1;
	public Group groupP2;
	public Group heldBallP2;
	public Group ballP2;
	public Group groupP1;
	public Group babe;
	public Group heldBall;
	public Group[] pinsP2;
	/**
	 * Unlike pinsP1 and pinsP2, pins gets no array here, so indexing it before assignment throws
	 * NullPointerException.
	 */
	public Group[] pins;
	public Group ball;
	public Group[] pinsP1;
		
	public SceneNodes() {
		world = null;
		root = null;
		camera = null;
		arrow = null;
		powerMeter = null;
		groupP1 = null;
		
		overheadCamera = null;
		
		pinsP1 = new Group[10];
		babeP1 = null;
		heldBallP1 = null;
		ballP1 = null;
		heldBallP2 = null;
		ballP2 = null;
		
		pinsP2 = new Group[10];
		babeP2 = null;
	}
}
