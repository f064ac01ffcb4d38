/*
 * Checks the DebugShape factory methods against a headless asset manager. Each test builds shapes,
 * lines, arrows, grids, text, wireframes and skeleton debuggers, then reads them back through the
 * scene graph. It looks children up by their names and checks mesh types, material colours, render
 * state, bounds and vertex positions. The static helpers pull the colour parameter, a freshly
 * computed bound and a line's end vertex out of a result. The skeleton test also toggles wireframe
 * on materials across a scene, including a material shared by two geometries.
 */
package sneaky.jme.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jme3.animation.AnimControl;
import com.jme3.animation.Bone;
import com.jme3.animation.Skeleton;
import com.jme3.asset.AssetManager;
import com.jme3.bounding.BoundingBox;
import com.jme3.bounding.BoundingSphere;
import com.jme3.font.BitmapText;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Ray;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.VertexBuffer;
import com.jme3.scene.control.BillboardControl;
import com.jme3.scene.debug.Arrow;
import com.jme3.scene.debug.Grid;
import com.jme3.scene.debug.SkeletonDebugger;
import com.jme3.scene.debug.WireBox;
import com.jme3.scene.debug.WireSphere;
import com.jme3.scene.shape.Box;
import com.jme3.scene.shape.Line;

import java.nio.FloatBuffer;

import org.junit.Test;

import sneaky.Headless;

public class DebugShapeTest {

    /**
     * One asset manager per test instance, used to load the materials the factories need.
     */
    private final AssetManager assets = Headless.assetManager();

    /**
     * Casts the material's "Color" parameter, so it only works on geometries whose material sets
     * that parameter.
     */
    private static ColorRGBA color(Geometry geometry) {
        return (ColorRGBA) geometry.getMaterial().getParam("Color").getValue();
    }

    /**
     * Recomputes the bound before reading it, so the extents match the current vertex data.
     */
    private static BoundingBox bounds(Mesh mesh) {
        mesh.updateBound();
        return (BoundingBox) mesh.getBound();
    }

    /**
     * Floats 3 to 5 of the position buffer are the x, y and z of the second vertex, which is the
     * end point of a two-vertex line.
     */
    private static Vector3f end(Geometry line) {
        FloatBuffer positions = (FloatBuffer) line.getMesh().getBuffer(VertexBuffer.Type.Position).getData();
        return new Vector3f(positions.get(3), positions.get(4), positions.get(5));
    }

    @Test
    public void shapesLinesAndArrowsAreBuiltInTheirColours() {
        Geometry solid = DebugShape.makeSolidShape(assets, new Box(1, 1, 1), ColorRGBA.Green);
        assertEquals(ColorRGBA.Green, color(solid));
        assertFalse(solid.getMaterial().getAdditionalRenderState().isWireframe());
        Geometry glass = DebugShape.makeTranslucuentShape(assets, new Box(1, 1, 1), ColorRGBA.Blue);
        assertEquals(RenderState.BlendMode.Alpha, glass.getMaterial().getAdditionalRenderState().getBlendMode());
        assertEquals(RenderQueue.Bucket.Translucent, glass.getQueueBucket());
        assertTrue(DebugShape.makeShape(assets, new Box(1, 1, 1), ColorRGBA.Red).getMaterial().getAdditionalRenderState().isWireframe());

        Node line = DebugShape.makeLine(assets, Vector3f.ZERO, new Vector3f(0, 2, 0));
        // The two-point overload returns a Node, and the line geometry is its child named "debug
        // line".
        Geometry lineGeometry = (Geometry) line.getChild("debug line");
        assertEquals(ColorRGBA.Red, color(lineGeometry));
        assertEquals(new Vector3f(0, 2, 0), end(lineGeometry));

        Ray ray = new Ray(new Vector3f(1, 0, 0), new Vector3f(0, 1, 0));
        ray.setLimit(5);
        // The Ray overload returns the Geometry itself; the end is origin (1,0,0) plus direction
        // (0,1,0) times limit 5, which gives (1,5,0).
        assertEquals(new Vector3f(1, 5, 0), end((Geometry) DebugShape.makeLine(assets, ray, ColorRGBA.White)));
        assertEquals("the ray itself is untouched", new Vector3f(0, 1, 0), ray.getDirection());
        ray.setLimit(Float.POSITIVE_INFINITY);
        // With an infinite limit the drawn end is clamped to 1000 units along the direction, and
        // the extra 2f argument leaves the end point unchanged.
        assertEquals(new Vector3f(1, 1000, 0), end((Geometry) DebugShape.makeLine(assets, ray, ColorRGBA.White, 2f)));
        // Even for an infinite ray, the result is still built on a Line mesh.
        assertTrue(((Geometry) DebugShape.makeLine(assets, ray, ColorRGBA.White)).getMesh() instanceof Line);

        Node arrows = DebugShape.makeDebugArrows(assets, 2f);
        assertEquals(ColorRGBA.Blue, color((Geometry) arrows.getChild("coordinate axis Z")));
        // The size passed in sets the axis length, so the X arrow's bound reaches x = 2.
        assertEquals(2f, bounds(((Geometry) arrows.getChild("coordinate axis X")).getMesh()).getMax(null).x, 1e-5f);
        Node target = new Node("target");
        DebugShape.attachDebugArrows(assets, target, 1f);
        assertNotNull(target.getChild("Debug Arrows"));

        Spatial marker = DebugShape.makePositionDirectionShape(assets, new Vector3f(4, 0, 0), 0.5f, new Vector3f(0, 2, 0), 3f, ColorRGBA.Cyan);
        assertEquals(new Vector3f(4, 0, 0), marker.getLocalTranslation());
        assertTrue(((Geometry) ((Node) marker).getChild(0)).getMesh() instanceof Arrow);
        // The arrow is the direction (0,2,0) scaled by length 3, so its tip sits at y = 6 rather
        // than 3.
        assertEquals("the direction is not normalized", 6f, bounds(((Geometry) ((Node) marker).getChild(0)).getMesh()).getMax(null).y, 1e-5f);
    }

    @Test
    public void wireframesGridsAndTextAreBuilt() {
        // The grid comes back wrapped in a Node, and its shape is found by the child name
        // "wireframe grid shape".
        Node grid = DebugShape.makeWireframeGrid(assets, 10);
        assertTrue(((Geometry) grid.getChild("wireframe grid shape")).getMesh() instanceof Grid);
        assertEquals(ColorRGBA.LightGray, color((Geometry) grid.getChild(0)));
        Geometry box = DebugShape.makeWireframeBox(assets, 2f);
        // A wire box of size 2 has an x half-extent of 2.
        assertEquals(2f, bounds(box.getMesh()).getXExtent(), 1e-5f);
        assertEquals(ColorRGBA.Yellow, color(box));
        assertTrue(DebugShape.makeWireframeSphere(assets, 1f).getMesh() instanceof WireSphere);

        BitmapText text = DebugShape.makeBillboardText(assets, "hello");
        assertEquals("hello", text.getText());
        assertEquals(BillboardControl.Alignment.Screen, text.getControl(BillboardControl.class).getAlignment());
        Node holder = new Node("holder");
        DebugShape.attachBillboardText(assets, holder, "hi", new Vector3f(0, 3, 0));
        // The text is attached under the holder at the given offset, so its local y is exactly 3.
        assertEquals(3f, holder.getChild("Debug Text").getLocalTranslation().y, 0f);
    }

    @Test
    public void wireframesFollowMeshesAndBounds() {
        Node parent = new Node("parent");
        Geometry crate = DebugShape.makeSolidShape(assets, new Box(1, 2, 3), ColorRGBA.Brown);
        crate.setName("crate");
        parent.attachChild(crate);
        crate.setLocalTranslation(5, 0, 0);
        // When the argument is a Geometry, the wireframe is added as a sibling under the same
        // parent and named after it with " wireframe".
        DebugShape.attachWireframeFromMesh(assets, crate);
        Geometry wire = (Geometry) parent.getChild("crate wireframe");
        assertTrue(wire.getMaterial().getAdditionalRenderState().isWireframe());
        assertFalse("the original keeps its material", crate.getMaterial().getAdditionalRenderState().isWireframe());
        parent.updateLogicalState(0.1f);
        // The crate's translation is only checked after a logical update has run on the parent.
        assertEquals("a sibling copies the transform", new Vector3f(5, 0, 0), wire.getLocalTranslation());

        Node holder = new Node("holder");
        holder.attachChild(DebugShape.makeSolidShape(assets, new Box(1, 2, 3), ColorRGBA.Brown));
        holder.setLocalTranslation(0, 10, 0);
        DebugShape.attachWireframeFromMesh(assets, holder);
        // When the argument is a Node, the wireframe becomes its child, so its local translation
        // stays zero and it inherits the node's (0,10,0) through the parent.
        assertEquals(Vector3f.ZERO, holder.getChild("holder wireframe").getLocalTranslation());

        Node boxed = new Node("boxed");
        boxed.attachChild(new Geometry("b", new Box(1, 2, 3)));
        boxed.setLocalTranslation(5, 0, 0);
        boxed.setLocalScale(2);
        boxed.setLocalRotation(new Quaternion().fromAngles(0, FastMath.HALF_PI, 0));
        // The world bound has to be current before the wireframe is built from it.
        boxed.updateGeometricState();
        DebugShape.attachWireframeFromBoundingVolume(assets, boxed);
        Geometry boundWire = (Geometry) boxed.getChild("Wireframe from " + BoundingBox.class);
        assertTrue(boundWire.getMesh() instanceof WireBox);
        boxed.updateGeometricState();
        BoundingBox drawn = (BoundingBox) boundWire.getWorldBound();
        // Box(1,2,3) scaled by 2 gives half-extents (2,4,6), and the 90° turn about Y swaps x and
        // z to give (6,4,2). The wire is a child of that transformed node, yet its world bound
        // still lands on the node's bound around (5,0,0).
        assertEquals("the wire box is drawn on the bound", 0f, drawn.getCenter().distance(new Vector3f(5, 0, 0)), 1e-4f);
        assertEquals(2f, drawn.getZExtent(), 1e-4f);
        assertEquals(6f, drawn.getXExtent(), 1e-4f);

        Geometry ball = new Geometry("ball", new Box(1, 1, 1));
        ball.setModelBound(new BoundingSphere());
        ball.updateModelBound();
        ball.updateGeometricState();
        // For a Geometry with a sphere bound, the result is a new, unattached Node holding a
        // WireSphere.
        Node wrapped = (Node) DebugShape.makeWireframeFromBoundingVolume(assets, ball);
        assertNull(wrapped.getParent());
        assertTrue(((Geometry) wrapped.getChild(0)).getMesh() instanceof WireSphere);
    }

    @Test
    public void skeletonsAndMaterialWireframesAreToggled() {
        Node noAnimation = new Node("still");
        try {
            // A node with no AnimControl is rejected with IllegalArgumentException.
            DebugShape.attachSkeletonDebugger(assets, noAnimation);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        Node mob = new Node("mob");
        mob.addControl(new AnimControl(new Skeleton(new Bone[]{new Bone("root")})));
        // Once an AnimControl with a skeleton is present, the debugger is attached as a child
        // named "Skeleton Debugger".
        DebugShape.attachSkeletonDebugger(assets, mob);
        assertTrue(mob.getChild("Skeleton Debugger") instanceof SkeletonDebugger);

        Node scene = new Node("scene");
        Geometry a = DebugShape.makeSolidShape(assets, new Box(1, 1, 1), ColorRGBA.Red);
        // b never gets a material, so toggling inner covers a geometry with no material.
        Geometry b = new Geometry("b", new Box(1, 1, 1));
        Geometry shared = new Geometry("shared", new Box(1, 1, 1));
        shared.setMaterial(a.getMaterial());
        Node inner = new Node("inner");
        inner.attachChild(b);
        scene.attachChild(a);
        scene.attachChild(inner);
        DebugShape.toggleMaterialWireframe(inner);
        // a's material starts without wireframe, so one toggle turns it on.
        DebugShape.toggleMaterialWireframe(a);
        assertTrue(a.getMaterial().getAdditionalRenderState().isWireframe());
        scene.attachChild(shared);
        // The scene pass reaches the one material through both a and shared. It flips on, off,
        // then on again, so it ends on.
        DebugShape.toggleMaterialWireframe(scene);
        assertSame(a.getMaterial(), shared.getMaterial());
        assertTrue("a shared material is toggled twice", a.getMaterial().getAdditionalRenderState().isWireframe());
    }
}
