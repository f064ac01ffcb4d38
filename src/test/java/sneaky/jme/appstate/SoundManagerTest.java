/*
 * Checks a manager that turns each key into one AudioNode under the given parent node and plays,
 * pauses, resumes, stops, fades out or removes it by key or all at once. A master volume
 * multiplies each sound's own volume, and the own volume survives a master of zero. @Before
 * switches audio on and writes a two-second wav whose location is used as the asset path. Null
 * keys and empty or null locations are refused before any node is created.
 */
package sneaky.jme.appstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jme3.audio.AudioData;
import com.jme3.audio.AudioNode;
import com.jme3.audio.AudioSource.Status;
import com.jme3.scene.Node;

import org.junit.Before;
import org.junit.Test;

import sneaky.Headless;
import sneaky.Sounds;

public class SoundManagerTest {

    /**
     * The manager attaches its nodes here; node(index) reads them back in the order they were
     * added.
     */
    private final Node soundNode = new Node("Sounds");
    private final SoundManager sounds = new SoundManager(Headless.assetManager(), soundNode);
    private String beep;

    @Before
    public void audio() throws Exception {
        Sounds.useAudio();
        beep = Sounds.wav("beep.wav", 2f);
    }

    private AudioNode node(int index) {
        return (AudioNode) soundNode.getChild(index);
    }

    @Test
    public void keyedSoundsPlayPauseResumeStopAndGo() {
        // With both flags false the node is named after its location, is not positional and uses
        // buffered audio data.
        sounds.addSound("beep", beep, 0.5f, false, false);
        AudioNode node = node(0);
        assertEquals(beep, node.getName());
        assertFalse(node.isPositional());
        assertEquals(AudioData.DataType.Buffer, node.getAudioData().getDataType());

        sounds.playSound("beep");
        assertEquals(Status.Playing, node.getStatus());
        sounds.pauseSound("beep");
        assertEquals(Status.Paused, node.getStatus());
        sounds.unPauseSound("beep");
        assertEquals(Status.Playing, node.getStatus());
        // A stopped sound stays Stopped when unpaused; only a Paused one returns to Playing.
        sounds.stopSound("beep");
        sounds.unPauseSound("beep");
        assertEquals("a stopped sound does not resume", Status.Stopped, node.getStatus());

        sounds.playSound("beep");
        sounds.pauseAllSounds();
        assertEquals(Status.Paused, node.getStatus());
        sounds.unPauseAllSounds();
        assertEquals(Status.Playing, node.getStatus());
        sounds.stopAllSounds();
        assertEquals(Status.Stopped, node.getStatus());
        sounds.playSound("beep");
        // The fade-out leaves the node Stopped without any update being run.
        sounds.fadeOutSound("beep");
        assertEquals(Status.Stopped, node.getStatus());

        sounds.playSound("beep");
        // Removing stops the node and detaches it from the sound node.
        sounds.removeSound("beep");
        assertEquals(Status.Stopped, node.getStatus());
        assertNull(node.getParent());
        // Playing and removing a key that is already gone throw nothing, and leave the parent
        // empty.
        sounds.playSound("beep");
        sounds.removeSound("beep");
        assertEquals(0, soundNode.getQuantity());
    }

    @Test
    public void theMasterVolumeScalesEachSound() {
        sounds.addSound("a", beep, 0.8f, false, false);
        // The master is applied both to sounds that already exist and to later ones: a is 0.8 ×
        // 0.5 = 0.4 and b is 1 × 0.5 = 0.5.
        sounds.setVolume(0.5f);
        sounds.addSound("b", beep, 1f, true, true);
        assertEquals(0.4f, node(0).getVolume(), 1e-6f);
        assertEquals(0.5f, node(1).getVolume(), 1e-6f);
        // Going through 0 and back to 1 restores 0.8 and 1, so the per-sound volume is not lost in
        // the scaled value.
        sounds.setVolume(0f);
        sounds.setVolume(1f);
        assertEquals(0.8f, node(0).getVolume(), 1e-6f);
        assertEquals(1f, node(1).getVolume(), 1e-6f);

        // With both flags true the node streams its data and loops; a stays buffered and
        // non-looping.
        assertEquals(AudioData.DataType.Stream, node(1).getAudioData().getDataType());
        assertTrue(node(1).isLooping());
        assertFalse(node(0).isLooping());
    }

    @Test
    public void nullKeysAndEmptyLocationsAreRefused() {
        for (Runnable refused : new Runnable[]{
            () -> sounds.addSound(null, beep, 1, false, false),
            () -> sounds.addSound("a", "", 1, false, false),
            () -> sounds.addSound("a", null, 1, false, false),
            () -> sounds.playSound(null),
            () -> sounds.pauseSound(null),
            () -> sounds.unPauseSound(null),
            () -> sounds.stopSound(null),
            () -> sounds.fadeOutSound(null),
            () -> sounds.removeSound(null)}) {
            try {
                refused.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        // None of the refused calls may leave a half-made node behind.
        assertEquals(0, soundNode.getQuantity());
    }
}
