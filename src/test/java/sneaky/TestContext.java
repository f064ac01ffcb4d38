/*
 * Extends the engine's NullContext so that one TestInput serves as both keyboard and mouse. Tests
 * append events to its concurrent queue from any thread; when the input manager calls update
 * during a frame, the queue is drained in order on the update thread and each event goes to the
 * listener the input manager registered.
 */
package sneaky;

import com.jme3.cursors.plugins.JmeCursor;
import com.jme3.input.KeyInput;
import com.jme3.input.MouseInput;
import com.jme3.input.RawInputListener;
import com.jme3.input.event.InputEvent;
import com.jme3.input.event.KeyInputEvent;
import com.jme3.input.event.MouseButtonEvent;
import com.jme3.input.event.MouseMotionEvent;
import com.jme3.system.NullContext;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Test helper: the engine's headless context, with a keyboard and mouse that raise the events a
 * test queues, at the time the input manager polls its devices.
 */
public class TestContext extends NullContext {

    /**
     * Package-private so Headless.raise can reach the queue through the context.
     */
    final TestInput input = new TestInput();

    @Override
    public KeyInput getKeyInput() {
        return input;
    }

    @Override
    public MouseInput getMouseInput() {
        return input;
    }

    static class TestInput implements KeyInput, MouseInput {
        /**
         * Concurrent because the test thread adds events while the update thread polls them.
         */
        final Queue<InputEvent> events = new ConcurrentLinkedQueue<>();
        private RawInputListener listener;

        @Override
        public void update() {
            InputEvent event;
            // Drains everything queued so far in one pass, in order; events added while draining
            // may be taken in the same pass.
            while ((event = events.poll()) != null) {
                if (event instanceof KeyInputEvent) {
                    listener.onKeyEvent((KeyInputEvent) event);
                } else if (event instanceof MouseMotionEvent) {
                    listener.onMouseMotionEvent((MouseMotionEvent) event);
                } else {
                    listener.onMouseButtonEvent((MouseButtonEvent) event);
                }
            }
        }

        @Override
        public void setInputListener(RawInputListener listener) {
            this.listener = listener;
        }

        @Override
        public void initialize() {
        }

        @Override
        public void destroy() {
        }

        @Override
        public boolean isInitialized() {
            // Always reports initialized, since initialize has nothing to set up.
            return true;
        }

        @Override
        public long getInputTimeNanos() {
            return System.nanoTime();
        }

        @Override
        public String getKeyName(int key) {
            return String.valueOf(key);
        }

        @Override
        public void setCursorVisible(boolean visible) {
        }

        @Override
        public int getButtonCount() {
            // Three buttons, so button 0 used by Headless.click is in range.
            return 3;
        }

        @Override
        public void setNativeCursor(JmeCursor cursor) {
        }
    }
}
