/*
 * Checks SequenceControl, which holds named Sequences of events placed at timestamps
 * (animation-channel events and effect events). It plays one sequence at a time as the spatial
 * updates and tells listeners when a sequence starts, stops and is done. @Before gives the mob a
 * 2-second "swing" animation with one channel, an EffectControl with a 1-second duration, the
 * control itself, and a listener that records the events into heard. The tests cover the event
 * timing, how a sequence's duration is worked out, the reverse loop modes, and which names and
 * sequences are refused.
 */
package sneaky.jme.control.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jme3.animation.AnimChannel;
import com.jme3.animation.AnimControl;
import com.jme3.animation.Animation;
import com.jme3.animation.LoopMode;
import com.jme3.scene.Node;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import sneaky.Headless;
import sneaky.jme.control.EffectControl;
import sneaky.jme.control.sequence.AnimChannelEvent.EventLoopMode;
import sneaky.jme.control.sequence.SequenceControl.Sequence;

public class SequenceControlTest {

    /**
     * The AnimControl is added before the SequenceControl, so every updateLogicalState call
     * updates the animation before the sequence.
     */
    private final Node mob = new Node("Mob");
    private final SequenceControl control = new SequenceControl();
    private final List<String> heard = new ArrayList<>();
    private AnimChannel channel;
    private EffectControl effect;

    @Before
    public void mob() {
        AnimControl animControl = new AnimControl();
        animControl.addAnim(new Animation("swing", 2f));
        mob.addControl(animControl);
        channel = animControl.createChannel();
        effect = new EffectControl(Headless.assetManager());
        effect.setEffectDuration(1f);
        mob.addControl(control);
        control.addListener(new SequenceControl.Adapter() {
            @Override
            public void onSequenceStart(Sequence sequence) {
                heard.add("start " + sequence.getName());
            }

            @Override
            public void onSequenceStop(Sequence sequence) {
                heard.add("stop " + sequence.getName());
            }

            @Override
            public void onSequenceDone(Sequence sequence) {
                heard.add("done " + sequence.getName());
            }
        });
    }

    /**
     * Registers the sequence under "attack": swing starts at 1 s and runs 2 s; the effect starts
     * at 0.5 s and runs 1 s. The duration is the latest end, max(1 + 2, 0.5 + 1) = 3.
     */
    private Sequence attack() {
        Sequence attack = new Sequence();
        attack.addEvent(1f, new AnimChannelEvent(channel, "swing"));
        attack.addEvent(0.5f, new EffectEvent(effect));
        control.addSequence("attack", attack);
        return attack;
    }

    @Test
    public void aSequencePlaysItsEventsAtTheirTimestamps() {
        Sequence attack = attack();
        assertEquals("the animation ends last", 3f, attack.getDuration(), 0f);

        control.playSequence("attack");
        assertEquals("attack", control.getCurrentSequenceName());
        // After 0.6 s only the effect, due at 0.5 s, has fired; after 1.2 s the swing, due at 1 s,
        // has started without looping.
        mob.updateLogicalState(0.6f);
        assertTrue(effect.isActive());
        assertNull(channel.getAnimationName());
        mob.updateLogicalState(0.6f);
        assertEquals("swing", channel.getAnimationName());
        assertEquals(LoopMode.DontLoop, channel.getLoopMode());
        // The total reaches 4.2 s, past the 3 s duration, so "done" is reported once; without
        // stopOnDone the sequence stays playing.
        mob.updateLogicalState(2f);
        mob.updateLogicalState(1f);
        assertEquals(List.of("start attack", "done attack"), heard);
        assertTrue("it plays on without stopOnDone", control.isPlaying());

        // Playing the current name again is ignored; with restart true the control reports stop
        // and then start, and resets the effect and the channel.
        control.playSequence("attack");
        assertEquals("a playing sequence is not restarted", 2, heard.size());
        control.playSequence("attack", true);
        assertEquals(List.of("start attack", "done attack", "stop attack", "start attack"), heard);
        assertFalse(effect.isActive());
        assertNull(channel.getAnimationName());

        // With stopOnDone the 3.1 s update passes the 3 s end, so the sequence stops and "stop
        // attack" is the last event.
        control.setStopOnDone(true);
        mob.updateLogicalState(3.1f);
        assertFalse(control.isPlaying());
        assertEquals("stop attack", heard.get(heard.size() - 1));

        // A disabled control accepts playSequence but runs no events, so 5 s pass without the
        // effect being activated.
        control.setEnabled(false);
        control.playSequence(attack);
        mob.updateLogicalState(5f);
        assertFalse("a disabled control stands still", effect.isActive());
    }

    @Test
    public void aSetDurationHoldsUntilItIsCleared() {
        Sequence attack = attack();
        // A set duration overrides the computed one and ignores later events; setting 0 clears it,
        // giving 9 + 1 = 10 from the effect added at 9 s.
        attack.setDuration(5f);
        attack.addEvent(9f, new EffectEvent(effect));
        assertEquals(5f, attack.getDuration(), 0f);
        attack.setDuration(0f);
        assertEquals(10f, attack.getDuration(), 0f);

        Sequence looping = new Sequence();
        // A looping animation adds no length, so the sequence lasts only until its 1 s timestamp.
        looping.addEvent(1f, new AnimChannelEvent(channel, "swing", EventLoopMode.Loop));
        assertEquals("looping animations add nothing", 1f, looping.getDuration(), 0f);
    }

    @Test
    public void reverseModesStartAtTheEnd() {
        // A reverse event plays Cycle from the end: its time is 2 at the start, and once 2.5 s are
        // past its 2 s length the channel is reset and the name is null.
        AnimChannelEvent reverse = new AnimChannelEvent(channel, "swing", EventLoopMode.ReverseDontLoop);
        assertEquals(2f, reverse.getDuration(), 0f);
        reverse.play(0.5f);
        assertEquals(LoopMode.Cycle, channel.getLoopMode());
        assertEquals(2f, channel.getTime(), 1e-6f);
        reverse.play(2.5f);
        assertNull("reset at its end", channel.getAnimationName());

        // ReverseLoop: at 2 s and 4 s, one full pass apart, the time is put back to the end, 2; at
        // 3 s a time the test has set is left alone.
        AnimChannelEvent loop = new AnimChannelEvent(channel, "swing", EventLoopMode.ReverseLoop);
        loop.play(0f);
        channel.setTime(0.3f);
        loop.play(2f);
        assertEquals("back to the end for another pass", 2f, channel.getTime(), 1e-6f);
        channel.setTime(0.3f);
        loop.play(3f);
        assertEquals(0.3f, channel.getTime(), 1e-6f);
        loop.play(4f);
        assertEquals(2f, channel.getTime(), 1e-6f);
    }

    @Test
    public void badNamesAndSequencesAreRefused() {
        // Starting a sequence first lets the check at 752 see that the null play stops it.
        Sequence attack = attack();
        control.playSequence(attack);
        // Refused: an unknown name, a taken name, a null name, a sequence already held under
        // another name, a null sequence, and playing null.
        for (Runnable refused : new Runnable[]{
            () -> control.playSequence("nope"),
            () -> control.addSequence("attack", new Sequence()),
            () -> control.addSequence(null, new Sequence()),
            () -> control.addSequence("again", attack),
            () -> control.addSequence("none", null),
            () -> control.playSequence((Sequence) null)}) {
            try {
                refused.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        assertFalse("a null sequence still stops the one playing", control.isPlaying());
        // The control already belongs to the mob, so a second spatial gets IllegalStateException.
        try {
            new Node().addControl(control);
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
