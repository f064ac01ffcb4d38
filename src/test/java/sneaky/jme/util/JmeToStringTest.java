/*
 * Checks that JmeToString turns jME objects into lists of text lines. These include spatials,
 * materials and their definitions, cameras, particle emitters, skeletons, animations, physics
 * collision events, and the input, state, asset and render managers of a running headless
 * application. Assertions look for exact lines or prefixes, so they pin the wording and
 * formatting. The last test goes through JmeInfo, which logs the same descriptions, and checks
 * that a warning level set for its class silences them. An @After hook restores the default log
 * levels and stops any application a test started.
 */
package sneaky.jme.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jme3.animation.AnimControl;
import com.jme3.animation.Animation;
import com.jme3.app.state.AbstractAppState;
import com.jme3.bullet.PhysicsSpace;
import com.jme3.bullet.collision.shapes.SphereCollisionShape;
import com.jme3.bullet.objects.PhysicsRigidBody;
import com.jme3.effect.ParticleEmitter;
import com.jme3.effect.ParticleMesh;
import com.jme3.input.KeyInput;
import com.jme3.input.RawInputListener;
import com.jme3.input.controls.ActionListener;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.input.event.JoyAxisEvent;
import com.jme3.input.event.JoyButtonEvent;
import com.jme3.input.event.KeyInputEvent;
import com.jme3.input.event.MouseButtonEvent;
import com.jme3.input.event.MouseMotionEvent;
import com.jme3.input.event.TouchEvent;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.renderer.Camera;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Box;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import sneaky.Headless;
import sneaky.jme.gameman.ManagedGameApplication;
import sneaky.log.UtLog;
import sneaky.util.PackageMap;

public class JmeToStringTest {

    /**
     * A listener that does nothing; only its simple class name is expected, as the last line of
     * the input manager description.
     */
    static class TouchLogger implements RawInputListener {
        @Override public void beginInput() {}
        @Override public void endInput() {}
        @Override public void onJoyAxisEvent(JoyAxisEvent evt) {}
        @Override public void onJoyButtonEvent(JoyButtonEvent evt) {}
        @Override public void onMouseMotionEvent(MouseMotionEvent evt) {}
        @Override public void onMouseButtonEvent(MouseButtonEvent evt) {}
        @Override public void onKeyEvent(KeyInputEvent evt) {}
        @Override public void onTouchEvent(TouchEvent evt) {}
    }

    /**
     * An empty app state whose simple class name must show up in the state manager description.
     */
    static class Marker extends AbstractAppState {
    }

    private ManagedGameApplication app;

    @After
    public void stop() {
        // One test installs custom log levels, so passing null restores the defaults for the tests
        // that follow.
        UtLog.setLevels(null);
        if (app != null) {
            app.stop();
        }
    }

    /**
     * Builds a red unshaded box at (1.234,2,3) with user data health = 7, giving known values to
     * look for in the output.
     */
    private static Geometry box() {
        Geometry box = new Geometry("box", new Box(1, 1, 1));
        Material material = new Material(Headless.assetManager(), "Common/MatDefs/Misc/Unshaded.j3md");
        material.setColor("Color", ColorRGBA.Red);
        box.setMaterial(material);
        box.setLocalTranslation(1.234f, 2, 3);
        box.setUserData("health", 7);
        return box;
    }

    @Test
    public void sceneObjectsAreDescribedLineByLine() {
        Geometry box = box();
        // Computes the world transform so the World Translation line holds (1.234,2,3) rather than
        // zeros.
        box.updateGeometricState();
        List<String> spatial = JmeToString.spatialInfo(box);
        assertEquals(" Spatial Info: box", spatial.get(0));
        assertTrue(spatial.contains("Mesh Class: class com.jme3.scene.shape.Box"));
        // 1.234 is printed as 1.23, two decimals, while 2 and 3 print as 2.0 and 3.0.
        assertTrue("vectors are rounded", spatial.contains("World Translation: (1.23, 2.0, 3.0)"));
        assertTrue(spatial.contains("health: 7"));

        List<String> material = JmeToString.materialInfo(box.getMaterial());
        assertTrue(material.contains("Material Def Name: Unshaded"));
        assertTrue(material.contains("Vector4 Color : 1.0 0.0 0.0 1.0"));
        // A null material still yields the heading line, followed by " null material".
        assertEquals(List.of(" Analyzing Material", " null material"), JmeToString.materialInfo(null));

        List<String> matDef = JmeToString.matDefInfo(box.getMaterial());
        assertTrue(matDef.contains("MatDef Name: Unshaded (Common/MatDefs/Misc/Unshaded.j3md)"));
        assertTrue(matDef.toString(), matDef.stream().anyMatch(line -> line.contains("Using Shaders: true")));
        assertTrue(JmeToString.matDefInfo(box.getMaterial().getMaterialDef()).contains("Vector4 Color"));
        // The cast picks the Material overload; for null it returns only the " null material"
        // line, with no heading.
        assertEquals(List.of(" null material"), JmeToString.matDefInfo((Material) null));

        Camera camera = new Camera(640, 480);
        camera.setFrustumPerspective(45, 640f / 480f, 1, 1000);
        List<String> cam = JmeToString.camInfo(camera);
        // The last camera line is "Fov Y: " followed by the angle, which should read back as the
        // 45 degrees passed to setFrustumPerspective.
        float fovY = Float.parseFloat(cam.get(cam.size() - 1).substring("Fov Y: ".length()));
        assertEquals(45f, fovY, 1e-3f);

        ParticleEmitter sparks = new ParticleEmitter("sparks", ParticleMesh.Type.Triangle, 20);
        assertTrue(JmeToString.particleEmitterInfo(sparks).contains("Max Num Particles: 20"));

        // The percent sign in the name appears unchanged in the first line.
        Node mob = new Node("mob 5%");
        assertEquals(" Spatial Info: mob 5%", JmeToString.spatialInfo(mob).get(0));
        assertEquals("No Skeleton Control", JmeToString.skeleton(mob).get(1));
        assertEquals("No animation control.", JmeToString.animationInfo(mob).get(1));
        AnimControl animControl = new AnimControl();
        animControl.addAnim(new Animation("walk", 1f));
        animControl.addAnim(new Animation("attack", 2f));
        mob.addControl(animControl);
        List<String> animations = JmeToString.animationInfo(mob);
        // Animations are listed in name order, so attack comes before walk even though walk was
        // added first.
        assertTrue(animations.get(animations.size() - 2).startsWith("attack "));
        assertTrue(animations.get(animations.size() - 1).startsWith("walk "));
    }

    @Test
    public void collisionEventsAreDescribed() {
        PhysicsSpace space = new PhysicsSpace();
        PhysicsRigidBody a = new PhysicsRigidBody(new SphereCollisionShape(1), 1);
        PhysicsRigidBody b = new PhysicsRigidBody(new SphereCollisionShape(1), 1);
        // The two unit spheres sit 1 apart, so they overlap and one step produces contacts.
        b.setPhysicsLocation(new com.jme3.math.Vector3f(1, 0, 0));
        space.add(a);
        space.add(b);
        List<List<String>> described = new ArrayList<>();
        space.addCollisionListener(event -> described.add(JmeToString.physicsCollisionEvent(event)));
        space.update(1 / 60f);
        // The step queues the collisions, and distributeEvents passes them to the listener, which
        // records each one as a description.
        space.distributeEvents();
        assertFalse(described.isEmpty());
        assertTrue(described.get(0).contains("---- Physics ----"));
        assertTrue(described.get(0).stream().anyMatch(line -> line.startsWith("Applied Impulse: ")));
    }

    @Test
    public void theApplicationsPartsAreDescribed() {
        app = Headless.start(new ManagedGameApplication());
        ActionListener jump = (name, isPressed, tpf) -> { };
        // All registration runs through Headless.run on the app, then one frame is advanced before
        // the managers are described.
        Headless.run(app, () -> {
            app.getInputManager().addMapping("Jump", new KeyTrigger(KeyInput.KEY_SPACE));
            app.getInputManager().addListener(jump, "Jump");
            app.getInputManager().addRawInputListener(new TouchLogger());
            app.getStateManager().attach(new Marker());
        });
        Headless.frames(app, 1);

        List<String> input = Headless.call(app, () -> JmeToString.inputManager(app));
        // A mapping line starts with its name and shows the trigger key code in square brackets.
        assertTrue(input.toString(), input.stream().anyMatch(line -> line.startsWith("Jump ") && line.contains("[" + KeyInput.KEY_SPACE + "]")));
        assertEquals("TouchLogger", input.get(input.size() - 1));
        assertTrue(Headless.call(app, () -> JmeToString.stateManager(app)).contains("Marker"));
        // The asset manager and renderer caps are described directly, while the input, state and
        // render managers are read through Headless.call.
        assertTrue(JmeToString.assetManager(app).contains("Class: DesktopAssetManager"));
        assertTrue(Headless.call(app, () -> JmeToString.renderManager(app)).stream().anyMatch(line -> line.startsWith("Frames per Second = ")));
        assertEquals("---- Caps ----", JmeToString.rendererCaps(app).get(1));
    }

    @Test
    public void jmeInfoLogsTheDescriptionsAtInfoLevel() {
        Geometry box = box();
        Node scene = new Node("scene");
        scene.attachChild(box);
        // The JmeInfo calls log at info level, and the test collects what they print as one
        // string.
        String logged = Headless.output(() -> {
            JmeInfo.spatial(box);
            JmeInfo.scene(scene);
            JmeInfo.material(scene);
        });
        // The spatial description's first line becomes a title framed by "====" markers.
        assertTrue(logged, logged.contains("==== " + " Spatial Info: box ===="));
        assertTrue(logged, logged.contains("Class: class com.jme3.scene.Geometry"));
        assertTrue(logged, logged.contains("scene (Node)"));
        // The scene tree draws children with a box-drawing branch and adds the type and material
        // definition name.
        assertTrue(logged, logged.contains(" └─box (Geometry - Unshaded)"));
        assertTrue(logged, logged.contains("box:  spatial information (Opaque)"));

        // A default of info plus warning for JmeInfo alone means its info-level calls print
        // nothing.
        PackageMap<UtLog> levels = new PackageMap<>();
        levels.put("", UtLog.info);
        levels.put("sneaky.jme.util.JmeInfo", UtLog.warning);
        UtLog.setLevels(levels);
        assertEquals("", Headless.output(() -> JmeInfo.spatial(box)));
    }
}
