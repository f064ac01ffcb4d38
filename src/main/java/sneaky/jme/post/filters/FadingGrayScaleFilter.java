/*
 * Post-processing filter that fades a gray amount toward a target over time. The fade methods set
 * a target and a direction. preFrame() then moves the amount each frame at one full unit per
 * duration seconds, and it snaps to the target and stops once the amount passes it. getMaterial()
 * hands the current amount to the material that initFilter() loads.
 */
package sneaky.jme.post.filters;

import com.jme3.asset.AssetManager;
import com.jme3.export.JmeExporter;
import com.jme3.export.JmeImporter;
import com.jme3.export.OutputCapsule;
import com.jme3.material.Material;
import com.jme3.math.FastMath;
import com.jme3.post.Filter;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;

import java.io.IOException;

public class FadingGrayScaleFilter extends Filter {

    private boolean playing = false;
    private float amountOfGray = 0f;
    /**
     * Sign of the running fade: +1 toward more gray, -1 toward less, 0 when idle.
     */
    private float direction = 0f;
    /**
     * Seconds per change of 1.0 in amountOfGray. A fade from 0.25 to 1 with duration 2 moves 0.5
     * per second and takes 1.5 seconds.
     */
    private float duration = 1f;
    private float target = 0f;

    public FadingGrayScaleFilter() {
        super("Fade Gray In/Out");
    }

    public FadingGrayScaleFilter(float duration) {
        this();
        this.duration = duration;
    }

    @Override
    protected Material getMaterial() {
        // Resends the value each time the filter framework asks for the material, so the steps
        // taken in preFrame() reach the shader.
        material.setFloat("AmountOfGray", amountOfGray);
        return material;
    }

    @Override
    protected void initFilter(AssetManager manager, RenderManager renderManager, ViewPort vp, int w, int h) {
        material = new Material(manager, "sneaky/jme/post/filters/FadingGrayScale.j3md");
    }

    @Override
    protected void preFrame(float tpf) {
        if (playing) {
            // With tpf 0.016 and duration 1, each frame adds 0.016 in the fade's direction. The
            // checks below clamp any overshoot to exactly the target.
            amountOfGray += direction * tpf / duration;
            if (direction > 0f && amountOfGray > target) {
                amountOfGray = target;
                direction = 0f;
                playing = false;
            } else if (direction < 0f && amountOfGray < target) {
                amountOfGray = target;
                direction = 0f;
                playing = false;
            }
        }
    }

    public void fadeToColor() {
        target = 0f;
        direction = -1f;
        playing = true;
    }

    public void fadeToGray() {
        target = 1f;
        direction = 1f;
        playing = true;
    }

    public void fadeTo(float amountOfGrayValue) {
        // A zero sign means the amount already equals the value, so no fade is started.
        direction = FastMath.sign(amountOfGrayValue - amountOfGray);
        if (direction != 0f) {
            target = amountOfGrayValue;
            playing = true;
        }
    }

    public void fadeTo(float startAmountOfGrayValue, float endAmountOfGrayValue) {
        setAmountOfGray(startAmountOfGrayValue);
        fadeTo(endAmountOfGrayValue);
    }

    public void pause() {
        playing = false;
    }

    public void setAmountOfGray(float amountOfGrayValue) {
        this.amountOfGray = amountOfGrayValue;
        // The material only exists after initFilter(); before that the value is kept here and
        // applied later by getMaterial().
        if (material != null) {
            material.setFloat("AmountOfGray", this.amountOfGray);
        }
    }

    public float getAmountOfGray() {
        return this.amountOfGray;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public float getDuration() {
        return duration;
    }

    @Override
    public void write(JmeExporter ex) throws IOException {
        super.write(ex);
        OutputCapsule oc = ex.getCapsule(this);
        // Only duration is saved and loaded; the gray amount and any running fade start over after
        // loading.
        oc.write(duration, "duration", 1f);
    }

    @Override
    public void read(JmeImporter im) throws IOException {
        super.read(im);
        duration = im.getCapsule(this).readFloat("duration", 1f);
    }

}
