package unnamed;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.World;

/**
 * Holds scene-graph references. pinGroups and laneGroups get ten empty slots each; every other
 * field starts null and is assigned elsewhere.
 */
public final class SceneNodes {
	public World world;
	public Group root;
	
	public Camera camera;
	public Group scoreGroup;
	public Group laneGroup;
	public Group pinGroup;
	public Sprite3D ballSprite;
	public Sprite3D shadowSprite;
	public Sprite3D markerSprite;
	public int activeLane;
	public Camera overheadCamera;
	
	public Group alleyGroup;
	public Group wallGroup;
	public Group floorGroup;
	public Group ceilingGroup;
	public Group hudGroup;
	public Group effectGroup;
	public Group ballGroup;
	public Group trailGroup;
	public Group lightGroup;
	public Group[] pinGroups;
	public Group[] babeGroups;
	public Group backdropGroup;
	public Group[] laneGroups;
		
	public SceneNodes() {
		world = null;
		root = null;
		camera = null;
		laneGroup = null;
		pinGroup = null;
		ballGroup = null;
		
		overheadCamera = null;
		
		laneGroups = new Group[10];
		alleyGroup = null;
		wallGroup = null;
		floorGroup = null;
		hudGroup = null;
		effectGroup = null;
		
		pinGroups = new Group[10];
		scoreGroup = null;
	}
}
