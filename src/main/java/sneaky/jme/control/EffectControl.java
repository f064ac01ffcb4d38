package sneaky.jme.control;

import com.jme3.asset.AssetManager;
import com.jme3.audio.AudioNode;
import com.jme3.audio.AudioSource;
import com.jme3.export.JmeExporter;
import com.jme3.export.JmeImporter;
import com.jme3.math.Transform;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.Control;

import java.io.IOException;
import java.util.ArrayDeque;

import sneaky.util.RandomList;

import tonegod.emitter.Emitter;

/**
 * A simple, special-purpose Control used for grouping a bunch of visual effects
 * and sounds together and controlling each effect's life span. An effect may
 * contain multiple emitters (such as an explosion, debris, smoke puffs).
 */
public class EffectControl implements Control {
    
    //A label used to describe this effect
    private String name;
    
    // constants
    private enum AudioStatus {
        Play, Unpause, Pause, Stop
    }
    
    // the geometry we're controlling
    private Spatial spatial;
    
    // flags
    private boolean enabled = true;
    /**
     * active is the requested state; attachedEmitters means the emitter controls are on the
     * attachment node; stoppedEmitters means nothing was emitting as of the last update; pulse
     * restarts emitters and sounds on the next update even while they run.
     */
    private boolean active = false;
    private boolean attachedEmitters = false;
    private boolean stoppedEmitters = true;
    private boolean pulse = false;
    
    // timers
    private float stoppedEmittersTimer = Float.POSITIVE_INFINITY;
    private float remainingEffectDuration = Float.NEGATIVE_INFINITY;
    /**
     * NaN means the effect never times out; otherwise this is copied into remainingEffectDuration
     * on every setActive call.
     */
    private float effectDuration = Float.NaN;
    
    // the node to which the emitters are attached; if null, the scene root is used
    private Node emitterAttachmentNode;
    
    private final AssetManager assetManager;
    private final ArrayDeque<EmitterMapping> emitters;
    private final ArrayDeque<SoundMapping> sounds;
    
    /**
     * Keeps the configured rate, because the emitter's own rate is forced to 0 while the effect is
     * stopped.
     */
    private static class EmitterMapping {
        Emitter emitter;
        int emissionsPerSecond;
    }
    
    /**
     * Sounds sharing a key form one weighted group; keys are matched by identity, not equals().
     */
    private static class SoundMapping {
        Object key;
        final RandomList<AudioNode> audioNodes = new RandomList<AudioNode>(2);
    }

    /**
     * Instantiate a new EffectControl.
     * @param assetManager
     */
    public EffectControl(AssetManager assetManager) {
        this.assetManager = assetManager;
        this.emitters = new ArrayDeque<EmitterMapping>(2);
        this.sounds = new ArrayDeque<SoundMapping>(2);
    }
    
    /**
     * Returns the name of this control
     * @return  name The name of this EffectControl or null if none is set.
     * @see #setName(java.lang.String) 
     */
    public String getName() {
        return name;
    }
    
    /**
     * Sets the name of this EffectControl
     * @param   name    The name of this EffectControl
     * @see #getName() 
     */
    public void setName( String name ) {
        this.name = name;
    }
    
    /* (non-Javadoc)
     * @see com.jme3.scene.control.Control#setSpatial(com.jme3.scene.Spatial) 
     * @throws IllegalStateException if {@code spatial} is a 
     * different instance than the {@link #spatial} instance and neither is 
     * {@code null}.
     */
    @Override
    public void setSpatial(final Spatial spatial) {
        // Rebinding to a different spatial is refused, but passing null detaches and allows a
        // later add.
        if (this.spatial != null && spatial != null && spatial != this.spatial)
            throw new IllegalStateException("This control has already been added to a Spatial");

        this.spatial = spatial;
    }
    
    /**
     * Attach the given {@link Emitter} to this EffectControl. The emitter
     * takes this control's enabled state and its current emission rate is
     * remembered for when the effect is active.
     * @param   e   The Emitter to attach.
     */
    public final void addEmitter( final Emitter e ) {
        e.initialize(assetManager);
        e.setEnabled(enabled);
        
        EmitterMapping mapping = null;
        
        // Identity lookup, so adding the same emitter twice keeps one mapping and the rate
        // recorded the first time.
        for (EmitterMapping checkMapping : emitters) {
            if (checkMapping.emitter == e) {
                mapping = checkMapping;
                break;
            }
        }
        
        if (mapping == null) {
            mapping = new EmitterMapping();
            mapping.emitter = e;
            mapping.emissionsPerSecond = e.getEmissionsPerSecond();
            
            this.emitters.add(mapping);
        }
        
        // While the effect runs, the emitter joins at once; otherwise it is taken off any spatial
        // and update() attaches it on activation.
        if (attachedEmitters) {
            getRealEmitterAttachmentNode().addControl(e);
        } else if (e.getSpatial() != null)
            e.getSpatial().removeControl(e);
        
        // set emission rate for duration of effect
        if (stoppedEmitters) {
            // emitters will start when effect is active
            e.setEmissionsPerSecond(0);
        } else if (mapping.emissionsPerSecond < 1) {
            // A rate below 1 marks a one-shot burst, so all particles are released at once instead
            // of streamed.
            e.killAllParticles();
            e.emitAllParticles();
        } else {
            e.setEmissionsPerSecond(mapping.emissionsPerSecond);
        }
    }
    
    public void addSound(final AudioNode audioNode) {
        addSound(null, 1, audioNode);
    }
    
    public void addSound(final Object key, final AudioNode audioNode) {
        addSound(key, 1, audioNode);
    }
    
    /**
     * Attach the given {@link AudioNode} to this EffectControl. Sounds added
     * with the same key are grouped, and one of them is picked at random
     * according to its weight when the effect plays.
     * @param key
     * @param weight
     * @param audioNode 
     */
    public void addSound(final Object key, int weight, final AudioNode audioNode) {
        SoundMapping soundMapping = null;
        
        // A null key never matches, so each unkeyed sound gets its own group and always plays.
        if (key != null) {
            for (SoundMapping mapping : sounds)
                if (mapping.key == key) {
                    soundMapping = mapping;
                    break;
                }
        }
        
        if (soundMapping == null) {
            soundMapping = new SoundMapping();
            soundMapping.key = key;
            sounds.add(soundMapping);
        } else {
            // New members copy the group's looping flag, since playback only checks the first
            // node's flag for the whole group.
            audioNode.setLooping(soundMapping.audioNodes.get(0).isLooping());
        }
        
        // Weights below 1 are raised to 1; for example 0 or -3 both become 1.
        if (weight < 1)
            weight = 1;
        soundMapping.audioNodes.setOccurrences(audioNode, weight);
    }
    
    /**
     * Set the emissions-per-second rate for an attached Emitter. The rate is
     * stored and applied immediately if the emitters are currently running.
     * @param emitter
     * @param emissionsPerSecond The new emission rate.
     */
    public void setEmissionsPerSecond(final Emitter emitter, final int emissionsPerSecond) {
        // An emitter that was never added is silently ignored.
        for (EmitterMapping mapping : emitters) {
            if (mapping.emitter != emitter)
                continue;

            mapping.emissionsPerSecond = emissionsPerSecond;

            if (!stoppedEmitters)
                mapping.emitter.setEmissionsPerSecond(emissionsPerSecond);

            break;
        }
    }
    
    /**
     * Copies the controlled spatial's world transform onto the emitter. It is skipped only when
     * the emitter hangs under the spatial itself and its particles follow it.
     */
    private void updateEmitterTransform(final EmitterMapping emitterMapping, final Node attachmentNode) {
        if (attachmentNode == spatial) {
            if (emitterMapping.emitter.getParticlesFollowEmitter())
                return;
        }
        
        final Transform worldTransform = spatial.getWorldTransform();
        emitterMapping.emitter.setLocalTranslation(worldTransform.getTranslation());
        emitterMapping.emitter.setLocalRotation(worldTransform.getRotation());
        emitterMapping.emitter.setLocalScale(worldTransform.getScale());
    }
    
    private void setAudioStatus(final AudioStatus audioStatus) {
        switch(audioStatus) {
            case Play:
                // First start since stopping: one weighted random node per group.
                if (stoppedEmitters) {
                    // emitters were not playing in the last update
                    for (SoundMapping soundMapping : sounds) {
                        AudioNode audioNode = soundMapping.audioNodes.random();
                        audioNode.play();
                    }
                } else {
                    // play another instance of sound(s)
                    for (SoundMapping soundMapping : sounds) {
                        // Retrigger while running: looping groups are skipped so they are not
                        // stacked, and one-shot groups look for an idle node first.
                        AudioNode audioNode = soundMapping.audioNodes.get(0);
                        if (!audioNode.isLooping()) {
                            // look for an entry of this sound that is not playing
                            while (audioNode.getStatus() == AudioSource.Status.Playing) {
                                // lastIndexOf steps past repeated entries of the same node, so the
                                // scan always moves forward and ends at the list end.
                                int nextIndex = soundMapping.audioNodes.lastIndexOf(audioNode) + 1;
                                if (nextIndex < soundMapping.audioNodes.size()) {
                                    audioNode = soundMapping.audioNodes.get(nextIndex);
                                } else {
                                    audioNode = null;
                                    break;
                                }
                            }
                            if (audioNode != null) {
                                audioNode.play();
                            } else {
                                // all are playing, so play a random instance
                                audioNode = soundMapping.audioNodes.random();
                                // Every node is busy, so an overlapping instance is played instead
                                // of restarting one.
                                audioNode.playInstance();
                            }
                        }
                    }
                }
                break;
            case Unpause:
                for (SoundMapping soundMapping : sounds)
                    for (AudioNode audioNode : soundMapping.audioNodes)
                        if (audioNode != null && audioNode.getStatus() == AudioSource.Status.Paused)
                            audioNode.play();
                break;
            case Pause:
                for (SoundMapping soundMapping : sounds)
                    for (AudioNode audioNode : soundMapping.audioNodes)
                        if (audioNode != null && audioNode.getStatus() == AudioSource.Status.Playing)
                            audioNode.pause();
                break;
            case Stop:
                for (SoundMapping soundMapping : sounds)
                    for (AudioNode audioNode : soundMapping.audioNodes)
                        if (audioNode != null)
                            audioNode.stop();
                break;
            default:
                throw new AssertionError(audioStatus.name());
        }
    }
    
    /**
     * Update all emitters
     * 
     * @param tpf
     */
    @Override
    public void update(final float tpf) {
        // A disabled control freezes everything, including the duration and grace timers.
        if (!this.enabled)
            return;
        
        final Node realEmitterAttachmentNode = getRealEmitterAttachmentNode();
        // update emitters
        if (active) {
            for (EmitterMapping mapping : emitters) {
                final Emitter e = mapping.emitter;
                
                // Attaches every emitter on the first active update after being detached.
                if (!attachedEmitters)
                    realEmitterAttachmentNode.addControl(e);
                
                // Rates are restored only on a start or a pulse. A pulse skips the kill, so its
                // burst adds to the particles still alive.
                if (stoppedEmitters || pulse) {
                    if (mapping.emissionsPerSecond < 1) {
                        if (!pulse)
                            e.killAllParticles();
                        e.emitAllParticles();
                    } else {
                        e.setEmissionsPerSecond(mapping.emissionsPerSecond);
                    }
                }
                
                updateEmitterTransform(mapping, realEmitterAttachmentNode);
            }

            // play sound
            if (stoppedEmitters || pulse)
                setAudioStatus(AudioStatus.Play);
            
            // These flags are cleared only after the sounds play, because the Play case reads
            // stoppedEmitters to choose between a fresh start and a retrigger.
            attachedEmitters = true;
            stoppedEmitters = false;
            pulse = false;
            
            // check duration
            if (!Float.isNaN(remainingEffectDuration)) {
                // Example: duration 2 and tpf 0.5 reach 0 after four updates, which is not below
                // 0, and deactivate on the fifth at -0.5. A pulse starts at 0, so it ends after a
                // single update.
                remainingEffectDuration -= tpf;

                if (remainingEffectDuration < 0f)
                    setActive(false);
            }
        } else {
            // do not kill emitters until all particles expire
            if (!attachedEmitters) {
                // this block is intentionally left blank
            } else {
                // The first inactive update after running resets the timer; the loop below raises
                // it to the longest particle life, so lives of 1.5 and 3 give a 3 second grace.
                if (!stoppedEmitters) {
                    // reset timer if not counting down
                    stoppedEmittersTimer = 0f;
                } else {
                    // count down timer for each update
                    stoppedEmittersTimer -= tpf;
                }
                
                for (EmitterMapping mapping : emitters) {
                    final Emitter e = mapping.emitter;
                    
                    if (!stoppedEmitters) {
                        stoppedEmittersTimer = e.getLifeMax() > stoppedEmittersTimer ? e.getLifeMax() : stoppedEmittersTimer;
                        e.setEmissionsPerSecond(0);
                    } else if (stoppedEmittersTimer < 0f) {
                        // kill all particles, stop making changes to emitter
                        e.killAllParticles();
                        // Removes the control from whichever spatial holds it, not necessarily the
                        // current attachment node.
                        e.getSpatial().removeControl(e);

                        attachedEmitters = false;
                    }
                    
                    updateEmitterTransform(mapping, realEmitterAttachmentNode);
                }
                
                // Sounds stop as soon as emission stops, without waiting for the particles to
                // expire.
                if (!stoppedEmitters)
                    setAudioStatus(AudioStatus.Stop);
                
                stoppedEmitters = true;
            }
        } 
    }
    
    /**
     * Kill all emitters and sounds for this EffectControl immediately,
     * without waiting for running particles to expire.
     */
    public void kill() {
        for (EmitterMapping mapping : emitters) {
            final Emitter e = mapping.emitter;
            e.killAllParticles();
            e.setEmissionsPerSecond(0);

            if (e.getSpatial() != null)
                e.getSpatial().removeControl(e);
        }
        
        attachedEmitters = false;
        stoppedEmitters = true;
        // With attachedEmitters false, update() skips the countdown until the effect runs again;
        // the infinite value leaves no stale countdown behind.
        stoppedEmittersTimer = Float.POSITIVE_INFINITY;
        setAudioStatus(AudioStatus.Stop);
    }

    /**
     * Activates or deactivates the effect. Effects may be activated and
     * deactivated without recreating an EffectControl or reattaching Emitters.
     * Effects may be paused by calling {@link #setEnabled(boolean) setEnabled(false)}.
     */
    public void setActive(final boolean setActive) {
        setActive(setActive, false);
    }
    
    /**
     * Activates or deactivates the effect. Effects may be activated and
     * deactivated without recreating an EffectControl or reattaching Emitters.
     * Effects may be paused by calling {@link #setEnabled(boolean) setEnabled(false)}.
     * @param pulseExplosion If {@code true}, the emitters and sounds are
     * started again on the next update; combined with {@code setActive==false}
     * the effect fires once and then deactivates.
     */
    public void setActive(final boolean setActive, final boolean pulseExplosion) {
        // Deactivate plus pulse keeps the effect active with zero time left, so it fires once and
        // then ends by timeout.
        if (!setActive && pulseExplosion) {
            active = true;
            pulse = true;
            remainingEffectDuration = 0f;
        } else {
            active = setActive;
            pulse = pulseExplosion;
            remainingEffectDuration = effectDuration;
        }
    }
    
    /**
     * Returns whether this EffectControl is active.
     * @return {@code true} is returned if this EffectControl is set to active
     * @see #setActive(boolean) 
     */
    public boolean isActive() {
        return active;
    }
    
    public float getEffectDuration() {
        return effectDuration;
    }
    
    /**
     * Set the duration in seconds for which this effect will occur when
     * {@link #setActive(boolean) } is called with {@code true}. Every time
     * {@code setActive(true)} is called the effect duration timer will be
     * reset to this value. May be set to negative or {@link Float#NaN}
     * for an infinite duration.
     * @param effectDuration 
     */
    public void setEffectDuration(final float effectDuration) {
        // Negative values become NaN (infinite). Zero is kept and ends the effect on the first
        // update with a positive tpf.
        if (effectDuration >= 0f)
            this.effectDuration = effectDuration;
        else
            this.effectDuration = Float.NaN;
    }
    
    /**
     * Makes the effect duration infinite.
     */
    public void clearEffectDuration() {
        this.effectDuration = Float.NaN;
    }
    
    /**
     * Gets the {@link Node} to which the emitters are attached. If no emitter
     * attachment Node has been set, this walks up from the controlled
     * spatial's parent to the root of the scene graph and returns it.
     * @return  SceneGraph Node to which the emitters are attached.
     * @see #setEmitterAttachmentNode(com.jme3.scene.Node) 
     * @see #getEmitterAttachmentNode()
     */
    private Node getRealEmitterAttachmentNode() {
        // Walks up to the topmost ancestor. This needs the controlled spatial to have a parent.
        if (emitterAttachmentNode == null) {
            Node parent = spatial.getParent();

            while (parent.getParent() != null)
                parent = parent.getParent();

            return parent;
        }
        
        return emitterAttachmentNode;
    }
    
    /**
     * Retrieves this EffectControl's emitter attachment {@code Node}
     * @return Emitter attachment {@code Node} if it has been set, else 
     * null
     * @see #setEmitterAttachmentNode(com.jme3.scene.Node) 
     */
    public Node getEmitterAttachmentNode() {
        return emitterAttachmentNode;
    }
    
    /**
     * Set the Node to which the emitters of this EffectControl are attached.
     * If {@code null}, the root of the controlled spatial's scene graph is used.
     * @param emitterAttachmentNode
     * @see #getEmitterAttachmentNode() 
     */
    public void setEmitterAttachmentNode(final Node emitterAttachmentNode) {
        this.emitterAttachmentNode = emitterAttachmentNode;
    }
    
    /**
     * Enables this EffectControl. A disabled EffectControl does nothing in its
     * {@link #update(float) } method. Note that emitters and sounds are paused
     * when this EffectControl is disabled.
     * @param setEnabled
     * @see #setActive(boolean) 
     */
    public void setEnabled(boolean setEnabled) {
        // Disabling also pauses playing sounds, and enabling resumes only those left paused.
        this.enabled = setEnabled;
        
        for (EmitterMapping e : emitters)
            e.emitter.setEnabled(enabled);

        if (enabled)
            setAudioStatus(AudioStatus.Unpause);
        else
            setAudioStatus(AudioStatus.Pause);
    }

    /**
     * Returns whether this EffectControl is enabled.
     * 
     * @return Enablement state
     * @see #setActive(boolean) 
     */
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void render(RenderManager rm, ViewPort vp) {
    }

    /**
     * This operation is not supported for this Control and will throw an
     * {@link UnsupportedOperationException}.
     * 
     * @param spatial
     */
    @Override
    public Control cloneForSpatial(final Spatial spatial) {
        throw new UnsupportedOperationException("EffectControl does not support the Cloneable Interface");
    }

    /**
     * This operation is not supported for this Control and will throw an
     * {@link UnsupportedOperationException}.
     * 
     * @param ex
     * @throws IOException
     */
    @Override
    public void write(JmeExporter ex) throws IOException {
        throw new UnsupportedOperationException("EffectControl does not support the Savable Interface");
    }
    
    /**
     * This operation is not supported for this Control and will throw an
     * {@link UnsupportedOperationException}.
     * 
     * @param im
     * @throws IOException
     */
    @Override
    public void read(JmeImporter im) throws IOException {
        throw new UnsupportedOperationException("EffectControl does not support the Savable Interface");
    }
}
