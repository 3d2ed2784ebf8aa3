/*
 * Stand-in for the M3G API (JSR 184), which no registry serves: only the members this game calls.
 * It renders nothing; see README.
 */
package javax.microedition.m3g;

import java.util.Vector;

public abstract class Object3D {
	int userID;
	/** Objects this one holds (an appearance, a texture), which find reaches. */
	Vector held = new Vector();

	public Object3D find(int id) {
		if (userID == id)
			return this;
		for (int i = 0; i < held.size(); ++i) {
			Object3D found = ((Object3D) held.elementAt(i)).find(id);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Copies the object with its user ID; held objects are shared, as M3G does. */
	public Object3D duplicate() {
		try {
			Object3D copy = (Object3D) getClass().newInstance();
			copy.userID = userID;
			for (int i = 0; i < held.size(); ++i)
				copy.held.addElement(held.elementAt(i));
			return copy;
		} catch (Exception e) {
			throw new IllegalStateException(e.toString());
		}
	}

	/** Animation is not played by this stand-in. */
	public int animate(int time) {
		return 0;
	}
}
