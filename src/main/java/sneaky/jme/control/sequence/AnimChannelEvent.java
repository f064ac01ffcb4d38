/*
 * Plays one named animation on a jME AnimChannel as a sequence event. SequenceControl calls play
 * every frame with the time since the event's timestamp. The first non-negative call applies the
 * animation, and later calls watch for its end. stop resets the channel and rearms the event.
 */
package sneaky.jme.control.sequence;

import com.jme3.animation.AnimChannel;
import com.jme3.animation.LoopMode;

public class AnimChannelEvent implements SequenceControl.Sequence.Event {

    /**
     * Each mode stores the LoopMode set on the channel. All three Reverse modes use Cycle and
     * differ only in how play starts and how it treats the end.
     */
    public static enum EventLoopMode {
        Loop, DontLoop, Cycle,
        ReverseLoop,
        ReverseDontLoop,
        ReverseCycle;
        private LoopMode loopMode;
        static {
            Loop.loopMode = LoopMode.Loop;
            DontLoop.loopMode = LoopMode.DontLoop;
            Cycle.loopMode = LoopMode.Cycle;
            ReverseLoop.loopMode = LoopMode.Cycle;
            ReverseDontLoop.loopMode = LoopMode.Cycle;
            ReverseCycle.loopMode = LoopMode.Cycle;
        }
    }
    
    private boolean appliedEvent = false;
    private boolean done = false;

    private float timeThreshold = 0f;
    private final AnimChannel animChannel;
    private String animName;
    private EventLoopMode eventLoopMode;

    public AnimChannelEvent(AnimChannel animChannel, String animName) {
        this.animChannel = animChannel;
        this.animName = animName;
        this.eventLoopMode = EventLoopMode.DontLoop;
    }
    
    public AnimChannelEvent(AnimChannel animChannel, String animName, EventLoopMode loopMode) {
        this.animChannel = animChannel;
        this.animName = animName;
        this.eventLoopMode = loopMode;
    }

    @Override
    public void play(float time) {
        // Negative time means the sequence has not reached this event yet.
        if (time < 0) {
            return;
        }

        if (!appliedEvent) {
            appliedEvent = true;
            done = false;
            animChannel.setAnim(animName);
            animChannel.setLoopMode(eventLoopMode.loopMode);
            timeThreshold = animChannel.getAnimMaxTime();
            switch (eventLoopMode) {
                case Loop:
                case DontLoop:
                case Cycle:
                    // Using the elapsed time rather than zero keeps the animation in step if the
                    // event is first applied late.
                    animChannel.setTime(time);
                    break;
                case ReverseLoop:
                case ReverseDontLoop:
                case ReverseCycle:
                    animChannel.setTime(timeThreshold);
                    break;
                default:
                    throw new AssertionError(eventLoopMode.name());
            }
        } else if (!done && time >= timeThreshold) {
            // the animation has reached its end
            switch (eventLoopMode) {
                case Loop:
                case DontLoop:
                case Cycle:
                case ReverseCycle:
                break;
                // With a 2 second animation, the end is hit at time 2: the channel goes back to 2
                // and the threshold becomes 4. This repeats every 2 seconds, and done stays false.
                case ReverseLoop:
                    // restart from the end and wait for the next pass
                    float maxTime = animChannel.getAnimMaxTime();
                    animChannel.setTime(maxTime);
                    timeThreshold += maxTime;
                    return;
                case ReverseDontLoop:
                    animChannel.reset(true);
                    break;
                default:
                    throw new AssertionError(eventLoopMode.name());
            }
            done = true;
        }
    }

    @Override
    public void stop() {
        // Clearing appliedEvent makes the next play call reapply the animation and reset done.
        animChannel.reset(true);
        appliedEvent = false;
    }

    @Override
    public float getDuration() {
        // Looping modes report zero, so they add no length to the sequence's computed duration.
        return eventLoopMode == EventLoopMode.DontLoop || eventLoopMode == EventLoopMode.ReverseDontLoop ? animChannel.getControl().getAnimationLength(animName) : 0;
    }
}
