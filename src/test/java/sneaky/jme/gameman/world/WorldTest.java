/*
 * Drives a SimpleWorld and its workshops through a headless ManagedGameApplication and checks what
 * the lifecycle does from outside. TestWorld exposes the protected addWorkshop, and
 * RecordingWorkshop appends each callback to a shared log. run attaches the world on the
 * application thread, waits two frames so the attach is processed, and only then calls start. Each
 * test then toggles or detaches the world and asserts on the log, the input mappings or the
 * viewport processors. The @After hook stops the application, so every test gets a fresh one.
 */
package sneaky.jme.gameman.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jme3.input.KeyInput;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.post.FilterPostProcessor;
import com.jme3.post.SceneProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import sneaky.Headless;
import sneaky.jme.gameman.ManagedGameApplication;
import sneaky.jme.post.filters.FadingGrayScaleFilter;
import sneaky.jme.post.filters.FilterFrames;

public class WorldTest {

    /**
     * Subclassed only so the tests can reach addWorkshop.
     */
    static class TestWorld extends SimpleWorld {
        void add(Workshop workshop) {
            addWorkshop(workshop);
        }
    }

    /**
     * Records init, enable and cleanup calls as "name event" strings, so one list comparison
     * checks their order across several workshops.
     */
    static class RecordingWorkshop extends SimpleWorkshop<TestWorld> {
        final String name;
        final List<String> log;

        RecordingWorkshop(String name, List<String> log) {
            this.name = name;
            this.log = log;
        }

        @Override
        public void initWorkshop(TestWorld world) {
            // The super call has to come first: the logged flag compares the worldRoot field,
            // which it sets, with this world's root, so "init true" shows the workshop was wired
            // to this world.
            super.initWorkshop(world);
            log.add(name + " init " + (worldRoot == world.getWorldRoot()));
        }

        @Override
        public void setEnabled(boolean enabled) {
            // Overrides without calling super, so only the log changes; the test checks order, not
            // what enabling does.
            log.add(name + " enabled " + enabled);
        }

        @Override
        public void cleanUpWorkshop() {
            log.add(name + " cleanup");
        }
    }

    private ManagedGameApplication app;

    @After
    public void stop() {
        // app is still null when a test fails before run, hence the check.
        if (app != null) {
            app.stop();
        }
    }

    private TestWorld run(TestWorld world) {
        app = Headless.start(new ManagedGameApplication());
        Headless.run(app, () -> app.getStateManager().attach(world));
        Headless.frames(app, 2);
        Headless.run(app, world::start);
        return world;
    }

    @Test
    public void aSimpleWorldInitializesItsWorkshopsInOrderAndCleansThemUp() {
        // Synchronized because workshops log from the application thread while the test thread
        // reads the list.
        List<String> log = Collections.synchronizedList(new ArrayList<>());
        TestWorld world = new TestWorld();
        RecordingWorkshop first = new RecordingWorkshop("first", log);
        world.add(first);
        world.add(new RecordingWorkshop("second", log));
        // Adding the same instance again must throw IllegalStateException; fail only runs if it
        // doesn't.
        try {
            world.add(first);
            fail("a workshop is added once");
        } catch (IllegalStateException expected) {
        }
        // getWorkshop also matches supertypes and returns the first registered match, so both
        // lookups give first; a type with no registered workshop gives null.
        assertSame(first, world.getWorkshop(RecordingWorkshop.class));
        assertSame(first, world.getWorkshop(SimpleWorkshop.class));
        assertNull(world.getWorkshop(PauseInputWorkshop.class));

        run(world);
        assertEquals(List.of("first init true", "second init true"), log);
        // Toggling from enabled disables every workshop in registration order, and detaching
        // cleans them up in the same order. After cleanup the world root has no parent, so it has
        // been taken out of the scene.
        Headless.run(app, world::toggleEnabled);
        Headless.run(app, () -> app.getStateManager().detach(world));
        Headless.frames(app, 2);
        assertEquals(List.of("first init true", "second init true", "first enabled false", "second enabled false",
                "first cleanup", "second cleanup"), log);
        assertNull(world.getWorldRoot().getParent());
    }

    @Test
    public void thePauseKeyTogglesTheWorldAndCanBeReassigned() {
        TestWorld world = new TestWorld();
        PauseInputWorkshop pause = new PauseInputWorkshop();
        world.add(pause);
        run(world);

        // Each Escape press toggles the world, so two presses bring it back to enabled.
        Headless.key(app, KeyInput.KEY_ESCAPE, (char) 27);
        assertFalse(world.isEnabled());
        Headless.key(app, KeyInput.KEY_ESCAPE, (char) 27);
        assertTrue(world.isEnabled());

        // One frame passes after reassigning, so the new trigger is in place before more keys
        // arrive; Escape then does nothing and P toggles.
        pause.assignKeys(new KeyTrigger(KeyInput.KEY_P));
        Headless.frames(app, 1);
        Headless.key(app, KeyInput.KEY_ESCAPE, (char) 27);
        assertTrue("Escape is no longer the pause key", world.isEnabled());
        Headless.key(app, KeyInput.KEY_P, 'p');
        assertFalse(world.isEnabled());

        Headless.run(app, () -> app.getStateManager().detach(world));
        Headless.frames(app, 2);
        // Detaching removes the "Input_Pause" mapping, so no binding outlives the world.
        assertFalse(app.getInputManager().hasMapping("Input_Pause"));
    }

    @Test
    public void theFadingWorkshopFadesTheViewToGrayAndBack() {
        TestWorld world = new TestWorld();
        FadingGrayScaleWorkshop fading = new FadingGrayScaleWorkshop();
        world.add(fading);
        run(world);

        FilterPostProcessor fpp = null;
        // Keeps the last processor and casts it; the test expects the workshop's
        // FilterPostProcessor to be the viewport's only one.
        for (SceneProcessor processor : app.getViewPort().getProcessors()) {
            fpp = (FilterPostProcessor) processor;
        }
        assertTrue("nothing is filtered before the first fade", fpp.getFilterList().isEmpty());
        // Two calls still leave one filter. Stepping 0.6 s twice gives 0.6 and then a clamp at 1,
        // a one-second fade; fadeToColor reaches 0 within 2 s and the same filter stays in the
        // list.
        fading.fadeToGray();
        fading.fadeToGray();
        assertEquals(1, fpp.getFilterList().size());
        FadingGrayScaleFilter filter = fpp.getFilter(FadingGrayScaleFilter.class);

        FilterFrames.advance(filter, 0.6f);
        assertEquals(0.6f, filter.getAmountOfGray(), 1e-5f);
        FilterFrames.advance(filter, 0.6f);
        assertEquals(1f, filter.getAmountOfGray(), 0f);
        fading.fadeToColor();
        FilterFrames.advance(filter, 2f);
        assertEquals(0f, filter.getAmountOfGray(), 0f);
        assertSame(filter, fpp.getFilterList().get(0));

        // Detaching removes the processor, and attaching again adds exactly one, so a reload does
        // not stack processors.
        Headless.run(app, () -> app.getStateManager().detach(world));
        Headless.frames(app, 2);
        assertTrue("unloading removes the processor", app.getViewPort().getProcessors().isEmpty());
        Headless.run(app, () -> app.getStateManager().attach(world));
        Headless.frames(app, 2);
        assertEquals("a reload adds one processor", 1, app.getViewPort().getProcessors().size());
    }
}
