/*
 * Mutable 2D vector with 16.16 fixed-point components. Each static helper returns a new vector or
 * a scalar and leaves its inputs unchanged, and all arithmetic goes through FixedMath.
 */
package unnamed;

public final class FixedVector {
	
	public int x;
	public int y;
	
	public final void set(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
	
	public static FixedVector add(FixedVector a, FixedVector b)
	{
		FixedVector c = new FixedVector();
		c.x = a.x + b.x;
		c.y = a.y + b.y;
		
		return c;
	}
	
	public static FixedVector subtract(FixedVector a, FixedVector b)
	{
		FixedVector c = new FixedVector();
		c.x = a.x - b.x;
		c.y = a.y - b.y;
		
		return c;
	}
	
	public static int cosine(FixedVector a, FixedVector b)
	{
		// Returns 0 for perpendicular vectors, and whenever either vector is all zero, before any
		// division by the magnitudes.
		if(FixedVector.dot(a, b) == 0)
			return 0;
		
		int aMag = FixedVector.length(a);
		int bMag = FixedVector.length(b);
		
		// This is the dot product over the product of the lengths; for example, (1,0) and (1,1)
		// give 1 / 1.414, about 0.707 in fixed point.
		int c = FixedMath.divide(FixedMath.multiply(a.x, b.x) + 
				FixedMath.multiply(a.y, b.y), FixedMath.multiply(aMag, bMag));
		
		return c;
	}
	
	public static FixedVector normalize(FixedVector vector)
	{
		FixedVector normalized = new FixedVector();
		int length = FixedVector.length(vector);
		
		if(length != 0)
		{
			normalized.x = FixedMath.divide(vector.x, length);
			normalized.y = FixedMath.divide(vector.y, length);
		}
		
		return normalized;
	}
	
	public static int length(FixedVector vector)
	{
		// Computes the fixed-point sqrt(x² + y²); (3,4) gives sqrt(25.0) = 5.0. The sum overflows
		// once x² + y² passes 32767.
		return FixedMath.sqrt(FixedMath.multiply(vector.x, vector.x) + 
				FixedMath.multiply(vector.y, vector.y));
	}
	
	private static float dot(FixedVector a, FixedVector b)
	{
		return FixedMath.multiply(a.x, b.x) + FixedMath.multiply(a.y, b.y);
	}
	
	public static FixedVector scale(FixedVector vector, int scalar)
	{
		FixedVector scaled = new FixedVector();
		
		scaled.x = FixedMath.multiply(vector.x, scalar);
		scaled.y = FixedMath.multiply(vector.y, scalar);
		
		return scaled;
	}
	
	public FixedVector() { }
}
