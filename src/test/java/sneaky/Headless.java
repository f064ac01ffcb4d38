/*
 * Drives a ManagedGameApplication from the test thread. launch swaps in TestContext as the
 * renderer; call and run hand work to the update thread through enqueue and block on its future;
 * frames attaches a counting AppState and polls until the update loop has passed it often enough.
 * Input is injected by appending events to the TestContext's queue and then waiting a frame, so by
 * the time raise returns the input manager has delivered them. The asset manager is built once and
 * shared by all tests.
 */
package sneaky;

import com.jme3.app.Application;
import com.jme3.app.state.AbstractAppState;
import com.jme3.asset.AssetManager;
import com.jme3.input.KeyInput;
import com.jme3.input.event.InputEvent;
import com.jme3.input.event.KeyInputEvent;
import com.jme3.input.event.MouseButtonEvent;
import com.jme3.input.event.MouseMotionEvent;
import com.jme3.system.JmeSystem;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import sneaky.jme.gameman.ManagedGameApplication;

/**
 * Test helper: runs applications on the engine's headless context and drives them from the test
 * thread, typing and clicking through their input manager as a user would.
 */
public final class Headless {

    private static AssetManager assetManager;

    private Headless() {
    }

    /**
     * Synchronized lazy creation, so every test shares one asset manager; engine logging is cut to
     * SEVERE first so loading messages stay out of the output.
     */
    public static synchronized AssetManager assetManager() {
        if (assetManager == null) {
            Logger.getLogger("com.jme3").setLevel(Level.SEVERE);
            assetManager = JmeSystem.newAssetManager(Headless.class.getResource("/com/jme3/asset/Desktop.cfg"));
        }
        return assetManager;
    }

    /**
     * Starts the application on the headless TestContext.
     */
    public static void launch(ManagedGameApplication app) {
        // The custom renderer class makes the engine create a TestContext instead of a window,
        // which raise relies on when it casts getContext().
        app.getSettings().setCustomRenderer(TestContext.class);
        // Limits the loop to 200 frames per second, so one frame lasts at least about 5 ms.
        app.getSettings().setFrameRate(200);
        app.start();
    }

    /**
     * Launches the application and returns once it has run its first frames.
     */
    public static <A extends ManagedGameApplication> A start(A app) {
        launch(app);
        // Two frames, so the application has initialized and its states have updated before the
        // caller touches it.
        frames(app, 2);
        return app;
    }

    /**
     * Runs the task on the update thread and returns its result.
     */
    @SuppressWarnings("unchecked")
    public static <V> V call(Application app, Callable<V> task) {
        try {
            // AppTask takes a null result for a timeout, so the result travels in an array
            Object[] result = app.enqueue(() -> new Object[]{task.call()}).get(20, TimeUnit.SECONDS);
            return (V) result[0];
        } catch (ExecutionException e) {
            // Runtime exceptions from the task are rethrown as themselves; any other cause, errors
            // included, becomes an AssertionError. Timeouts and interrupts fall into the second
            // catch.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new AssertionError(e.getCause());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void run(Application app, Runnable task) {
        // The null result travels inside call's array, so it is not mistaken for a timeout.
        call(app, () -> {
            task.run();
            return null;
        });
    }

    /**
     * Waits until the application has updated its states n more times.
     */
    public static void frames(Application app, int n) {
        // Looking up and attaching both run on the update thread; repeated calls reuse the one
        // attached counter.
        FrameCounter counter = call(app, () -> {
            FrameCounter state = app.getStateManager().getState(FrameCounter.class);
            if (state == null) {
                state = new FrameCounter();
                app.getStateManager().attach(state);
            }
            return state;
        });
        // The extra frame covers an update already under way when the count was read: with the
        // counter at 10 and n = 2, the wait lasts until it reads 13.
        long target = counter.frames + n + 1;
        long deadline = System.currentTimeMillis() + 20000;
        // Ends early once the context is destroyed, so waiting on a stopped application returns;
        // otherwise it fails after 20 seconds.
        while (counter.frames < target && app.getContext().isCreated()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the application stopped updating");
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static class FrameCounter extends AbstractAppState {
        /**
         * Volatile because the update thread increments it while the test thread polls it.
         */
        volatile long frames = 0;

        @Override
        public void update(float tpf) {
            frames++;
        }
    }

    public static void key(Application app, int keyCode, char keyChar) {
        // A press and then a release of the same key, delivered in one frame.
        raise(app, new KeyInputEvent(keyCode, keyChar, true, false), new KeyInputEvent(keyCode, keyChar, false, false));
    }

    /**
     * Types the characters, then presses Enter.
     */
    public static void typeLine(Application app, String line) {
        List<InputEvent> events = new ArrayList<>();
        for (char c : (line + '\r').toCharArray()) {
            // Printable characters carry key code 0 and only their character; the trailing
            // carriage return is sent as the Return key, so the line is submitted.
            int keyCode = c == '\r' ? KeyInput.KEY_RETURN : 0;
            events.add(new KeyInputEvent(keyCode, c, true, false));
            events.add(new KeyInputEvent(keyCode, c, false, false));
        }
        raise(app, events.toArray(new InputEvent[0]));
    }

    public static void click(Application app, int x, int y) {
        // The mouse first moves to the point, then button 0 is pressed and released there.
        raise(app, new MouseMotionEvent(x, y, 0, 0, 0, 0), new MouseButtonEvent(0, true, x, y), new MouseButtonEvent(0, false, x, y));
    }

    /**
     * Raises the events from the keyboard and mouse, and waits until they have been handled.
     */
    public static void raise(Application app, InputEvent... events) {
        ((TestContext) app.getContext()).input.events.addAll(List.of(events));
        // Waiting a frame lets the input manager poll TestContext and dispatch everything queued
        // before this returns.
        frames(app, 1);
    }

    /**
     * What the task printed to standard out and standard err.
     */
    public static String output(Runnable task) {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush is on, so each println reaches the buffer at once.
        PrintStream capture = new PrintStream(bytes, true);
        System.setOut(capture);
        System.setErr(capture);
        try {
            task.run();
        } finally {
            // Restored in finally, so a failing task cannot leave the streams captured for later
            // tests.
            System.setOut(out);
            System.setErr(err);
        }
        // Decoded with the platform default charset, the same one the capturing PrintStream used
        // to encode.
        return bytes.toString();
    }
}
