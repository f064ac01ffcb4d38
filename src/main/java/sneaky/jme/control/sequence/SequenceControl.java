/*
 * Runs timed groups of events on a jME spatial, one group at a time. A Sequence stores events with
 * start timestamps and a duration, and the control keeps sequences by name. While a sequence is
 * current, each update advances a shared clock and calls every event's play with the time relative
 * to its timestamp. When the clock passes the duration, listeners get one done notice, and the
 * sequence is stopped if stopOnDone is set. Starting or stopping a sequence stops all its events,
 * resets the clock and informs listeners.
 */
package sneaky.jme.control.sequence;

import com.jme3.export.JmeExporter;
import com.jme3.export.JmeImporter;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.Control;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import sneaky.jme.util.MoreMath;

/**
 * A control for applying a sequence of events. Such as blender animation,
 * instead this scheduling is not limited to a single animation. The sequence
 * can apply events in any order based on the time position. Such an event might
 * play an animation on the sprite or might call the stopMoving()
 * function on the mob.
 *
 */
public class SequenceControl implements Control {

    /**
     * Listener with empty methods, so callers override only the notices they need.
     */
    public static class Adapter implements Listener {

        @Override
        public void onSequenceStart(Sequence sequence) {
        }

        @Override
        public void onSequenceStop(Sequence sequence) {
        }

        @Override
        public void onSequenceDone(Sequence sequence) {
        }
    }

    public static interface Listener {

        void onSequenceDone(Sequence sequence);

        void onSequenceStart(Sequence sequence);

        void onSequenceStop(Sequence sequence);
    }

    public static class Sequence {

        /**
         * Holds either the largest event end time or a positive value fixed through setDuration;
         * customDuration tells which.
         */
        private float duration;
        private String name;
        private boolean customDuration = false;

        private final List<Mapping> events = new LinkedList<>();

        public void addEvent(float timestamp, Event event) {
            Mapping m = new Mapping();
            m.timestamp = timestamp;
            m.event = event;
            events.add(m);

            // Each event's getDuration is read here, when the event is added, and not again later.
            recalcDuration();
        }

        private void recalcDuration() {
            if (customDuration) {
                return;
            }
            duration = 0;
            for (Mapping mapping : events) {
                // Example: events at 0 lasting 2 and at 1.5 lasting 1 end at 2 and 2.5, so the
                // duration is 2.5.
                float endTimestamp = mapping.timestamp + mapping.event.getDuration();
                duration = MoreMath.largest(duration, endTimestamp);
            }
        }

        public String getName() {
            return name;
        }

        public void setDuration(float duration) {
            // Zero or a negative value drops the custom duration and restores the computed one.
            if (duration > 0) {
                this.customDuration = true;
                this.duration = duration;
            } else {
                this.customDuration = false;
                recalcDuration();
            }
        }

        public float getDuration() {
            return duration;
        }

        public static interface Event {

            public void play(float time);

            public void stop();

            public float getDuration();
        }

        private static class Mapping {

            private Sequence.Event event;
            private float timestamp;
        }
    }

    private Sequence currentSequence;
    private Spatial spatial;
    private boolean enabled = true;

    /**
     * Keyed by the name assigned in addSequence.
     */
    private final HashMap<String, Sequence> sequences = new HashMap<>(2);
    /**
     * Seconds since the current sequence started. It is advanced by tpf in update and reset to
     * zero by stopSequence.
     */
    private float currentTime = 0;
    private final ArrayDeque<Listener> listeners = new ArrayDeque<>(1);
    /**
     * Makes the done notice fire only once per play; stopSequence clears it.
     */
    private boolean notifiedDone = false;
    private boolean stopOnDone = false;

    public SequenceControl() {
    }

    @Override
    public void setSpatial(Spatial spatial) {
        // A different spatial is refused while the control is attached. Null detaches, and passing
        // the same spatial again is accepted.
        if (this.spatial != null && spatial != null && spatial != this.spatial) {
            throw new IllegalStateException("This control has already been added to a Spatial");
        }
        this.spatial = spatial;
    }

    @Override
    public void update(float tpf) {
        if (!enabled || currentSequence == null) {
            return;
        }

        currentTime += tpf;

        Iterator<Sequence.Mapping> iterator = currentSequence.events.iterator();
        while (iterator.hasNext()) {
            Sequence.Mapping mapping = iterator.next();
            // Events before their timestamp get negative time, and events past their end keep
            // receiving play calls, so each event decides what to do with its own time.
            mapping.event.play(currentTime - mapping.timestamp);
        }

        // if a listener happens to call
        // playSequence() it should recall this
        if (!notifiedDone && currentTime > currentSequence.duration) {
            // This flag is set before listeners run. A listener that calls playSequence goes
            // through stopSequence, which clears the flag and the clock, so the new sequence gets
            // its own done notice. The comparison is strict, so an empty sequence with duration 0
            // reports done on the first update with positive tpf.
            notifiedDone = true;

            Iterator<Listener> listenerIterator = listeners.iterator();
            Listener listener;
            while (listenerIterator.hasNext()) {
                listener = listenerIterator.next();
                listener.onSequenceDone(currentSequence);
            }

            // playSequence clears stopOnDone, so a listener that starts another sequence here
            // keeps that sequence from being stopped.
            if (stopOnDone) {
                stopSequence();
            }
        }
    }

    @Override
    public void render(RenderManager rm, ViewPort vp) {
    }

    public void playSequence(String name) {
        playSequence(name, false);
    }

    public void playSequence(String name, boolean forceplay) {
        Sequence sequence = sequences.get(name);
        if (sequence == null) {
            throw new IllegalArgumentException(String.format("no sequence with the name '%s' exists", name));
        }
        playSequence(sequence, forceplay);
    }

    public void playSequence(Sequence sequence) {
        playSequence(sequence, false);
    }

    public void playSequence(Sequence sequence, boolean forcePlay) {
        // Replaying the current sequence is ignored unless forced; forcing it restarts it from
        // time zero.
        if (!forcePlay && currentSequence == sequence) {
            return;
        }
        stopSequence();
        currentSequence = sequence;
        if (currentSequence == null) {
            throw new IllegalArgumentException("sequence can not be null");
        }

        // This is reset on every play, so setStopOnDone must be called after playSequence to apply
        // to the new sequence.
        stopOnDone = false;

        for (Listener listener : listeners) {
            listener.onSequenceStart(currentSequence);
        }
    }

    public void stopSequence() {
        if (currentSequence != null) {
            // Every event is stopped before listeners hear onSequenceStop.
            Iterator<Sequence.Mapping> iterator = currentSequence.events.iterator();
            while (iterator.hasNext()) {
                Sequence.Mapping mapping = iterator.next();
                mapping.event.stop();
            }

            Iterator<Listener> iter = listeners.iterator();
            Listener listener;
            while (iter.hasNext()) {
                listener = iter.next();
                listener.onSequenceStop(currentSequence);
            }

            currentSequence = null;
        }
        // The clock and the done flag are reset even when nothing was playing.
        currentTime = 0;
        notifiedDone = false;
    }

    public boolean isStopOnDone() {
        return stopOnDone;
    }

    public void setStopOnDone(boolean stopOnDone) {
        this.stopOnDone = stopOnDone;
    }

    public Sequence getCurrentSequence() {
        return currentSequence;
    }

    public String getCurrentSequenceName() {
        return currentSequence == null ? null : currentSequence.name;
    }

    public boolean isPlaying() {
        return currentSequence != null;
    }

    public void addSequence(String name, Sequence sequence) {
        if (name == null) {
            throw new IllegalArgumentException("name can not be null");
        } else if (sequences.containsKey(name)) {
            throw new IllegalArgumentException("a sequence with this name already exists");
        } else if (sequence == null) {
            throw new IllegalArgumentException("sequence can not be null");
        } else if (sequence.name != null) {
            throw new IllegalArgumentException("this sequence has already been added to a control");
        }
        sequence.name = name;
        sequences.put(name, sequence);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Control cloneForSpatial(Spatial spatial) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public void write(JmeExporter ex) throws IOException {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public void read(JmeImporter im) throws IOException {
        throw new UnsupportedOperationException("Not supported.");
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void removeAllListeners() {
        listeners.clear();
    }
}
