/*
 * Plays a timed 3D intro. The constructor loads an M3G file, keeps its World, adds an ambient
 * light and sets the camera perspective. renderIntro then draws the animation frame for the time
 * elapsed since construction, until 8932 ms have passed.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

public final class SplashScene {

	public World scene;
	public long startTime;
	public Graphics3D renderer;
	
	
	public SplashScene() {
		scene = null;
		startTime = System.currentTimeMillis();
		renderer = null;
		
		scene = new World();
		
		try
		{
			// An IOException skips the light and camera setup, leaving the empty World created
			// above.
			Object3D[] loadedObjects = Loader.load("/ThreeD/n1jsrsplash.m3g");
			
			for(int i = 0; i < loadedObjects.length; i++)
			{
				if(loadedObjects[i] instanceof World)
				{
					scene = (World) loadedObjects[i];
					break;
				}
			}
			
			Light light = new Light();
			light.setMode(Light.AMBIENT);
			light.setIntensity(3.0f);
			((Group)scene).addChild(light);
			
			scene.getActiveCamera().setPerspective(60.0f, 0.846153846f, 1.0f, 2000.0f);
            		
		} catch (IOException exc) {
		    exc.printStackTrace();
		}
		
		renderer = Graphics3D.getInstance();
	}
	
	public final boolean renderIntro(Graphics graphics)
	{
		int currentTime = (int)(System.currentTimeMillis() - startTime);
		// Once the time is up, the scene is dropped and false is returned; later calls also return
		// false before scene is touched.
		if(currentTime >= 8932)
		{
			scene = null;
			return false;
		}
		
		renderer.bindTarget(graphics);
		
		scene.animate(currentTime);
		renderer.render(scene);
		
		renderer.releaseTarget();
		
		return true;
	}
}
