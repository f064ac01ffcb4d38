/*
 * Checks a control that groups particle emitters, wrapped in Emitter, and sounds, and runs them
 * while it is active: for an optional duration, as a one-update pulse, or until it is killed. The
 * control sits on a ship at x = 3 under a root node, and update() stands in for a frame. Inactive
 * emitters are kept off the scene; active ones attach to the scene root, or to a chosen node, at
 * the ship's position, and they stay attached until their particles have lived out. Disabling
 * pauses both the effect and its timers, and keyed sounds form groups from which one sound is
 * chosen by weight.
 */
package sneaky.jme.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jme3.audio.AudioData;
import com.jme3.audio.AudioNode;
import com.jme3.audio.AudioSource.Status;
import com.jme3.effect.ParticleEmitter;
import com.jme3.effect.ParticleMesh;
import com.jme3.scene.Node;

import org.junit.Before;
import org.junit.Test;

import sneaky.Headless;
import sneaky.Sounds;
import tonegod.emitter.Emitter;

public class EffectControlTest {

    /**
     * Root is the scene root the emitters attach to by default; the ship is moved to x = 3 so the
     * emitter's copied position can be told apart from zero.
     */
    private final Node root = new Node("Root");
    private final Node ship = new Node("Ship");
    private final EffectControl effect = new EffectControl(Headless.assetManager());
    private String boom;

    @Before
    public void scene() throws Exception {
        Sounds.useAudio();
        boom = Sounds.wav("boom.wav", 5f);
        root.attachChild(ship);
        ship.setLocalTranslation(3, 0, 0);
        ship.addControl(effect);
    }

    /**
     * Up to 20 particles living 1 to 2 seconds; the 2-second high life sets how long an ended
     * effect stays attached.
     */
    private ParticleEmitter particles(float perSecond) {
        ParticleEmitter particles = new ParticleEmitter("Sparks", ParticleMesh.Type.Triangle, 20);
        particles.setParticlesPerSec(perSecond);
        particles.setLowLife(1f);
        particles.setHighLife(2f);
        return particles;
    }

    private AudioNode sound() {
        return new AudioNode(Headless.assetManager(), boom, AudioData.DataType.Buffer);
    }

    /**
     * Logical update first, then geometric, in the same order as a frame, so controls and world
     * transforms are both current.
     */
    private void update(float tpf) {
        root.updateLogicalState(tpf);
        root.updateGeometricState();
    }

    @Test
    public void anActiveEffectRunsItsEmittersAndSoundsUntilItsDurationEnds() {
        ParticleEmitter sparks = particles(10);
        Emitter emitter = new Emitter(sparks);
        effect.addEmitter(emitter);
        AudioNode sound = sound();
        effect.addSound(sound);
        // Adding the emitter gives it a material, but it stays off the scene and at rate 0 until
        // the effect is active.
        assertNotNull("the emitter has a material", sparks.getMaterial());
        assertNull("inactive emitters stay off the scene", emitter.getSpatial());
        assertEquals(0, emitter.getEmissionsPerSecond());

        // Timeline: after 0.5 s the effect is running; after 0.5 + 0.6 = 1.1 s it has passed its 1
        // s duration and is inactive; the next update sets the rate to 0 and stops the sound.
        effect.setEffectDuration(1f);
        effect.setActive(true);
        update(0.5f);
        assertSame("attached to the scene root", root, emitter.getSpatial());
        assertSame(root, sparks.getParent());
        assertEquals(10, emitter.getEmissionsPerSecond());
        // The particles are placed at the ship's world position, x = 3, even though they hang
        // under root.
        assertEquals(3f, sparks.getLocalTranslation().x, 0f);
        assertEquals(Status.Playing, sound.getStatus());
        // A rate changed while running takes effect at once and is kept for the restart checked at
        // 424.
        effect.setEmissionsPerSecond(emitter, 12);
        assertEquals(12, emitter.getEmissionsPerSecond());

        update(0.6f);
        assertFalse("the duration has run out", effect.isActive());
        update(0.1f);
        assertEquals(0, emitter.getEmissionsPerSecond());
        assertEquals(Status.Stopped, sound.getStatus());
        // 1.5 s after the stop the emitter is still attached, because particles may live 2 s; 1 s
        // later it has been detached.
        update(1.5f);
        assertSame("the particles live out their 2 seconds", root, emitter.getSpatial());
        update(1f);
        assertNull(emitter.getSpatial());
        assertNull(sparks.getParent());

        effect.setActive(true);
        update(0.1f);
        assertEquals("restarted with the new rate", 12, emitter.getEmissionsPerSecond());
    }

    @Test
    public void aPulseFiresOnceAndKillEndsEverythingAtOnce() {
        ParticleEmitter burst = particles(0);
        Emitter emitter = new Emitter(burst);
        effect.addEmitter(emitter);
        AudioNode sound = sound();
        effect.addSound(sound);

        // The second argument makes a pulse: the effect reports active until a single update has
        // run. An emitter whose rate is below 1 releases all 20 particles at once.
        effect.setActive(false, true);
        assertTrue(effect.isActive());
        update(0.1f);
        assertEquals("a rate below 1 bursts", 20, burst.getNumVisibleParticles());
        assertFalse("the pulse ends after one update", effect.isActive());

        effect.setActive(true);
        update(0.1f);
        // kill acts without an update: it detaches the emitters, clears their particles and stops
        // the sounds.
        effect.kill();
        assertNull(emitter.getSpatial());
        assertEquals(0, burst.getNumVisibleParticles());
        assertEquals(Status.Stopped, sound.getStatus());

        // The attachment node is used on the next activation, so the emitter hangs under the ship
        // instead of root.
        effect.setEmitterAttachmentNode(ship);
        effect.setActive(true);
        update(0.1f);
        assertSame(ship, emitter.getSpatial());
    }

    @Test
    public void disablingPausesTheEffectAndItsTimers() {
        Emitter emitter = new Emitter(particles(10));
        effect.addEmitter(emitter);
        AudioNode sound = sound();
        effect.addSound(sound);
        effect.setEffectDuration(1f);
        effect.setActive(true);
        update(0.5f);

        // Disabling turns the emitters off and pauses the sounds; the 5 s update then must not
        // consume the 1 s duration, of which 0.5 s is left.
        effect.setEnabled(false);
        assertFalse(emitter.isEnabled());
        assertEquals(Status.Paused, sound.getStatus());
        update(5f);
        assertTrue("timers stand still", effect.isActive());
        effect.setEnabled(true);
        assertEquals(Status.Playing, sound.getStatus());
        assertTrue(emitter.isEnabled());

        // A negative duration and clearEffectDuration both leave NaN, which stands for no
        // duration.
        effect.setEffectDuration(-1f);
        assertTrue(Float.isNaN(effect.getEffectDuration()));
        effect.setEffectDuration(2f);
        effect.clearEffectDuration();
        assertTrue(Float.isNaN(effect.getEffectDuration()));
    }

    @Test
    public void soundsWithOneKeyPlayOneOfTheirGroupByWeight() {
        AudioNode heavy = sound();
        AudioNode light = sound();
        AudioNode alone = sound();
        heavy.setLooping(true);
        // Both sounds share the key "hit", so they form one group with weights 3 and 0; the
        // looping set on the first is copied to the later member.
        effect.addSound("hit", 3, heavy);
        effect.addSound("hit", 0, light);
        effect.addSound(alone);
        assertTrue("the group shares its looping", light.isLooping());

        effect.setActive(true);
        update(0.1f);
        // Exactly one sound of the group plays, while the sound with no key always plays.
        assertTrue(heavy.getStatus() == Status.Playing ^ light.getStatus() == Status.Playing);
        assertEquals(Status.Playing, alone.getStatus());

        // Pulsing again while the looping group is still sounding must not start a second member
        // on top of it.
        effect.setActive(true, true);
        update(0.1f);
        assertFalse("a looping group is not stacked", heavy.getStatus() == Status.Playing && light.getStatus() == Status.Playing);
    }

    @Test
    public void itBelongsToOneSpatialAndIsNotCopied() {
        // A second spatial is refused while one is held, and cloning is unsupported; once the
        // control is removed from its spatial, it can be added to another.
        try {
            new Node("Other").addControl(effect);
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            effect.cloneForSpatial(new Node());
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        ship.removeControl(effect);
        new Node("Other").addControl(effect);
    }
}
