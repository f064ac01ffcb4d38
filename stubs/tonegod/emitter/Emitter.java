/*
 * REPLACEMENT: a small working stand-in for the tonegod particle emitter, which is not served.
 * It hands the particles to jME's own com.jme3.effect.ParticleEmitter, and offers only the
 * members that sneaky's EffectControl calls. As a Control, added to a Node it puts its particle
 * emitter under that node; removed, it takes it away again.
 */
package tonegod.emitter;

import com.jme3.asset.AssetManager;
import com.jme3.effect.ParticleEmitter;
import com.jme3.material.Material;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.AbstractControl;

public class Emitter extends AbstractControl {

    private final ParticleEmitter particles;

    /**
     * @param particles the configured jME emitter that does the work
     */
    public Emitter(ParticleEmitter particles) {
        this.particles = particles;
    }

    /**
     * Gives the particles the engine's point sprite material when they have none.
     */
    public void initialize(AssetManager assetManager) {
        if (particles.getMaterial() == null) {
            particles.setMaterial(new Material(assetManager, "Common/MatDefs/Misc/Particle.j3md"));
        }
    }

    @Override
    public void setSpatial(Spatial spatial) {
        super.setSpatial(spatial);
        if (spatial instanceof Node) {
            ((Node) spatial).attachChild(particles);
        } else {
            particles.removeFromParent();
        }
    }

    /**
     * A disabled emitter is frozen in time.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        particles.setEnabled(enabled);
    }

    public int getEmissionsPerSecond() {
        return (int) particles.getParticlesPerSec();
    }

    public void setEmissionsPerSecond(int emissionsPerSecond) {
        particles.setParticlesPerSec(emissionsPerSecond);
    }

    public void killAllParticles() {
        particles.killAllParticles();
    }

    public void emitAllParticles() {
        particles.emitAllParticles();
    }

    /**
     * Particles follow the emitter when they live in its local space.
     */
    public boolean getParticlesFollowEmitter() {
        return !particles.isInWorldSpace();
    }

    /**
     * The longest life of a particle, in seconds.
     */
    public float getLifeMax() {
        return particles.getHighLife();
    }

    public void setLocalTranslation(Vector3f translation) {
        particles.setLocalTranslation(translation);
    }

    public void setLocalRotation(Quaternion rotation) {
        particles.setLocalRotation(rotation);
    }

    public void setLocalScale(Vector3f scale) {
        particles.setLocalScale(scale);
    }

    @Override
    protected void controlUpdate(float tpf) {
    }

    @Override
    protected void controlRender(RenderManager rm, ViewPort vp) {
    }
}
