package sneaky.jme.appstate;

import com.jme3.app.Application;
import com.jme3.app.state.AbstractAppState;
import com.jme3.app.state.AppStateManager;
import com.jme3.renderer.Camera;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Spatial;
import com.jme3.texture.FrameBuffer;
import com.jme3.texture.Image;
import com.jme3.texture.Texture;
import com.jme3.texture.Texture2D;

import java.util.ArrayDeque;

import sneaky.jme.util.UtPlatform;

/**
 * Creates offscreen views of scene(s) that can be used as a texture. This is useful for making portals in games (draw
 * another viewport, or branch of the scene graph, into a texture and apply the texture to a folatingQuad).
 *
 * There are two equivalent methods to add a new offscreen view
 * <ul>
 *   <li>{@link #addViewport(java.lang.String, com.jme3.renderer.Camera, com.jme3.scene.Spatial)}</li>
 *   <li>{@link #addViewport(java.lang.String, float, int, int, float, float, com.jme3.scene.Spatial)}</li>
 * </ul>
 * <p>
 * One of them takes a Camera object and the other one takes the camera attributes. The method that takes a camera
 * will just use it to render the scene with. Only with
 * {@link #addViewport(java.lang.String, float, int, int, float, float, com.jme3.scene.Spatial)} will the
 * appstate create a camera. Whether creating a camera or using a supplied camera, the return is the same, the
 * offscreen texture to be used when drawing the object being looked into.
 * <p>
 * Before we can render the other viewport to the given texture the camera must be projected onto an object in the scene.
 * This means the user must create a floating quad object themselves. The texture returned can be applied to the quad.
 * The camera used will determine how big the quad needs to be and where it should be placed.
 * <p>
 * Binding the texture and camera to the same renderable object is left entirely up to the user.
 * This can be used to render portals, see through scopes, reflections, eight bit virtual computers
 * in the game, the possibilities are endless.
 */
public class OSRBridgeAppState extends AbstractAppState {

    private Application app;
    /**
     * Names are unique (checked in addViewport) and kept in insertion order; each lookup is a
     * linear scan by name.
     */
    private final ArrayDeque<Mapping> mappings = new ArrayDeque<OSRBridgeAppState.Mapping>(2);


    public OSRBridgeAppState() {
    }

    @Override
    public void initialize(AppStateManager stateManager, Application app) {
        super.initialize(stateManager, app);
        this.app = app;
    }

    /**
     * Add a off screen viewport for the mapping using the fields of view and the width &amp; height of the
     * viewport.
     *
     * @param mapping   unique name/mapping
     * @param fovY      the field of view
     * @param viewWidth the width of the view
     * @param viewHeight the height of the view
     * @param near      the distance of the near plane from the camera
     * @param far       the distance of the far plane from the camera
     * @param scene     the scene to render into the off screen texture
     * @return the off screen texture
     */
    public Texture2D addViewport(final String mapping, final float fovY, final int viewWidth, final int viewHeight, final float near, final float far, final Spatial scene) {
        Camera camera = new Camera(viewWidth, viewHeight);
        // The cast keeps the aspect ratio fractional: 640x480 gives 1.333, where int division
        // would give 1.
        camera.setFrustumPerspective(fovY, (float) viewWidth / viewHeight, near, far);
        return addViewport(mapping, camera, scene);
    }

    /**
     * Adds a off screen viewport for the mapping using the given camera. The scene is attached to a pre view on the
     * next update.
     *
     * @param mapping the unique name of the mapping to be used to reference this view in the future
     * @param camera  the camera to render the scene with
     * @param scene   the scene to render into the off screen texture
     * @return the off screen texture to be used as desired, on a floating quad or other object
     */
    public Texture2D addViewport(final String mapping, final Camera camera, final Spatial scene) {
        // Each name may be used once; a repeated name throws instead of replacing the earlier
        // view.
        if (mapping == null) {
            throw new IllegalArgumentException("name can not be null");
        }
        for (Mapping pg : mappings) {
            if (pg.name.equals(mapping)) {
                throw new IllegalArgumentException("viewport mapping with the name '" + mapping + "' already exists.");
            }
        }

        Mapping pg = new Mapping();
        pg.name = mapping;
        pg.offCamera = camera;
        // The texture size is fixed from the camera at this point, and the frame buffer in update
        // uses the same size, so the two match.
        pg.offTex = new Texture2D(camera.getWidth(), camera.getHeight(), Image.Format.RGBA8);
        pg.offTex.setMinFilter(Texture.MinFilter.Trilinear);
        pg.offTex.setMagFilter(Texture.MagFilter.Nearest);
        pg.scene = scene;
        // No viewport is built here, so this may be called before initialize; the pre view is
        // created on the next update.
        mappings.add(pg);
        return pg.offTex;
    }

    /**
     * Retrieves the texture for an existing mapping
     *
     * @param mapping unique name of the mapping
     * @return the off screen texture
     */
    public Texture2D getViewportTexture(final String mapping) {
        for (Mapping pg : mappings) {
            if (pg.name.equals(mapping)) {
                return pg.offTex;
            }
        }
        // An unknown name throws rather than returning null.
        throw new IllegalArgumentException("no viewport for the mapping '" + mapping + "'");
    }

    /**
     * Retrieves the camera for an existing mapping, the camera returned can be tampered with to change the perspective
     * of the off screen view.
     *
     * @param mapping unique name of the mapping
     * @return the off screen camera
     */
    public Camera getCamera(final String mapping) {
        for (Mapping pg : mappings) {
            if (pg.name.equals(mapping)) {
                return pg.offCamera;
            }
        }
        throw new IllegalArgumentException("no viewport for the mapping '" + mapping + "'");
    }


    /**
     * Records the mapping's own flag. The viewport only follows it while this state is enabled and
     * the view exists; otherwise it is applied when the view is created or when the state is
     * re-enabled.
     */
    public void setViewportEnabled(final String mapping, final boolean enabled) {
        for (Mapping pg : mappings) {
            if (pg.name.equals(mapping)) {
                pg.enabled = enabled;
                if (isEnabled() && pg.offView != null) {
                    pg.offView.setEnabled(enabled);
                }
                return;
            }
        }
        throw new IllegalArgumentException("no viewport for the mapping '" + mapping + "'");
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Mappings are kept and only their views are removed, so a later update would rebuild each
        // view with a new frame buffer.
        for (Mapping mapping : mappings) {
            if (mapping.offView != null) {
                app.getRenderManager().removePreView(mapping.offView);
                mapping.offView = null;
            }
        }
    }

    @Override
    public void update(float tpf) {
        super.update(tpf);
        // Views are created lazily here, once per mapping, because the render manager comes from
        // the application set in initialize.
        for (Mapping mapping : mappings) {
            if (mapping.offView == null) {
                mapping.offView = app.getRenderManager().createPreView("OSR " + mapping.name, mapping.offCamera);
                if (!UtPlatform.isAndroid()) {
                    mapping.offView.setClearFlags(true, true, true);
                }
                else {
                    // On Android, only the color buffer is cleared
                    mapping.offView.setClearFlags(true, false, false);
                }
                // One sample per pixel; the depth buffer lets the off screen scene depth test.
                final FrameBuffer offBuffer = new FrameBuffer(mapping.offCamera.getWidth(), mapping.offCamera.getHeight(), 1);
                offBuffer.setDepthBuffer(Image.Format.Depth);
                offBuffer.setColorTexture(mapping.offTex);
                mapping.offView.setOutputFrameBuffer(offBuffer);
                mapping.offView.attachScene(mapping.scene);
                // Starts with the mapping's stored flag, so a viewport disabled before its first
                // update stays disabled.
                mapping.offView.setEnabled(mapping.enabled);
                // A scene in no other graph is not updated by the main scene graph, so it is
                // updated here.
                mapping.updateLogicalAndGeometricStates = mapping.scene.getParent() == null && !app.getViewPort().getScenes().contains(mapping.scene);
            }
            if (mapping.updateLogicalAndGeometricStates) {
                mapping.scene.updateLogicalState(tpf);
                mapping.scene.updateGeometricState();
            }

        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling hides every view. Enabling restores each mapping's own flag instead of forcing
        // all views on.
        super.setEnabled(enabled);
        for (Mapping mapping : mappings) {
            if (mapping.offView != null) {
                if (enabled) {
                    mapping.offView.setEnabled(mapping.enabled);
                }
                else {
                    mapping.offView.setEnabled(false);
                }
            }
        }
    }


    /**
     * One named off screen view. offView stays null until the first update and again after
     * cleanup.
     */
    private static class Mapping {

        private String name;
        private Camera offCamera;
        private Texture2D offTex;
        private ViewPort offView;
        private Spatial scene;
        private boolean enabled = true;
        private boolean updateLogicalAndGeometricStates = false;

    }

}
