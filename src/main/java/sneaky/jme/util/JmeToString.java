/*
 * Builds readable diagnostic reports for jMonkeyEngine objects. Each public static method takes
 * one engine object, or the Application to reach its managers, and returns a new LinkedList of
 * lines. The lines hold one fact each, grouped under dashed section headings. Every value goes
 * through the private format helper, which rounds Vector3f arguments before calling String.format.
 * The app state manager and input manager keep their lists in non-public members, so those are
 * read by reflection; when that fails, the error is logged through UtLog and the lines gathered so
 * far are returned. The class keeps no state, so its methods can be called in any order.
 */
package sneaky.jme.util;

import com.jme3.animation.AnimControl;
import com.jme3.animation.Bone;
import com.jme3.animation.Skeleton;
import com.jme3.animation.SkeletonControl;
import com.jme3.app.Application;
import com.jme3.app.state.AppState;
import com.jme3.app.state.AppStateManager;
import com.jme3.asset.AssetManager;
import com.jme3.bullet.collision.PhysicsCollisionEvent;
import com.jme3.effect.ParticleEmitter;
import com.jme3.effect.influencers.ParticleInfluencer;
import com.jme3.input.InputManager;
import com.jme3.input.RawInputListener;
import com.jme3.input.controls.InputListener;
import com.jme3.material.MatParam;
import com.jme3.material.Material;
import com.jme3.material.MaterialDef;
import com.jme3.material.RenderState;
import com.jme3.material.Technique;
import com.jme3.material.TechniqueDef;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.renderer.Caps;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.Renderer;
import com.jme3.renderer.Statistics;
import com.jme3.scene.Geometry;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.Control;
import com.jme3.shader.ShaderGenerator;
import com.jme3.texture.Texture;
import com.jme3.util.SafeArrayList;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import sneaky.log.UtLog;

public class JmeToString {


    /**
     * Works on the varargs array in place: each Vector3f element is replaced by
     * MoreMath.round(vector, 2), so vectors print with the precision that helper gives instead of
     * full float digits. Other argument types pass to String.format unchanged, and the first
     * argument is always used as the format string.
     */
    private static String format(String s, Object... vals){
        // Checks each slot on its own, so a call mixing a vector, a float and a string only
        // changes the vector slot.
        for(int i = 0 ; i < vals.length ;  i++){
            if(vals[i] instanceof Vector3f){
                vals[i] = MoreMath.round( (Vector3f)vals[i], 2);

            }
        }
        return String.format(s, vals);
    }
    /**
     * Reads only getters of the collision event and never changes it. The result is a header line
     * followed by three dashed sections: basic info, the two contact sides A and B, and the
     * physics values. Vector values such as the contact points and normals come out rounded
     * through format.
     */
    public static List<String> physicsCollisionEvent(PhysicsCollisionEvent event) {
        List<String> out = new LinkedList<>();

        // The event is joined into the text before formatting, so this call passes no arguments
        // and the joined text is used as the format string.
        out.add(format("Analyzing Physics Collision Event" + event));
        out.add(format("---- Basic Info ----"));
        out.add(format("Node A: %s", event.getNodeA()));
        out.add(format("Node B: %s", event.getNodeB()));
        out.add(format("Type: %s", event.getType()));
        out.add(format("Distance1: %s", event.getDistance1()));
        out.add(format("LifeTime: %s", event.getLifeTime()));
        out.add(format("getUserPersistentData: %s", event.getUserPersistentData()) );
        out.add(format("---- A and B ----"));
        out.add(format("Local Point A: %s", event.getLocalPointA()));
        out.add(format("Local Point B: %s", event.getLocalPointB()));
        out.add(format("Position World On A: %s", event.getPositionWorldOnA()));
        out.add(format("Posiiton World On B: %s", event.getPositionWorldOnB()));
        out.add(format("Normal World On B: %s", event.getNormalWorldOnB()));
        out.add(format("Index 0: %s", event.getIndex0()));
        out.add(format("Index 1: %s", event.getIndex1()));
        out.add(format("Object A: %s", event.getObjectA()));
        out.add(format("Object B: %s", event.getObjectB()));
        out.add(format("Part Id 0: %s", event.getPartId0()));
        out.add(format("Part Id 1: %s", event.getPartId1()));
        out.add(format("---- Physics ----"));
        out.add(format("Applied Impulse: %s", event.getAppliedImpulse()));
        out.add(format("Applied Impulse Lateral 1: %s", event.getAppliedImpulseLateral1()));
        out.add(format("Applied Impulse Lateral 2: %s", event.getAppliedImpulseLateral2()));
        out.add(format("Combined Friction: %s", event.getCombinedFriction()));
        out.add(format("Lateral Friction Dir 1: %s", event.getLateralFrictionDir1()));
        out.add(format("Lateral Friction Dir 2: %s", event.getLateralFrictionDir2()));
        out.add(format("Lateral Friction Initialized: %s", event.isLateralFrictionInitialized()));
        out.add(format("Combined Restitution: %s", event.getCombinedRestitution()));

        return out;
    }

    /**
     * Lists app states by class simple name under Initializng, States and Terminating headings, in
     * that order. A heading is written only when its array is non-empty, so an idle manager gives
     * just the header line.
     */
    public static List<String> stateManager(Application app) {
        List<String> out = new LinkedList<>();

        out.add(format("Analyzing App State Manager for applicaiton" + app.getClass().getSimpleName()));

        AppStateManager stateManager = app.getStateManager();

        // The state arrays are only reachable through non-public methods.
        try {
            // getDeclaredMethod searches only the runtime class itself. If the manager is a
            // subclass that does not declare these methods, NoSuchMethodException is thrown and
            // caught below.
            Method getInitializing = stateManager.getClass().getDeclaredMethod("getInitializing");
            Method getTerminating = stateManager.getClass().getDeclaredMethod("getTerminating");
            Method getStates = stateManager.getClass().getDeclaredMethod("getStates");

            // setAccessible must come before invoke; without it, invoking the non-public methods
            // throws IllegalAccessException.
            getInitializing.setAccessible(true);
            getTerminating.setAccessible(true);
            getStates.setAccessible(true);

            // All three arrays are fetched before any line is written. If one invocation fails,
            // the returned list holds only the header line, with no half-written section.
            AppState[] initializing = (AppState[]) getInitializing.invoke(stateManager);
            AppState[] terminating = (AppState[]) getTerminating.invoke(stateManager);
            AppState[] states = (AppState[]) getStates.invoke(stateManager);

            if (initializing.length > 0) {
                out.add(format("---- Initializng ----"));
                for (AppState state : initializing) {
                    out.add(state.getClass().getSimpleName());
                }
            }

            if (states.length > 0) {
                out.add(format("---- States ----"));
                for (AppState state : states) {
                    out.add(state.getClass().getSimpleName());
                }
            }

            if (terminating.length > 0) {
                out.add(format("---- Terminating ----"));
                for (AppState state : terminating) {
                    out.add(state.getClass().getSimpleName());
                }
            }

        } catch (SecurityException ex) {
            UtLog.error.log("Exception Thrown.", new AssertionError(ex));
        } catch (IllegalArgumentException ex) {
            UtLog.error.log("Exception Thrown.", new AssertionError(ex));
        } catch (NoSuchMethodException ex) {
            UtLog.error.log("Exception Thrown.", new AssertionError(ex));
        } catch (IllegalAccessException ex) {
            UtLog.error.log("Exception Thrown.", new AssertionError(ex));
        } catch (InvocationTargetException ex) {
            UtLog.error.log("Exception Thrown.", new AssertionError(ex));
        }
        return out;
    }

    /**
     * Gives the input manager's public settings first, then one line per named mapping, then the
     * raw listeners. The two reflective sections have separate try blocks and share the same out
     * list.
     */
    public static List<String> inputManager(Application app) {
        List<String> out = new LinkedList<>();

        out.add(format("Analyzing Input Manager for applicaiton" + app.getClass().getSimpleName()));

        out.add(format("---- Input Manager ----"));
        InputManager input = app.getInputManager();

        out.add(format("Cursor Position: %s", input.getCursorPosition()));
        out.add(format("Simulate Mouse (touch screen only): %s", input.getSimulateMouse()));
        out.add(format("Is Cursor Visible: %s", input.isCursorVisible()));
        // The cast to Object makes String.format treat the joystick array as one %s argument
        // instead of spreading its elements as varargs.
        out.add(format("Joysticks: %s", (Object) input.getJoysticks()));
        out.add(format("Axis Dead Zone: %s", input.getAxisDeadZone()));

        try {
            out.add(format("---- Mappings ----"));

            // The mappings map is a private field of the concrete input manager class. The
            // unchecked cast assumes it is a HashMap keyed by mapping name, so mapping lines come
            // out in hash order, not in the order they were added.
            Field mappingsField = input.getClass().getDeclaredField("mappings");
            mappingsField.setAccessible(true);
            HashMap<String, ?> mappings = (HashMap<String, ?>) mappingsField.get(input);

            for (Map.Entry<String, ?> entry : mappings.entrySet()) {

                // The mapping's type is not accessible here, so it is handled as Object and its
                // triggers and listeners fields are read reflectively from its own class.
                Object mapping = entry.getValue();

                Field triggersField = mapping.getClass().getDeclaredField("triggers");
                Field listenersField = mapping.getClass().getDeclaredField("listeners");

                triggersField.setAccessible(true);
                listenersField.setAccessible(true);

                ArrayList<Integer> triggers = (ArrayList<Integer>) triggersField.get(mapping);
                ArrayList<InputListener> listeners = (ArrayList<InputListener>) listenersField.get(mapping);

                String listenerNames = "";
                // Builds a comma-separated list of listener class names. Each name gets a trailing
                // ", " that is trimmed once after the loop.
                for (InputListener listener : listeners) {
                    if (listener != null) {
                        // getSimpleName returns an empty string for anonymous classes, so their
                        // binary name is used instead and cut after the last dot. For example,
                        // "com.game.Hud$1" becomes "Hud$1".
                        if (!listener.getClass().isAnonymousClass()) {
                            listenerNames += listener.getClass().getSimpleName() + ", ";
                        } else {
                            String name = listener.getClass().getName();
                            int index = name.lastIndexOf(".");
                            name = name.substring(index + 1);
                            listenerNames += name + ", ";
                        }
                    } else {
                        // A null listener still takes a slot in the list, written as " null, "
                        // with a leading space, so the count of entries matches the listener list.
                        listenerNames += " null, ";
                    }
                }
                // Removes the last two characters, the trailing ", ". For example, "Hud$1, Player,
                // " becomes "Hud$1, Player". An empty string is left as it is, because substring
                // would fail on length minus two.
                listenerNames = listenerNames.isEmpty() ? listenerNames : listenerNames.substring(0, listenerNames.length() - 2);

                // Pads the mapping name and listener names to 30 columns each, so trigger lists
                // line up. Longer values push the columns to the right instead of being cut.
                out.add(format("%-30s  =  %-30s  %s", entry.getKey(), listenerNames, triggers));
            }

        } catch (SecurityException ex) {
            UtLog.error.log("Exception Thrown.", new AssertionError(ex));
        } catch (IllegalArgumentException ex) {
            UtLog.error.log("Exception Thrown.", new AssertionError(ex));
        } catch (IllegalAccessException ex) {
            UtLog.error.log("Exception Thrown.", new AssertionError(ex));
        } catch (NoSuchFieldException ex) {
            UtLog.error.log("Exception Thrown.", new AssertionError(ex));
        }

        // This has its own try block, so a failure while reading mappings still lets the raw
        // listeners be listed. They sit in the input manager's private field rawListeners.
        try {
            out.add(format("---- Raw Input Listeners ----"));

            Field rawListenersField = input.getClass().getDeclaredField("rawListeners");
            rawListenersField.setAccessible(true);
            SafeArrayList<RawInputListener> rawListeners = (SafeArrayList<RawInputListener>) rawListenersField.get(input);

            // Prints only each raw listener's simple name. Anonymous raw listeners therefore give
            // an empty line, because the naming fallback used for mappings is not applied here.
            for (RawInputListener ril : rawListeners) {
                out.add(format("%s", ril.getClass().getSimpleName()));
            }

        } catch (SecurityException ex) {
            UtLog.error.log("Exception Thrown.", new AssertionError(ex));
        } catch (IllegalArgumentException ex) {
            UtLog.error.log("Exception Thrown.", new AssertionError(ex));
        } catch (IllegalAccessException ex) {
            UtLog.error.log("Exception Thrown.", new AssertionError(ex));
        } catch (NoSuchFieldException ex) {
            UtLog.error.log("Exception Thrown.", new AssertionError(ex));
        }

        return out;
    }

    /**
     * Reports the asset manager's concrete class, its registered class loaders and the shader
     * generator it returns for the renderer's capabilities.
     */
    public static List<String> assetManager(Application app) {
        List<String> out = new LinkedList<>();

        out.add(format("Analyzing Asset Manager for applicaiton" + app.getClass().getSimpleName()));

        out.add(format("---- Asset Manager ----"));

        AssetManager assets = app.getAssetManager();
        out.add(format("Class: %s", assets.getClass().getSimpleName()));
        List<ClassLoader> classLoaders = assets.getClassLoaders();
        out.add(format("Class Loaders: %s", classLoaders));
        // The generator depends on the renderer caps, so this call needs a renderer already
        // created on the application. A null result is printed as the text "null" rather than
        // being dereferenced.
        ShaderGenerator sg = assets.getShaderGenerator(app.getRenderer().getCaps());
        out.add(format("Shader Generator: %s", sg == null ? "null" : sg.getClass().getSimpleName()));

        return out;

    }

    /**
     * Names the concrete render manager and renderer classes, then prints every renderer statistic
     * and the timer's frame rate.
     */
    public static List<String> renderManager(Application app) {
        List<String> out = new LinkedList<>();

        out.add(format("Analyzing Render Manager for applicaiton" + app.getClass().getSimpleName()));

        out.add(format("---- Render Manager ----"));

        RenderManager rManager = app.getRenderManager();
        out.add(format("Class: %s", rManager.getClass().getSimpleName()));

        out.add(format("---- Renderer ----"));
        Renderer renderer = rManager.getRenderer();
        out.add(format("Class: %s", renderer.getClass().getSimpleName()));


        out.add(format("---- Statistics ----"));
        Statistics st = renderer.getStatistics();

        // Labels and data are parallel arrays. The data array is sized to the label count, so
        // getData fills index i with the value for labels[i].
        String[] labels = st.getLabels();
        int[] data = new int[labels.length];
        st.getData(data);
        // Walks from the last label to the first, so the statistics print in reverse of the order
        // getLabels returns them.
        for (int i = labels.length - 1; i >= 0; i--) {
            out.add(format("%s = %s", labels[i], data[i]));
        }
        out.add(format("Frames per Second = %s", app.getTimer().getFrameRate()));

        return out;
    }

    /**
     * Prints one line per capability. An EnumSet iterates in enum declaration order, so the list
     * follows the order of the Caps constants, not the order they were found.
     */
    public static List<String> rendererCaps(Application app) {
        List<String> out = new LinkedList<>();

        out.add(format("Analyzing Renderer Caps for applicaiton" + app.getClass().getSimpleName()));

        out.add(format("---- Caps ----"));

        EnumSet<Caps> caps = app.getRenderer().getCaps();

        for (Caps cap : caps) {
            out.add(String.valueOf(cap));
        }

        return out;
    }

    /**
     * Covers asset, world transform, local transform, hints, controls and user data for any
     * Spatial. Only a Geometry adds the mesh class line.
     */
    public static List<String> spatialInfo(Spatial spatial) {
        List<String> out = new LinkedList<>();

        out.add(format(" Spatial Info: %s", spatial.getName()));
        out.add(format("---- Asset ----"));
        out.add(format("Class: %s", spatial.getClass()));
        if (spatial instanceof Geometry) {
            Geometry geom = (Geometry) spatial;
            out.add(format("Mesh Class: %s", geom.getMesh().getClass()));
        }
        out.add(format("Asset Key: %s", spatial.getKey()));
        out.add(format("Verticies: %s", spatial.getVertexCount()));
        out.add(format("Triangles: %s", spatial.getTriangleCount()));
        out.add(format("---- World Transform ----"));
        out.add(format("World Translation: %s", spatial.getWorldTranslation()));
        out.add(format("World Rotation: %s", spatial.getWorldRotation()));
        out.add(format("World Scale: %s", spatial.getWorldScale()));
        out.add(format("World Bound: %s", spatial.getWorldBound()));
        out.add(format("---- Local Transform ----"));
        out.add(format("Local Translation: %s", spatial.getLocalTranslation()));
        out.add(format("Local Rotation: %s", spatial.getLocalRotation()));
        out.add(format("Local Scale: %s", spatial.getLocalScale()));
        out.add(format("---- Other ----"));
        // Each hint line shows the resolved value first and the spatial's own local setting in
        // parentheses. The two differ when the local setting defers to the parent.
        out.add(format("Cull Hint: %s (%s)", spatial.getCullHint(), spatial.getLocalCullHint()));
        out.add(format("Shadow Mode: %s (%s)", spatial.getShadowMode(), spatial.getLocalShadowMode()));
        out.add(format("Queue Bucket: %s (%s)", spatial.getQueueBucket(), spatial.getLocalQueueBucket()));
        out.add(format("Batch Hint: %s (%s)", spatial.getBatchHint(), spatial.getLocalBatchHint()));
        // Only the count of lights attached directly to this spatial is given, not the lights
        // themselves.
        out.add(format("Local Light List: %s", spatial.getLocalLightList().size()));
        out.add(format("---- Controls ----"));
        out.add(format("Num Controls: %s", spatial.getNumControls()));

        // Controls are read by index up to getNumControls, so they are listed in the spatial's
        // control order.
        for (int i = 0; i < spatial.getNumControls(); i++) {
            Control control = spatial.getControl(i);
            out.add(format("%s", control.getClass().getSimpleName()));
        }
        out.add(format("---- User Data ----"));
        for (String key : spatial.getUserDataKeys()) {
            out.add(format("%s: %s", key, spatial.getUserData(key)));
        }
        return out;
    }

    /**
     * Reads the texture's name, class, type, shadow compare mode, filters and image through
     * getters only.
     */
    public static List<String> texture(Texture t) {
        List<String> out = new LinkedList<>();

        out.add(format(" Analyzing texture: %s", t));
        out.add(format("---- Texture ----"));
        out.add(format("Name: %s", t.getName()));
        out.add(format("Class: %s", t.getClass()));
        out.add(format("Type: %s", t.getType()));
        out.add(format("Shadow Compare Mode: %s", t.getShadowCompareMode()));
        out.add(format("Min Filter: %s", t.getMinFilter()));
        out.add(format("Mag Filter: %s", t.getMagFilter()));
        out.add(format("Anisotropic Filter: %s", t.getAnisotropicFilter()));
        out.add(format("Image: %s", t.getImage()));

        return out;
    }

    /**
     * Looks for a SkeletonControl on this spatial alone. Without one, a single "No Skeleton
     * Control" line follows the header.
     */
    public static List<String> skeleton(Spatial spatial) {
        List<String> out = new LinkedList<>();

        out.add(format(" Analyzing skeleton: %s", spatial));

        SkeletonControl control = spatial.getControl(SkeletonControl.class);
        if (control == null) {
            out.add("No Skeleton Control");
        } else {
            Skeleton skeleton = control.getSkeleton();
            out.add(format("---- Skeleton ----"));
            out.add(format("Bone Count: %s", skeleton.getBoneCount()));
            for (Bone rootBone : skeleton.getRoots()) {
                // Each root bone's toString is placed after a line break inside the same list
                // entry, so one entry can span several printed lines.
                out.add(format("---- Root Bone: %s ----\n%s", rootBone.getName(), rootBone));
            }
        }
        return out;
    }

    /**
     * Reports only the bone's local position, rotation and scale.
     */
    public static List<String> bone(Bone bone) {
        List<String> out = new LinkedList<>();

        out.add(format(" Analyzing bone: %s", bone));

        out.add(format("---- Local Transform ----"));
        out.add(format("Location: %s", bone.getLocalPosition()));
        out.add(format("Rotation: %s", bone.getLocalRotation()));
        out.add(format("Scale Up: %s", bone.getLocalScale()));

        return out;
    }

    /**
     * Reports location and orientation, the six frustum planes, the viewport size and the derived
     * field of view in degrees.
     */
    public static List<String> camInfo(Camera cam) {
        List<String> out = new LinkedList<>();

        out.add(format(" Analyzing camera: %s", cam));

        out.add(format("---- World Transform ----"));
        out.add(format("Location: %s", cam.getLocation()));
        out.add(format("Rotation: %s", cam.getRotation()));
        out.add(format("Camera Up: %s", cam.getUp()));
        out.add(format("Camera Left: %s", cam.getLeft()));

        out.add(format("---- Frustrum ----"));
        out.add(format("Frustrum Top: %s", cam.getFrustumTop()));
        out.add(format("Frustrum Bottom: %s", cam.getFrustumBottom()));
        out.add(format("Frustrum Left: %s", cam.getFrustumLeft()));
        out.add(format("Frustrum Right: %s", cam.getFrustumRight()));
        out.add(format("Frustrum Near: %s", cam.getFrustumNear()));
        out.add(format("Frustrum Far: %s", cam.getFrustumFar()));

        out.add(format("---- Display ----"));
        out.add(format("Display Width: %s", cam.getWidth()));
        out.add(format("Display Height: %s", cam.getHeight()));
        out.add(format("---- FOV ----"));
        float h = cam.getFrustumTop();
        float w = cam.getFrustumRight();
        float near = cam.getFrustumNear();
        // Dividing by half of DEG_TO_RAD doubles the half-angle and converts it to degrees at
        // once. For example, with top = near * tan(22.5°), atan(0.4142) is 0.3927 rad, and 0.3927
        // / 0.008727 gives 45°. This is the full angle only when the frustum is symmetric, because
        // bottom and left are ignored.
        float fovY = FastMath.atan(h / near) / (FastMath.DEG_TO_RAD / 2);
        float fovX = FastMath.atan(w / near) / (FastMath.DEG_TO_RAD / 2);
        out.add(format("Fov X: %s", fovX));
        out.add(format("Fov Y: %s", fovY));
        return out;
    }

    /**
     * Lists the animations of the AnimControl found on this spatial, one column-aligned row each,
     * with name, length and track count.
     */
    public static List<String> animationInfo(Spatial s) {
        List<String> out = new LinkedList<>();

        out.add(format(" Listing Animation for spatial: %s", s.getName()));

        AnimControl animControl = s.getControl(AnimControl.class);
        // Returns early with one line when there is no AnimControl, so the later getters are never
        // called on null.
        if (animControl == null) {
            out.add(format("No animation control."));
            return out;
        } else {
            if (animControl.getSkeleton() != null) {
                out.add(format("Skeleton bone count: %s", animControl.getSkeleton().getBoneCount()));
            } else {
                out.add(format("Skeleton bone count: %s", "No Skeleton"));
            }
            out.add(format("Num Chanels        : %s", animControl.getNumChannels()));
            out.add(format("%-16s  %-10s  %-8s", "Animation Name", "Duration", "tracks"));
            // Copies the names into a new list before sorting, so the control's own collection is
            // not reordered. The rows come out in alphabetical order.
            List<String> sortedNames = new LinkedList<>(animControl.getAnimationNames());
            Collections.sort(sortedNames);
            for (String aname : sortedNames) {
                // Looks up each animation by name twice, once for its length and once for its
                // tracks. Both lookups use names the control just returned.
                out.add(format("%-16s  %-10s  %-8s", aname, animControl.getAnimationLength(aname), animControl.getAnim(aname).getTracks().length));
            }
        }
        return out;

    }

    /**
     * Gives the emitter's lifetime, motion, influencer, appearance and texture-atlas settings,
     * grouped under dashed headings.
     */
    public static List<String> particleEmitterInfo(ParticleEmitter emit) {
        List<String> out = new LinkedList<>();

        out.add(format(" Analyzing Particle Emitter"));


        out.add(format("---- Particle Life and Death ----"));
        out.add(format("Low/High Life: %s/%s", emit.getLowLife(), emit.getHighLife()));
        out.add(format("Max Num Particles: %s", emit.getMaxNumParticles()));
        out.add(format("Particles Per Sec: %s", emit.getParticlesPerSec()));
        out.add(format("---- Particle Action ----"));
        out.add(format("Gravity: %s", emit.getGravity()));
        out.add(format("Rotation Speed: %s", emit.getRotateSpeed()));
        out.add(format("Face Normal: %s", emit.getFaceNormal()));
        out.add(format("Is Facing Velocity: %s", emit.isFacingVelocity()));
        out.add(format("Is Random Angle: %s", emit.isRandomAngle()));
        out.add(format("Is In World Space: %s", emit.isInWorldSpace()));
        // The emitter's own velocity getters are printed next to the influencer's versions below,
        // so the two can be compared.
        out.add(format("Initial Velocoity (depr): %s", emit.getInitialVelocity()));
        out.add(format("Velocoity Variation (depr): %s", emit.getVelocityVariation()));
        out.add(format("---- Particle Influencer ----"));
        // The influencer is dereferenced without a null check, so the emitter must have one set.
        ParticleInfluencer pi = emit.getParticleInfluencer();
        out.add(format("Class: %s", pi.getClass()));
        out.add(format("Initial Velocity: %s", pi.getInitialVelocity()));
        out.add(format("Velocity Variation: %s", pi.getVelocityVariation() ));
        out.add(format("ToString: %s", pi.toString()));
        out.add(format("---- Particle Appearnce ----"));
        out.add(format("Mesh Type: %s", emit.getMeshType()));
        out.add(format("Emitter Shape: %s", emit.getShape()));
        out.add(format("Start/End Color: %s/%s", emit.getStartColor(), emit.getEndColor()));
        out.add(format("Start/End Size: %s/%s", emit.getStartSize(), emit.getEndSize()));
        out.add(format("---- Particle Texture ----"));
        out.add(format("Images X/Y: %s/%s", emit.getImagesX(), emit.getImagesY()));
        
        return out;
    }

    /**
     * lists all mat params associated with the definition.
     */
    public static List<String> matDefInfo(Material mat) {
        // A null material gives a one-line list instead of an exception. Otherwise the material is
        // passed on, so its set values appear beside the definition's parameters.
        if (mat == null) {
            List<String> o = new LinkedList<>();
            o.add(" null material");
            return o;
        }
        return matDefInfo(mat.getMaterialDef(), mat);
    }

    /**
     * Lists all mat params found in the mat def
     */
    public static List<String> matDefInfo(MaterialDef matDef) {
        // With no material to read values from, only each parameter's type and name can be listed.
        if (matDef == null) {
            List<String> o = new LinkedList<>();
            o.add(" null material def");
            return o;
        }
        return matDefInfo(matDef, null);
    }

    /**
     * Shared by both public overloads. A non-null mat switches parameter lines from declarations
     * to the material's actual values and adds the active technique's hash.
     */
    private static List<String> matDefInfo(MaterialDef matDef, Material mat) {
        if (matDef == null) {
            List<String> o = new LinkedList<>();
            o.add(" null material def");
            return o;
        }
        List<String> out = new LinkedList<>();

        out.add(format(" Analyzing Material Definition"));

        out.add(format("MatDef Name: %s (%s)", matDef.getName(), matDef.getAssetName()));


        out.add(format("---- Material Parameters ----"));
        for (MatParam param : matDef.getMaterialParams()) {
            if (mat == null) {
                out.add(format("%s %s", param.getVarType(), param.getName()));
            } else {
                // Parameters are matched by name. A parameter declared in the definition but not
                // set on the material falls back to its type and name.
                MatParam mparam = mat.getParam(param.getName());
                if (mparam != null) {
                    try {
                        // MatParam's string form can throw UnsupportedOperationException for some
                        // value types. In that case the exception message takes that parameter's
                        // place and the loop goes on.
                        out.add(format("%s", mparam));
                    } catch (UnsupportedOperationException e) {
                        out.add(format("%s", e.getMessage()));
                    }
                } else {
                    out.add(format("%s %s", param.getVarType(), param.getName()));

                }
            }
        }

        out.add(format("---- Default Techniques ----"));
        // Only techniques registered under the default technique name are listed.
        for (TechniqueDef tecDef : matDef.getTechniqueDefs(TechniqueDef.DEFAULT_TECHNIQUE_NAME)) {
            // The hash codes are printed so the active technique below can be matched by hash
            // against one of these defaults. Every technique uses shaders.
            out.add(format("Required Caps: %s, Using Shaders: %s, Light Mode: %s, Hash: %s", tecDef.getRequiredCaps(), true, tecDef.getLightMode(), tecDef.hashCode()));
        }
        if (mat != null) {
            out.add(format("---- Active Technique ----"));
            Technique tec = mat.getActiveTechnique();
            if (tec == null) {
                out.add("null");
            } else {
                // Prints the hash of the technique definition, not of the Technique itself, so it
                // can be matched against the default-technique hashes above.
                out.add(format("hash: %s", tec.getDef().hashCode()));
            }
        }
        return out;
    }

    /**
     * Unlike matDefInfo, this prints every parameter actually set on the material, then its flags
     * and additional render state. A null material stops after the header with one extra line.
     */
    public static List<String> materialInfo(Material material) {
        List<String> out = new LinkedList<>();

        out.add(format(" Analyzing Material"));
        if (material == null) {
            out.add(" null material");
            return out;
        }
        MaterialDef matDef = material.getMaterialDef();

        out.add(format("---- Material Definition ----"));
        if (matDef == null) {
            // A missing definition is printed through %s as null instead of reading its name.
            out.add(format("Material Def: %s", matDef));
        } else {
            out.add(format("Material Def Name: %s", matDef.getName()));
            out.add(format("Material Def Asset Name: %s", matDef.getAssetName()));
        }

        out.add(format("---- Material Parameters ----"));
        Collection<MatParam> cmp = material.getParams();
        if (cmp == null) {
            out.add("null");
        } else {
            for (MatParam mp : cmp) {
                try {
                    // String.valueOf calls the parameter's toString, which can throw
                    // UnsupportedOperationException. The catch writes the parameter name with the
                    // message, so one bad value does not end the listing.
                    out.add(String.valueOf(mp));
                } catch (UnsupportedOperationException e) {
                    out.add(String.format("%s: %s", mp.getName(), e.getMessage()));
                }
            }
        }

        out.add(format("---- Material Information ----"));

        out.add(format("Material Asset Name: %s", material.getAssetName()));
        out.add(format("Material Key: %s", material.getKey()));
        // These lines join the value into the text before formatting, so the joined string itself
        // becomes the format string.
        out.add(format("Is Transparent: " + material.isTransparent()));
        out.add(format("Is Receive Shadows: " + material.isReceivesShadows()));
        out.add(format("Sort ID: " + material.getSortId()));

        RenderState st = material.getAdditionalRenderState();

        out.add(format("---- Additional Render State ----"));
        out.add(format("Face Cull Mode: " + st.getFaceCullMode()));
        out.add(format("Blend Mode: " + st.getBlendMode()));
        // The alpha falloff is printed whether alpha testing is on or off; only the Yes or No
        // prefix changes.
        out.add(format("Alpha Test: " + (st.isAlphaTest() ? "Yes - " + st.getAlphaFallOff() : "No - " + st.getAlphaFallOff())));
        out.add(format("Apply Wireframe: " + st.isApplyWireFrame()));
        // Removes the first line break of the render state's own text and joins the rest with ",
        // ", so the whole state fits in one list entry.
        out.add(format(st.toString().replaceFirst("\\n", "").replaceAll("\\n", ", ")));

        out.add(format(" End Analyzing Material"));
        return out;
    }
}
