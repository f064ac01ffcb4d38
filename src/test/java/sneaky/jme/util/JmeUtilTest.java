/*
 * Checks the JmeUtil helpers: how user data values are read as booleans, and how geometries are
 * searched for, collected, and emptied nodes pruned. It also covers saving a spatial to a .j3o
 * file, spotting the game thread by name, and finding the first animation name through AnimHelper.
 * The scene test builds one tree with nested and empty nodes and checks every helper against it.
 */
package sneaky.jme.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jme3.animation.AnimControl;
import com.jme3.animation.Animation;
import com.jme3.export.binary.BinaryImporter;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.shape.Box;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;

import sneaky.Headless;
import sneaky.jme.gameman.ManagedGameApplication;

public class JmeUtilTest {

    @Test
    public void userDataIsReadAsBooleans() {
        // Each of these values counts as true; 0.6f counts but 0.5f in the next loop does not, so
        // floats only pass above 0.5.
        for (Object yes : new Object[]{true, 1, "TRUE", "1", 0.6f}) {
            assertTrue(String.valueOf(yes), JmeUtil.checkUserData(yes, true));
            assertFalse(String.valueOf(yes), JmeUtil.checkUserData(yes, false));
        }
        // Each of these counts as false, including the string "yes", NaN and the double 2.0.
        for (Object no : new Object[]{false, 0, "yes", 0.5f, Float.NaN, 2.0d}) {
            assertTrue(String.valueOf(no), JmeUtil.checkUserData(no, false));
        }
        // null matches neither expected value.
        assertFalse(JmeUtil.checkUserData(null, false));
        try {
            // Comparing against a non-boolean expected value raises an AssertionError instead of
            // returning false.
            JmeUtil.checkUserData(true, "true");
            fail();
        } catch (AssertionError expected) {
        }
    }

    @Test
    public void geometriesAreFoundCollectedAndEmptyNodesPruned() {
        Node scene = new Node("scene");
        Node a = new Node("a");
        Geometry tree = new Geometry("tree-1", new Box(1, 1, 1));
        Geometry rock = new Geometry("rock", new Box(1, 1, 1));
        a.attachChild(tree);
        Node b = new Node("b");
        b.attachChild(new Node("c"));
        scene.attachChild(b);
        scene.attachChild(a);
        scene.attachChild(rock);
        scene.attachChild(new Node("d"));

        // A name that only begins with the query, "tree" for "tree-1", still matches.
        assertSame(tree, JmeUtil.findGeom(scene, "tree"));
        assertNull(JmeUtil.findGeom(scene, "bush"));
        assertSame(tree, JmeUtil.getFirstGeometry(scene));
        // b holds only the empty node c, so no geometry is found under it.
        assertNull(JmeUtil.getFirstGeometry(b));
        // Children are visited in attach order and depth first: b gives nothing, a gives tree,
        // then rock.
        assertEquals(List.of(tree, rock), new ArrayList<>(JmeUtil.collectGeoms(scene)));
        assertFalse(JmeUtil.sceneHasGeoms(b));

        JmeUtil.detachEmptyNodes(scene);
        // Both b, holding only an empty c, and the empty d are removed; a stays because it holds a
        // geometry.
        assertEquals(List.of(a, rock), scene.getChildren());
    }

    @Test
    public void spatialsAreSavedToFiles() throws Exception {
        File file = Files.createTempFile("sneaky", ".j3o").toFile();
        JmeUtil.saveSpatial(new Geometry("box", new Box(1, 2, 3)), file.getPath());
        Spatial loaded = (Spatial) BinaryImporter.getInstance().load(file);
        assertEquals("box", loaded.getName());

        // The target path lies inside a regular file, so saving fails; the failure is printed
        // rather than thrown.
        String err = Headless.output(() -> JmeUtil.saveSpatial(new Node("n"), file.getPath() + "/n.j3o"));
        assertTrue(err, err.contains("failed to save n (Node) to file"));
        file.delete();
    }

    @Test
    public void theGameThreadIsKnown() throws Exception {
        ManagedGameApplication app = Headless.start(new ManagedGameApplication());
        try {
            // The app's own thread counts as the game thread and is named "jME3 Headless Main".
            assertTrue(Headless.call(app, JmeUtil::isGameThread));
            assertEquals("jME3 Headless Main", Headless.call(app, JmeUtil::getThreadName));
            assertFalse(JmeUtil.isGameThread());
            FutureTask<Boolean> decoder = new FutureTask<>(JmeUtil::isGameThread);
            // A thread whose name only starts with "jME3" is still not taken for the game thread.
            new Thread(decoder, "jME3 Audio Decoder").start();
            assertFalse(decoder.get());
        } finally {
            app.stop();
        }
    }

    @Test
    public void theFirstAnimationIsNamed() {
        Node mob = new Node("mob");
        // Returns null when the node has no AnimControl.
        assertNull(AnimHelper.getFirstAnimationName(mob));
        AnimControl control = new AnimControl();
        control.addAnim(new Animation("idle", 1f));
        mob.addControl(control);
        assertEquals("idle", AnimHelper.getFirstAnimationName(mob));
    }
}
