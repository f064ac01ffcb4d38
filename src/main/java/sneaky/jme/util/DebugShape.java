/*
 * Static factories for debug visuals, each built with the Unshaded material as a geometry, a node
 * or a billboard text label. Each one either returns the result or attaches it to a given node.
 * Most mesh helpers go through makeShape(), which draws whatever mesh it receives as wireframe.
 * Two bounding-volume helpers turn a spatial's world bound into a wire box or a wire sphere.
 * toggleMaterialWireframe() walks a scene graph and flips wireframe on each geometry's material.
 */
package sneaky.jme.util;

import com.jme3.animation.AnimControl;
import com.jme3.asset.AssetManager;
import com.jme3.bounding.BoundingBox;
import com.jme3.bounding.BoundingSphere;
import com.jme3.bounding.BoundingVolume;
import com.jme3.font.BitmapText;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Ray;
import com.jme3.math.Transform;
import com.jme3.math.Vector3f;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.AbstractControl;
import com.jme3.scene.control.BillboardControl;
import com.jme3.scene.debug.Arrow;
import com.jme3.scene.debug.Grid;
import com.jme3.scene.debug.SkeletonDebugger;
import com.jme3.scene.debug.WireBox;
import com.jme3.scene.debug.WireSphere;
import com.jme3.scene.shape.Line;
import com.jme3.scene.shape.Sphere;

public class DebugShape {

    /**
     * Private, so the class is used only through its static methods.
     */
    private DebugShape() {
    }

    /**
     * Opaque single-color geometry; with Unshaded, lights do not change its color.
     */
    public static Geometry makeSolidShape(AssetManager assetManager, Mesh shape, ColorRGBA color) {
        final Geometry g = new Geometry("shape", shape);
        final Material mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        mat.setColor("Color", color);
        g.setMaterial(mat);
        return g;
    }

    /**
     * A shape with translucuency for debugging.
     *
     * @param assetManager required to load the material
     */
    public static Geometry makeTranslucuentShape(AssetManager assetManager, Mesh shape, ColorRGBA color) {
        // Alpha blending plus the Translucent bucket let the color's alpha control how see-through
        // the shape is.
        final Geometry g = new Geometry("shape", shape);
        final Material mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        mat.setColor("Color", color);
        mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
        g.setMaterial(mat);
        g.setQueueBucket(RenderQueue.Bucket.Translucent);
        return g;
    }

    /**
     * A wireframe shape. eg a Sphere, Cube, etc.
     *
     * @param assetManager required to load the material
     */
    public static Geometry makeShape(AssetManager assetManager, Mesh shape, ColorRGBA color) {
        // Every mesh passed here is drawn as lines only, and the line, arrow, grid and wire-shape
        // helpers below all reuse it.
        final Geometry g = new Geometry("shape", shape);
        final Material mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        mat.getAdditionalRenderState().setWireframe(true);
        mat.setColor("Color", color);
        g.setMaterial(mat);
        return g;
    }

    /**
     * Defaults to red at width 1.
     */
    public static Node makeLine(AssetManager assetManager, final Vector3f start, final Vector3f end) {
        return makeLine(assetManager, start, end, ColorRGBA.Red);
    }

    public static Node makeLine(AssetManager assetManager, final Vector3f start, final Vector3f end, ColorRGBA color) {
        return makeLine(assetManager, start, end, color, 1.0f);
    }

    public static Node makeLine(AssetManager assetManager, final Vector3f start, final Vector3f end, ColorRGBA color, float lineWidth) {
        // Wraps the line geometry in a node, unlike the Ray overloads, which return the bare
        // geometry.
        Node node = new Node("Debug Line");
        final Line line = new Line(start, end);
        line.setLineWidth(lineWidth);
        final Geometry geom = makeShape(assetManager, line, color);
        geom.setName("debug line");
        node.attachChild(geom);
        return node;
    }

    public static Spatial makeLine(AssetManager assetManager, final Ray ray, ColorRGBA color) {
        return makeLine(assetManager, ray, color, 1f);
    }

    public static Spatial makeLine(AssetManager assetManager, final Ray ray, ColorRGBA color, float lineWidth) {
        // An infinite limit is drawn 1000 units long; otherwise the limit is the length.
        // normalize() returns a new vector, so the later local operations leave the ray untouched.
        // Origin (1,0,0), direction (0,2,0) and limit 5 give a line from (1,0,0) to (1,5,0).
        Vector3f dir = ray.getDirection().normalize().multLocal(Float.isInfinite(ray.getLimit()) ? 1000f : ray.getLimit());
        Line line = new Line(ray.getOrigin(), dir.addLocal(ray.getOrigin()));
        line.setLineWidth(lineWidth);
        return makeShape(assetManager, line, color);
    }

    /**
     * Uses arrows of length 1.
     */
    public static Node makeDebugArrows(AssetManager assetManager) {
        return makeDebugArrows(assetManager, 1.0f);
    }

    /**
     * Makes three arrows representing the coordinate axes (XYZ) and returns the
     * created node.
     *
     * @param assetManager for loading material
     */
    public static Node makeDebugArrows(AssetManager assetManager, float length) {
        Node node = new Node("Debug Arrows");
        // Children created here keep their default shadow mode and so follow the node's
        // cast-and-receive setting.
        node.setShadowMode(RenderQueue.ShadowMode.CastAndReceive);

        // Each arrow runs from the origin to length along its unit axis, colored red, green and
        // blue for X, Y and Z.
        Arrow arrow = new Arrow(Vector3f.UNIT_X.mult(length));
        arrow.setLineWidth(2.5f);
        Geometry geom = makeShape(assetManager, arrow, ColorRGBA.Red);
        geom.setName("coordinate axis X");
        geom.setLocalTranslation(0, 0, 0);
        node.attachChild(geom);

        arrow = new Arrow(Vector3f.UNIT_Y.mult(length));
        arrow.setLineWidth(2.5f);
        geom = makeShape(assetManager, arrow, ColorRGBA.Green);
        geom.setName("coordinate axis Y");
        geom.setLocalTranslation(0, 0, 0);
        node.attachChild(geom);

        arrow = new Arrow(Vector3f.UNIT_Z.mult(length));
        arrow.setLineWidth(2.5f);
        geom = makeShape(assetManager, arrow, ColorRGBA.Blue);
        geom.setName("coordinate axis Z");
        geom.setLocalTranslation(0, 0, 0);
        node.attachChild(geom);

        return node;
    }

    /**
     * A sphere at the position with an arrow along the direction.
     *
     * @param assetManager for loading material
     */
    public static Spatial makePositionDirectionShape(AssetManager assetManager, Vector3f position, float radius, Vector3f direction, float length, ColorRGBA color) {
        final Node node = new Node("Debug Arrows");
        node.setShadowMode(RenderQueue.ShadowMode.CastAndReceive);
        // The arrow's length is the magnitude of direction times length, so a unit direction gives
        // exactly length.
        Arrow arrow = new Arrow(direction.mult(length));
        arrow.setLineWidth(2.0f);
        Geometry arrowGeom = makeShape(assetManager, arrow, color);
        node.attachChild(arrowGeom);

        // The sphere uses 10 z and 10 radial samples. Both the arrow and the sphere start at the
        // node origin, which is moved to position below.
        final Geometry sphereGeom = makeShape(assetManager, new Sphere(10, 10, radius), color);
        node.attachChild(sphereGeom);

        node.setLocalTranslation(position);

        return node;
    }

    /**
     * Defaults to light gray.
     */
    public static Node makeWireframeGrid(AssetManager assetManager, int size) {
        return makeWireframeGrid(assetManager, size, ColorRGBA.LightGray);
    }

    public static Node makeWireframeGrid(AssetManager assetManager, int size, ColorRGBA color) {
        Node node = new Node("Wireframe Grid");
        // Draws size lines each way, 0.2 apart, so size 11 spans 2 units. center() then moves the
        // grid so it sits centered on the node's origin.
        Grid grid = new Grid(size, size, 0.2f);
        Geometry geom = makeShape(assetManager, grid, color);
        geom.setName("wireframe grid shape");
        geom.center();
        node.attachChild(geom);
        return node;
    }

    /**
     * Defaults to yellow.
     */
    public static Geometry makeWireframeBox(AssetManager assetManager, float size) {
        return makeWireframeBox(assetManager, size, ColorRGBA.Yellow);
    }

    /**
     * Creates a Geometry containing a WireBox mesh. The geometry is translated
     * to 0,0,0.
     *
     * @param assetManager for loading material
     */
    public static Geometry makeWireframeBox(AssetManager assetManager, float size, ColorRGBA color) {
        // WireBox takes half-extents, so size 1 gives a box 2 units across.
        WireBox wireBox = new WireBox(size, size, size);
        Geometry geom = makeShape(assetManager, wireBox, color);
        geom.setName("Wireframe Box");
        geom.setLocalTranslation(0, 0, 0);
        return geom;
    }

    /**
     * Defaults to yellow.
     */
    public static Geometry makeWireframeSphere(AssetManager assetManager, float size) {
        return makeWireframeSphere(assetManager, size, ColorRGBA.Yellow);
    }

    public static Geometry makeWireframeSphere(AssetManager assetManager, float size, ColorRGBA color) {
        WireSphere wireSphere = new WireSphere(size);
        // Marks the vertex data static, because this sphere is not reshaped after creation.
        wireSphere.setStatic();
        Geometry geom = makeShape(assetManager, wireSphere, color);
        geom.setName("wireframe sphere geom");
        return geom;
    }

    public static BitmapText makeBillboardText(AssetManager assetManager, String text) {
        // Loads the default font on each call. The screen-aligned BillboardControl keeps the text
        // facing the screen as the camera moves.
        BitmapText label = new BitmapText(assetManager.loadFont("Interface/Fonts/Default.fnt"));
        label.setName("Debug Text");
        label.setText(text);
        label.setColor(ColorRGBA.Yellow);
        BillboardControl control = new BillboardControl();
        control.setAlignment(BillboardControl.Alignment.Screen);
        label.addControl(control);
        return label;
    }

    /**
     * The arrows sit at the node's origin and turn with it, so they show the node's local axes.
     */
    public static void attachDebugArrows(AssetManager assetManager, Node node, float length) {
        node.attachChild(makeDebugArrows(assetManager, length));
    }

    /**
     * Defaults to blue.
     */
    public static void attachWireframeFromMesh(AssetManager assetManager, Spatial spatial) {
        attachWireframeFromMesh(assetManager, spatial, ColorRGBA.Blue);
    }

    public static void attachWireframeFromMesh(AssetManager assetManager, Spatial spatial, ColorRGBA color) {
        final Material wiremat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        wiremat.setColor("Color", color);
        // Face culling is off so back faces also show in the wireframe.
        wiremat.getAdditionalRenderState().setFaceCullMode(RenderState.FaceCullMode.Off);
        wiremat.getAdditionalRenderState().setWireframe(true);
        // The clone gets the wire material and an identity transform. Under a Node spatial it then
        // sits on the original; as a sibling, the control below gives it the original's transform
        // each update.
        final Spatial clone = spatial.clone();
        clone.setName(clone.getName() + " wireframe");
        clone.setMaterial(wiremat);
        clone.setLocalTransform(Transform.IDENTITY);
        // Never frustum-culled, so it is drawn even when its bounds fall outside the view.
        clone.setCullHint(Spatial.CullHint.Never);
        if (spatial instanceof Node) {
            Node node = (Node) spatial;
            node.attachChild(clone);
        } else {
            // A non-Node spatial cannot hold children, so the clone goes on its parent; the
            // spatial must already be attached to one.
            spatial.getParent().attachChild(clone);
            //the clone is a sibling, so it follows the original spatial's transform
            // (inside the control, AbstractControl's own field spatial hides the parameter)
            final Spatial original = spatial;
            clone.addControl(new AbstractControl() {
                @Override
                protected void controlUpdate(float tpf) {
                    // Copying the local transform is enough because the clone and the original
                    // share a parent.
                    clone.setLocalTransform(original.getLocalTransform());
                }

                @Override
                protected void controlRender(RenderManager rm, ViewPort vp) {
                }
            });
        }
    }

    /**
     * Creates a wireframe using the node's bounding volume. The wireframe is
     * attached to the node. Only creates BoundingBox and BoundingSphere
     * wireframe shapes (the default volumes).
     *
     * @param assetManager to load the material for the wireframe
     * @param node the node
     */
    public static void attachWireframeFromBoundingVolume(AssetManager assetManager, Node node) {
        // Defaults to blue.
        attachWireframeFromBoundingVolume(assetManager, node, ColorRGBA.Blue);
    }

    public static void attachWireframeFromBoundingVolume(AssetManager assetManager, Node node, ColorRGBA color) {
        // The world bound covers the node and all its children.
        final BoundingVolume bv = node.getWorldBound();
        final Mesh mesh;
        if (bv instanceof BoundingBox) {
            BoundingBox bb = (BoundingBox) bv;
            WireBox wireBox = new WireBox();
            // The bound's half-extents become the wire box's extents, so the box matches the bound
            // in size.
            wireBox.updatePositions(bb.getXExtent(), bb.getYExtent(), bb.getZExtent());
            mesh = wireBox;
        } else if (bv instanceof BoundingSphere) {
            BoundingSphere bs = (BoundingSphere) bv;
            WireSphere wireSphere = new WireSphere();
            wireSphere.fromBoundingSphere(bs);
            mesh = wireSphere;
        } else {
            // Only box and sphere bounds are handled; any other kind throws.
            throw new IllegalStateException("The BoundingVolume of the node was not a BoundingBox or BoundingSphere.. it was a: " + bv.getClass());
        }

        final Geometry geom = makeShape(assetManager, mesh, color);
        geom.setName("Wireframe from " + bv.getClass());
        // undoes the node's world transform, so the world bound is drawn where it lies
        geom.setLocalTransform(new Transform(bv.getCenter()).combineWithParent(node.getWorldTransform().invert()));

        // Being a child, the shape follows later moves of the node but keeps the size of the bound
        // taken at this call.
        node.attachChild(geom);
    }

    /**
     * Like
     * {@link #attachWireframeFromBoundingVolume(com.jme3.asset.AssetManager, com.jme3.scene.Node)}
     * but returns a new Node that holds the wireframe.
     */
    public static Spatial makeWireframeFromBoundingVolume(AssetManager assetManager, Spatial spatial) {
        // Defaults to blue.
        return makeWireframeFromBoundingVolume(assetManager, spatial, ColorRGBA.Blue);
    }

    public static Spatial makeWireframeFromBoundingVolume(AssetManager assetManager, Spatial spatial, ColorRGBA color) {
        // Builds the mesh the same way as the attach version. Here, though, the geometry is placed
        // at the world-bound center inside a new, unattached node. It therefore lines up only when
        // that node goes under a parent whose world transform is identity.
        final BoundingVolume bv = spatial.getWorldBound();
        final Mesh mesh;
        if (bv instanceof BoundingBox) {
            BoundingBox bb = (BoundingBox) bv;
            WireBox wireBox = new WireBox();
            wireBox.updatePositions(bb.getXExtent(), bb.getYExtent(), bb.getZExtent());
            mesh = wireBox;
        } else if (bv instanceof BoundingSphere) {
            BoundingSphere bs = (BoundingSphere) bv;
            WireSphere wireSphere = new WireSphere();
            wireSphere.fromBoundingSphere(bs);
            mesh = wireSphere;
        } else {
            throw new IllegalStateException("The BoundingVolume of the node was not a BoundingBox or BoundingSphere.. it was a: " + bv.getClass());
        }

        final Geometry geom = makeShape(assetManager, mesh, color);
        geom.setLocalTranslation(bv.getCenter());

        Node n = new Node("Wireframe from " + bv.getClass());
        n.attachChild(geom);

        return n;
    }

    /**
     * Load and attach a SkeletonDebugger to the node (nodes only).
     */
    public static void attachSkeletonDebugger(AssetManager assetManager, Node node) {
        // The skeleton comes from the node's AnimControl; without one, the call throws before
        // anything is attached.
        final AnimControl control = node.getControl(AnimControl.class);
        if (control == null) {
            throw new IllegalArgumentException("node must have an AnimControl.");
        }
        SkeletonDebugger skeletonDebug = new SkeletonDebugger("Skeleton Debugger", control.getSkeleton());
        Material mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        mat.setColor("Color", ColorRGBA.Green);
        skeletonDebug.setMaterial(mat);
        node.attachChild(skeletonDebug);
    }

    /**
     * Recurses through the children, flipping each geometry's wireframe flag. Any spatial that is
     * not a Geometry is cast to Node. A material shared by two geometries is flipped twice and
     * ends where it began.
     */
    public static void toggleMaterialWireframe(Spatial spatial) {

        if (spatial instanceof Geometry) {
            Geometry geom = (Geometry) spatial;
            final Material m = geom.getMaterial();
            if (m != null) {
                // A geometry with no material is skipped.
                m.getAdditionalRenderState().setWireframe(!m.getAdditionalRenderState().isWireframe());
            }
        } else {
            Node node = (Node) spatial;
            for (Spatial child : node.getChildren()) {
                toggleMaterialWireframe(child);
            }
        }
    }

    /**
     * The offset is relative to the node, so the label moves with it.
     */
    public static void attachBillboardText(AssetManager assetManager, Node node, String text, Vector3f offset) {
        BitmapText label = makeBillboardText(assetManager, text);
        label.setLocalTranslation(offset);
        node.attachChild(label);
    }

}
