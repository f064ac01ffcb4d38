/*
 * Checks a state that keeps named off-screen views, each pairing a camera, a scene and a colour
 * texture, and exposes them as render-manager pre-views named "OSR " plus the view name. Views can
 * be added before or after the state is attached; once it is attached, a couple of frames let the
 * pre-views appear, and detaching removes them all. A view counts as enabled only while both its
 * own flag and the whole state's flag are on. Unknown or repeated names are refused with
 * IllegalArgumentException.
 */
package sneaky.jme.appstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jme3.renderer.Camera;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Node;
import com.jme3.texture.Texture2D;

import org.junit.After;
import org.junit.Test;

import sneaky.Headless;
import sneaky.jme.gameman.ManagedGameApplication;

public class OSRBridgeAppStateTest {

    /**
     * Created per test and stopped in stop(); the refusal test never starts an app, so stop() has
     * to tolerate null.
     */
    private ManagedGameApplication app;

    @After
    public void stop() {
        if (app != null) {
            app.stop();
        }
    }

    /**
     * Returns null once the state's views have been removed, which is how the detach step checks
     * that cleanup happened.
     */
    private ViewPort view(String name) {
        return app.getRenderManager().getPreView("OSR " + name);
    }

    @Test
    public void namedViewsRenderTheirScenesIntoTextures() {
        app = Headless.start(new ManagedGameApplication());
        OSRBridgeAppState osr = new OSRBridgeAppState();
        Node portalScene = new Node("Portal Scene");
        Headless.run(app, () -> app.getRootNode().attachChild(portalScene));

        // The texture takes the given width and height, and the camera frustum keeps their ratio:
        // right divided by top must equal 320 / 240 ≈ 1.333 to within 1e-5.
        Texture2D portal = osr.addViewport("portal", 45, 320, 240, 1, 100, portalScene);
        assertEquals(320, portal.getImage().getWidth());
        assertEquals(240, portal.getImage().getHeight());
        Camera portalCamera = osr.getCamera("portal");
        assertEquals(320f / 240f, portalCamera.getFrustumRight() / portalCamera.getFrustumTop(), 1e-5f);
        assertSame(portal, osr.getViewportTexture("portal"));

        // The state is attached inside Headless.run, and two frames are then run so the pre-views
        // exist before they are looked up.
        Headless.run(app, () -> app.getStateManager().attach(osr));
        Headless.frames(app, 2);
        ViewPort portalView = view("portal");
        assertSame(portalCamera, portalView.getCamera());
        assertSame(portal, portalView.getOutputFrameBuffer().getColorTarget().getTexture());
        assertSame(portalScene, portalView.getScenes().get(0));

        // With the Camera overload the texture size comes from the camera, so a 64×64 camera gives
        // a 64-pixel-wide texture.
        Camera scopeCamera = new Camera(64, 64);
        Node scopeScene = new Node("Scope Scene");
        // Added while the state is already attached; its pre-view appears after the next frames
        // without re-attaching.
        Texture2D scope = osr.addViewport("scope", scopeCamera, scopeScene);
        assertEquals(64, scope.getImage().getWidth());
        Headless.frames(app, 2);
        assertSame(scopeCamera, view("scope").getCamera());
        // the renderer's check, which throws for a scene in no other graph unless it is updated
        Headless.run(app, () -> scopeScene.checkCulling(scopeCamera));

        // Both views, including the one added after attach, must be gone after detach plus two
        // frames.
        Headless.run(app, () -> app.getStateManager().detach(osr));
        Headless.frames(app, 2);
        assertNull(view("portal"));
        assertNull(view("scope"));
    }

    @Test
    public void viewsAreEnabledOneByOneAndAsAWhole() {
        app = Headless.start(new ManagedGameApplication());
        OSRBridgeAppState osr = new OSRBridgeAppState();
        // Small 32×32 targets are enough here, because only the enabled flags are checked.
        osr.addViewport("portal", 45, 32, 32, 1, 100, new Node("Portal Scene"));
        osr.addViewport("scope", 45, 32, 32, 1, 100, new Node("Scope Scene"));
        // Disabling before attach must be remembered and applied once the pre-view is created; the
        // assertion at 83 checks this.
        osr.setViewportEnabled("scope", false);
        Headless.run(app, () -> app.getStateManager().attach(osr));
        Headless.frames(app, 2);
        assertTrue(view("portal").isEnabled());
        assertFalse("disabled before its view existed", view("scope").isEnabled());

        // The whole-state switch acts on the pre-views at once, with no frames run in between.
        osr.setEnabled(false);
        assertFalse(view("portal").isEnabled());
        // The effective flag is the whole flag AND the view's own flag: here whole off and scope
        // on gives off; then portal off and whole on gives portal off and scope on.
        osr.setViewportEnabled("scope", true);
        assertFalse("the whole stays off", view("scope").isEnabled());
        osr.setViewportEnabled("portal", false);
        osr.setEnabled(true);
        assertFalse(view("portal").isEnabled());
        assertTrue(view("scope").isEnabled());
    }

    @Test
    public void unknownAndRepeatedNamesAreRefused() {
        // No app is started, so the name checks must not depend on being attached.
        OSRBridgeAppState osr = new OSRBridgeAppState();
        osr.addViewport("portal", new Camera(8, 8), new Node());
        // fail() throws AssertionError, which the catch does not swallow, so any call that returns
        // normally fails the test.
        for (Runnable refused : new Runnable[]{
            () -> osr.addViewport("portal", new Camera(8, 8), new Node()),
            () -> osr.addViewport(null, new Camera(8, 8), new Node()),
            () -> osr.getViewportTexture("door"),
            () -> osr.getCamera("door"),
            () -> osr.setViewportEnabled("door", true)}) {
            try {
                refused.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
