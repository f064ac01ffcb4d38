/*
 * Logs readable descriptions of jME3 objects through the info logger. Each public method first
 * checks that info logging is on for the calling method and does nothing otherwise. It then takes
 * a list of lines from the matching JmeToString method and logs the first as a title and the rest
 * beneath it. material(Spatial) walks a scene graph down to its geometries and logs each one's
 * material, and particleEmitter logs the emitter's material after its own lines. scene(Spatial)
 * prints the scene graph as an indented tree between an opening and a closing title, using a
 * private recursive overload that tracks depth.
 */
package sneaky.jme.util;

import com.jme3.animation.Bone;
import com.jme3.audio.AudioNode;
import com.jme3.bullet.collision.PhysicsCollisionEvent;
import com.jme3.effect.ParticleEmitter;
import com.jme3.material.Material;
import com.jme3.material.MaterialDef;
import com.jme3.renderer.Camera;
import com.jme3.scene.CameraNode;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.texture.Texture;

import java.util.List;

import sneaky.log.UtLog;

/** Helps get non-intuitive <b>j</b>ME3 objects into more
 * human readable form so they can be logged.
 */
public class JmeInfo {

    /**
     * The private constructor keeps the class from being instantiated, since every member is
     * static.
     */
    private JmeInfo() {
    }

    /**
     * Logs the event's description, with its first line as the title.
     */
    public static void physicsCollisionEvent(PhysicsCollisionEvent event) {
        if (UtLog.info.isLoggedByCallingMethod()) {
            // The flag is cleared after the first line, so only that line is a title and later
            // lines are logged plainly; an empty list logs nothing.
            boolean title = true;
            List<String> info = JmeToString.physicsCollisionEvent(event);
            for (String line : info) {
                if (title) {
                    UtLog.info.title(line);
                    title = false;
                    continue;
                }
                UtLog.info.log(line);
            }
        }
    }

    public static void texture(Texture t) {
        if (UtLog.info.isLoggedByCallingMethod()) {
            boolean title = true;
            List<String> info = JmeToString.texture(t);
            for (String line : info) {
                if (title) {
                    UtLog.info.title(line);
                    title = false;
                    continue;
                }
                UtLog.info.log(line);
            }
        }
    }

    public static void skeleton(Spatial spatial) {
        if (UtLog.info.isLoggedByCallingMethod()) {
            boolean title = true;
            List<String> info = JmeToString.skeleton(spatial);
            for (String line : info) {
                if (title) {
                    UtLog.info.title(line);
                    title = false;
                    continue;
                }
                UtLog.info.log(line);
            }
        }
    }

    public static void bone(Bone bone) {
        if (UtLog.info.isLoggedByCallingMethod()) {
            boolean title = true;
            List<String> info = JmeToString.bone(bone);
            for (String line : info) {
                if (title) {
                    UtLog.info.title(line);
                    title = false;
                    continue;
                }
                UtLog.info.log(line);
            }
        }
    }

    public static void camera(Camera cam) {
        if (UtLog.info.isLoggedByCallingMethod()) {
            boolean title = true;
            List<String> info = JmeToString.camInfo(cam);
            for (String line : info) {
                if (title) {
                    UtLog.info.title(line);
                    title = false;
                    continue;
                }
                UtLog.info.log(line);
            }
        }
    }

    /**
     * Logs the animation description of the spatial, with the same title-then-lines pattern as the
     * other methods.
     */
    public static void animation(Spatial s) {
        if (UtLog.info.isLoggedByCallingMethod()) {
            boolean title = true;
            List<String> info = JmeToString.animationInfo(s);
            for (String line : info) {
                if (title) {
                    UtLog.info.title(line);
                    title = false;
                    continue;
                }
                UtLog.info.log(line);
            }
        }
    }

    public static void particleEmitter(ParticleEmitter emit) {
        if (UtLog.info.isLoggedByCallingMethod()) {
            boolean title = true;
            List<String> info = JmeToString.particleEmitterInfo(emit);
            for (String line : info) {
                if (title) {
                    UtLog.info.title(line);
                    title = false;
                    continue;
                }
                UtLog.info.log(line);
            }
            // The emitter's material is logged after the emitter lines. material(Material) repeats
            // the logging check on its own before doing so.
            material(emit.getMaterial());
        }
    }

    /**
     * This overload passes the Material itself to JmeToString.matDefInfo; the overload below
     * passes a MaterialDef.
     */
    public static void materialDefinition(Material mat) {
        if (UtLog.info.isLoggedByCallingMethod()) {
            boolean title = true;
            List<String> info = JmeToString.matDefInfo(mat);
            for (String line : info) {
                if (title) {
                    UtLog.info.title(line);
                    title = false;
                    continue;
                }
                UtLog.info.log(line);
            }
        }
    }

    public static void materialDefinition(MaterialDef matDef) {
        if (UtLog.info.isLoggedByCallingMethod()) {
            boolean title = true;
            List<String> info = JmeToString.matDefInfo(matDef);
            for (String line : info) {
                if (title) {
                    UtLog.info.title(line);
                    title = false;
                    continue;
                }
                UtLog.info.log(line);
            }
        }
    }

    /**
     * Recursion ends at geometries: a Geometry logs a title and then its material, a Node logs a
     * title and then recurses into each child, and any other spatial only logs that it has no
     * material.
     */
    public static void material(Spatial spatial) {
        if (UtLog.info.isLoggedByCallingMethod()) {

            if (spatial instanceof Geometry) {
                Geometry geom = (Geometry) spatial;
                // The title shows the spatial's name and its render queue bucket, and comes before
                // the material lines it introduces.
                UtLog.info.title("%s:  spatial information (%s)",
                        spatial.getName(), spatial.getQueueBucket());
                material(geom.getMaterial());
            } else if (spatial instanceof Node) {
                UtLog.info.title("%s:  node information (%s)",
                        spatial.getName(), spatial.getQueueBucket());
                Node node = (Node) spatial;
                // Each child goes back through material(Spatial), so nested nodes are searched to
                // any depth.
                for (Spatial s : node.getChildren()) {
                    material(s);
                }
            } else {
                UtLog.info.title(spatial.getName() + ": has no material to analyze.");
            }
        }
    }

    public static void material(Material material) {
        if (UtLog.info.isLoggedByCallingMethod()) {
            boolean title = true;

            List<String> info = JmeToString.materialInfo(material);
            for (String line : info) {
                if (title) {
                    UtLog.info.title(line);
                    title = false;
                    continue;
                }
                UtLog.info.log(line);
            }
        }
    }

    public static void spatial(Spatial spatial) {
        if (UtLog.info.isLoggedByCallingMethod()) {
            boolean title = true;

            List<String> info = JmeToString.spatialInfo(spatial);
            for (String line : info) {
                if (title) {
                    UtLog.info.title(line);
                    title = false;
                    continue;
                }
                UtLog.info.log(line);
            }
        }
    }

    /**
     * The opening and closing titles bracket the whole tree, and the walk starts at level 0 so the
     * root line has no indent.
     */
    public static void scene(Spatial scene) {
        if (UtLog.info.isLoggedByCallingMethod()) {
            UtLog.info.title("Analyzing Spatial");
            scene(scene, 0);
            UtLog.info.title("End Analyzing Spatial");
        }
    }

    /**
     * Writes one line per spatial and then recurses, so the output is a depth-first, pre-order
     * listing.
     */
    private static void scene(Spatial scene, int level) {
        String spacing = "";
        // Each level adds three characters, and only the last one draws the branch. At level 2,
        // for example, i=0 adds three spaces and i=1 adds " └─", giving "    └─".
        for (int i = 0; i < level; i++) {
            if (i == level - 1) {
                spacing += " └─";
            } else {
                spacing += "   ";
            }
        }
        if (scene instanceof Geometry) {
            Geometry geom = (Geometry) scene;
            // A geometry line shows the name, the concrete class's simple name and the name of its
            // material definition.
            UtLog.info.log("%s%s (%s - %s)", spacing, geom.getName(),
                    geom.getClass().getSimpleName(), geom.getMaterial().getMaterialDef().getName());
        } else {
            // Any spatial that is not a Geometry is cast to Node before the subtype checks, so the
            // child loop below runs for audio and camera nodes too.
            Node node = (Node) scene;
            if (scene instanceof AudioNode) {
                AudioNode audioNode = (AudioNode) scene;
                // The first "[" in the audio node's toString becomes " - " and every "]" is
                // removed, so a string like "A[b]" is logged as "A - b".
                UtLog.info.log("%s%s (%s)", spacing, audioNode.getName(),
                        audioNode.toString().replaceFirst("\\[", " - ").replace("]", ""));
            } else if (scene instanceof CameraNode) {
                CameraNode cameraNode = (CameraNode) scene;
                UtLog.info.log("%s%s", spacing, cameraNode);
            } else {
                UtLog.info.log("%s%s", spacing, node);
            }
            // Children are logged at level + 1, so each one is indented one step more than its
            // parent.
            for (Spatial s : node.getChildren()) {
                scene(s, level + 1);
            }
        }
    }
}
