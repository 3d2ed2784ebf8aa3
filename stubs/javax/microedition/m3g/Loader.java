/*
 * Stand-in for the M3G API (JSR 184), which no registry serves: only the members this game calls.
 * It renders nothing; see README.
 */
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * A .png gives one Image2D. A .m3g here is a text placeholder: after a comment line, one object a
 * line ("Type userID", the ID optional), nested by indent. A node under a Group is its child, any
 * other object is held by the one above it, and a Camera under a World is also its active camera.
 */
public class Loader {
	public static Object3D[] load(String name) throws IOException {
		InputStream in = Loader.class.getResourceAsStream(name);
		if (in == null)
			throw new IOException("no resource " + name);
		if (!name.endsWith(".m3g")) {
			in.close();
			return new Object3D[] { new Image2D() };
		}
		StringBuffer text = new StringBuffer();
		for (int c = in.read(); c != -1; c = in.read())
			text.append((char) c);
		in.close();

		Vector roots = new Vector();
		Object3D[] parents = new Object3D[64];
		int[] indents = new int[64];
		int depth = 0;
		String[] lines = split(text.toString());
		for (int i = 0; i < lines.length; ++i) {
			String line = lines[i];
			String trimmed = line.trim();
			if (trimmed.length() == 0 || trimmed.startsWith("#"))
				continue;
			int indent = line.indexOf(trimmed);
			while (depth > 0 && indents[depth - 1] >= indent)
				depth--;
			int space = trimmed.indexOf(' ');
			Object3D obj = create(space < 0 ? trimmed : trimmed.substring(0, space));
			if (space >= 0)
				obj.userID = Integer.parseInt(trimmed.substring(space + 1).trim());
			if (depth == 0) {
				roots.addElement(obj);
			} else {
				Object3D parent = parents[depth - 1];
				if (parent instanceof Group && obj instanceof Node)
					((Group) parent).addChild((Node) obj);
				else
					parent.held.addElement(obj);
				if (parent instanceof World && obj instanceof Camera)
					((World) parent).setActiveCamera((Camera) obj);
			}
			parents[depth] = obj;
			indents[depth] = indent;
			depth++;
		}
		Object3D[] result = new Object3D[roots.size()];
		roots.copyInto(result);
		return result;
	}

	private static String[] split(String text) {
		Vector lines = new Vector();
		int start = 0;
		for (int end = text.indexOf('\n'); end >= 0; end = text.indexOf('\n', start)) {
			lines.addElement(text.substring(start, end));
			start = end + 1;
		}
		lines.addElement(text.substring(start));
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	private static Object3D create(String type) throws IOException {
		if (type.equals("World")) return new World();
		if (type.equals("Group")) return new Group();
		if (type.equals("Camera")) return new Camera();
		if (type.equals("Appearance")) return new Appearance();
		if (type.equals("PolygonMode")) return new PolygonMode();
		if (type.equals("Texture2D")) return new Texture2D();
		throw new IOException("unknown object " + type);
	}
}
