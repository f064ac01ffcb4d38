/*
 * SoundManager keeps non-positional AudioNodes under caller-chosen keys, attaches them to the
 * given node, and scales each one by a master volume. addSound builds a node from the asset
 * location, stores that sound's own volume as user data, and replaces any sound already under the
 * same key. The per-key methods reject a null key and do nothing for an unknown key. setVolume
 * recomputes every node from its stored own volume, so changing the master many times never
 * compounds.
 */
package sneaky.jme.appstate;

import com.jme3.asset.AssetManager;
import com.jme3.audio.AudioNode;
import com.jme3.audio.AudioSource;
import com.jme3.scene.Node;

import java.util.HashMap;
import java.util.Map;

public class SoundManager {

    /**
     * User data key of the volume each sound was added with.
     */
    private static final String OWN_VOLUME = "volume";
    /**
     * Keys are matched by equals and hashCode, and each key holds at most one node.
     */
    private final Map<Object, AudioNode> audioNodes = new HashMap<>(2);
    /**
     * Master volume multiplied into every node's volume. It starts at 1.0, so sounds first play at
     * their own volume.
     */
    private float volume = 1.0f;
    private final AssetManager assetManager;
    private final Node soundNode;

    public SoundManager(AssetManager assetManager, Node soundNode) {
        this.assetManager = assetManager;
        this.soundNode = soundNode;
    }

    public void setVolume(float volume) {
        // Applies the new master to each sound's own volume: sound 0.8 under master 0.5 plays at
        // 0.4; setVolume(1.0) gives 0.8, even after a master of 0.
        for (AudioNode an : audioNodes.values())
            an.setVolume(an.<Float>getUserData(OWN_VOLUME) * volume);
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void addSound(Object key, String audioLocation, float volume, boolean streaming, boolean looping) {
        if (key == null) {
            throw new IllegalArgumentException("key can not be null");
        }
        if (audioLocation == null || audioLocation.isEmpty()) {
            throw new IllegalArgumentException("audioLocation can not be null");
        }

        // The fourth constructor argument is true only for a streamed, looping sound. A buffered
        // looping sound passes false and loops through setLooping alone.
        final boolean streamLooping = streaming && looping;
        final AudioNode audioNode = new AudioNode(assetManager, audioLocation, streaming, streamLooping);
        audioNode.setName(audioLocation);
        audioNode.setPositional(false);
        audioNode.setLooping(looping);
        audioNode.setUserData(OWN_VOLUME, volume);
        // Master 0.5 with a sound volume of 0.8 starts the node at 0.4.
        audioNode.setVolume(this.volume * volume);
        // A repeated key replaces the earlier sound, which is stopped and detached.
        removeSound(key);
        soundNode.attachChild(audioNode);
        audioNodes.put(key, audioNode);
    }

    public void removeSound(Object key) {
        if (key == null) {
            throw new IllegalArgumentException("key can not be null");
        }
        final AudioNode an = audioNodes.get(key);
        if (an != null) {
            an.stop();
            an.removeFromParent();
            // The node is stopped and detached before the entry is dropped, so a removed sound
            // cannot keep playing while unreachable.
            audioNodes.remove(key);
        }
    }

    public void playSound(Object key) {
        if (key == null) {
            throw new IllegalArgumentException("key can not be null");
        }
        final AudioNode an = audioNodes.get(key);
        if (an != null) {
            an.play();
        }
    }

    public void pauseSound(Object key) {
        if (key == null) {
            throw new IllegalArgumentException("key can not be null");
        }
        final AudioNode an = audioNodes.get(key);
        // Only a playing sound is paused, so a stopped sound is not moved into the paused state.
        if (an != null && an.getStatus() == AudioSource.Status.Playing) {
            an.pause();
        }
    }

    public void unPauseSound(Object key) {
        if (key == null) {
            throw new IllegalArgumentException("key can not be null");
        }
        final AudioNode an = audioNodes.get(key);
        // Only a paused sound resumes, so calling this never restarts a stopped sound.
        if (an != null && an.getStatus() == AudioSource.Status.Paused) {
            an.play();
        }
    }

    public void stopSound(Object key) {
        if (key == null) {
            throw new IllegalArgumentException("key can not be null");
        }
        final AudioNode an = audioNodes.get(key);
        if (an != null) {
            an.stop();
        }
    }

    public void fadeOutSound(Object key) {
        if (key == null) {
            throw new IllegalArgumentException("key can not be null");
        }
        final AudioNode an = audioNodes.get(key);
        if (an != null) {
            an.stop();
        }
    }

    public void pauseAllSounds() {
        for (AudioNode an : audioNodes.values()) {
            if (an != null && an.getStatus() == AudioSource.Status.Playing) {
                an.pause();
            }
        }
    }

    /**
     * Every paused sound resumes here, including one that pauseSound paused before pauseAllSounds
     * was called.
     */
    public void unPauseAllSounds() {
        for (AudioNode an : audioNodes.values()) {
            if (an != null && an.getStatus() == AudioSource.Status.Paused) {
                an.play();
            }
        }
    }

    /**
     * Sounds stay registered and attached after this call. Only removeSound drops one.
     */
    public void stopAllSounds() {
        for (AudioNode an : audioNodes.values()) {
            if (an != null) {
                an.stop();
            }
        }
    }


}
