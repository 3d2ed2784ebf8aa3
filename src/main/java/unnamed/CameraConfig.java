/*
 * Mutable camera settings holder; the constructor fills the limits and float values and leaves
 * posX, posY and posZ at 0.
 */
package unnamed;

public final class CameraConfig {
	public int posX;
	public int posY;
	public int posZ;
	
	public int maxX;
	public int maxY;
	public int maxZ;
	
	public float minBound;
	public float maxBound;
	public float nearPlane;
	public float spinTarget;
	
	public CameraConfig() 
	{
		maxX = 2000;
		maxY = 2000;
		maxZ = 2000;
		
		minBound = -4.5f;
		maxBound = 4.5f;
		nearPlane = 0.1f;
		spinTarget = 0.001f;
	}
}
