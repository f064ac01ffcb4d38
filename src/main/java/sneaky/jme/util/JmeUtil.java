package sneaky.jme.util;

import com.jme3.export.binary.BinaryExporter;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import sneaky.log.UtLog;

public class JmeUtil {

	/** Utility to move boolean values back and forth between different sources.
	 * This will convert the userData Object to a boolean and compare to the
	 * testVal which should be of type Boolean.
	 */
	public static boolean checkUserData(final Object userData, final Object testVal) {
		// A null userData always yields false. Otherwise testVal must be a Boolean, or an
		// AssertionError is thrown.
		boolean result = false;
		if (userData != null) {
			if (!(testVal instanceof Boolean)) {
				throw new AssertionError(testVal.getClass());
			}
			// The identity comparison works because Boolean.valueOf returns the shared TRUE/FALSE
			// instances.
			if (Boolean.valueOf(asBoolean(userData)) == testVal) result = true;
		}
		return(result);
	}

	/** Utility to convert different objects into a boolean value.
	 */
	private static boolean asBoolean(Object value) {
		// Booleans are taken as they are. An Integer above 0 is true. A String is true for "true"
		// (any case) or "1". A Float is true above 0.5, and NaN is false. Every other type is
		// false.
		boolean result = true;
		if (value instanceof Boolean) {
			result = (Boolean)value;
		} else if (value instanceof Integer) {
			int i = (Integer)value;
			if (i <= 0) result = false;
		} else if (value instanceof String) {
			String str = (String)value;
			str = str.toLowerCase();
			if (!str.equals("true") && !str.equals("1")) result = false;
		} else if (value instanceof Float) {
			if (!((Float)value > 0.5f)) result = false;
		} else {
			result = false;
		}
		return(result);
	}

	/** Has a spatial remove itself from it's parent if the scene contains no geometry.
	 * This helps prune the scene graph.
	 */
	public static void detachEmptyNodes(Spatial scene) {
		// Only Nodes are ever detached, and a Node without Geometry anywhere below it is detached
		// as a whole. This includes the passed root.
		if (scene instanceof Node) {
			if (!sceneHasGeoms(scene)) {
				scene.removeFromParent();
			} else {
				Node node = (Node)scene;
				for (Spatial child : node.getChildren()) {
					detachEmptyNodes(child);
				}
			}
		}
	}

	/** Simple tracer method to see if the scene contains any geometry
	 * instances.
	 *
	 * @return true if scene contains geometry false otherwise.
	 */
	public static boolean sceneHasGeoms(Spatial scene) {
		boolean result = true;
		// Anything that is not a Geometry must be a Node. A Node with no children counts as empty.
		if (!(scene instanceof Geometry)) {
			Node node = (Node)scene;
			List<Spatial> children = node.getChildren();
			for (Spatial child : children) {
				if (sceneHasGeoms(child)) return(true);
			}
			return(false);
		}
		return(result);
	}

	public static Collection<Geometry> collectGeoms(Spatial spatial) {
		Collection<Geometry> geomList = new LinkedList<>();
		collectGeoms(spatial, geomList);
		return(geomList);
	}

	/**
	 * Geometries are appended in depth-first child order to the caller's collection.
	 */
	public static void collectGeoms(Spatial spatial, Collection<Geometry> addToCollection) {
		if (spatial instanceof Geometry) {
			addToCollection.add((Geometry)spatial);
		} else {
			Node node = (Node)spatial;
            for (Spatial s : node.getChildren()) {
				collectGeoms(s, addToCollection);
			}
		}
	}

	/**
	 * Returns the first Geometry, in depth-first order, whose name starts with name, or null if
	 * there is none.
	 */
	public static Geometry findGeom(Spatial spatial, String name) {
		if (spatial instanceof Node) {
			Node node = (Node)spatial;
			for (int i = 0; i < node.getQuantity(); i++) {
				Spatial child = node.getChild(i);
				Geometry found = findGeom(child, name);
				if (found != null) return(found);
			}
		} else if (spatial instanceof Geometry) {
			if (spatial.getName().startsWith(name)) {
				return((Geometry)spatial);
			}
		}
		return(null);
	}

	/**
	 * Anything that is not a Node must be a Geometry. Returns null only when no Geometry exists
	 * below a Node.
	 */
	public static Geometry getFirstGeometry(Spatial spatial) {
		if (spatial instanceof Node) {
			Node node = (Node)spatial;
			for (Spatial s : node.getChildren()) {
				Geometry found = getFirstGeometry(s);
				if (found != null) return(found);
			}
		} else {
			return((Geometry)spatial);
		}
		return(null);
	}

	public static void saveSpatial(Spatial spatial, String saveToFile) {
		BinaryExporter exporter = BinaryExporter.getInstance();
		File file = new File(saveToFile);
		try {
			exporter.save(spatial, file);
			UtLog.all.log("%s saved to file %s", spatial, saveToFile);
		} catch (IOException ex) {
			UtLog.error.log(String.format("failed to save %s to file %s", spatial, saveToFile), ex);
		}
	}

	public static boolean isGameThread() {
		// The game thread is recognised purely by its name: "jME3 Main" for a window, canvas or
		// AWT panel, "jME3 Headless Main" for a headless application.
		return(getThreadName().equals("jME3 Main") || getThreadName().equals("jME3 Headless Main"));
	}

	public static String getThreadName() {
		return(Thread.currentThread().getName());
	}
}
