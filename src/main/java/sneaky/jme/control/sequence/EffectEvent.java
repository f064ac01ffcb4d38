/*
 * Switches an EffectControl on once its sequence reaches the event's timestamp, and off when the
 * sequence stops.
 */
package sneaky.jme.control.sequence;

import sneaky.jme.control.EffectControl;

public class EffectEvent implements SequenceControl.Sequence.Event {

    private final EffectControl effectControl;

    public EffectEvent(EffectControl effectControl) {
        this.effectControl = effectControl;
    }

    @Override
    public void play(float time) {
        if (time >= 0) {
            effectControl.setActive(true);
        }
    }

    @Override
    public void stop() {
        effectControl.setActive(false);
    }

    @Override
    public float getDuration() {
        // A NaN effect duration is reported as zero, so the event adds no length to the sequence.
        return Float.isNaN(effectControl.getEffectDuration()) ? 0 : effectControl.getEffectDuration();
    }
}
