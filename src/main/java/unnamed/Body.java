/*
 * Holds a body's fixed-point position and velocity plus two flags, and resolves a collision by
 * swapping the two bodies' velocity components along the line joining them.
 */
package unnamed;

public final class Body {
	public FixedVector position;
	public FixedVector velocity;
	
	public boolean collided;
	public boolean sleeping;
	
	public Body()
	{
		position = new FixedVector();
		velocity = new FixedVector();
		
		collided = false;
		sleeping = false;
	}
	
	//exchanges the velocity components along the line between both bodies
	public static void resolveCollision(Body a, Body b, boolean affectA)
	{
		// The normal is a unit vector from b to a. Example: a at (0,0) moving (2,0) and b at rest
		// at (1,0) give normal (-1,0), velocityA = -2 and velocityB = 0, so b ends with (2,0) and
		// a with (0,0).
		FixedVector normal = FixedVector.normalize(FixedVector.subtract(a.position, b.position));
		
		int velocityA, velocityB;
		velocityA = FixedMath.multiply(FixedVector.cosine(normal, a.velocity), FixedVector.length(a.velocity));
		velocityB = FixedMath.multiply(FixedVector.cosine(normal, b.velocity), FixedVector.length(b.velocity));
		
		// With affectA false, a keeps its velocity while b still receives a's normal component.
		if(affectA) a.velocity = FixedVector.subtract(a.velocity, FixedVector.scale(normal, velocityA));
		b.velocity = FixedVector.subtract(b.velocity, FixedVector.scale(normal, velocityB));
		
		if(affectA) a.velocity = FixedVector.add(a.velocity, FixedVector.scale(normal, velocityB));
		b.velocity = FixedVector.add(b.velocity, FixedVector.scale(normal, velocityA));
	}
}
