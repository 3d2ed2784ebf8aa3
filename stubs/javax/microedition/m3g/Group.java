/*
 * Stand-in for the M3G API (JSR 184), which no registry serves: only the members this game calls.
 * It renders nothing; see README.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
	private Vector children = new Vector();

	public void addChild(Node child) {
		children.addElement(child);
	}
	public void removeChild(Node child) {
		children.removeElement(child);
	}
	public Node getChild(int index) {
		return (Node) children.elementAt(index);
	}
	public int getChildCount() {
		return children.size();
	}

	public Object3D find(int id) {
		Object3D found = super.find(id);
		for (int i = 0; found == null && i < children.size(); ++i)
			found = getChild(i).find(id);
		return found;
	}

	/** Copies the group with copies of its children. */
	public Object3D duplicate() {
		Group copy = (Group) super.duplicate();
		for (int i = 0; i < children.size(); ++i)
			copy.addChild((Node) getChild(i).duplicate());
		return copy;
	}
}
