/*
 * Checks that FadingGrayScaleFilter's material definition and shader load, that its fade steps
 * over time, and what survives a binary save and load. FilterFrames.advance feeds elapsed seconds
 * to the filter, so the fade runs without rendering.
 */
package sneaky.jme.post.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.jme3.asset.AssetKey;
import com.jme3.export.binary.BinaryExporter;
import com.jme3.material.Material;
import com.jme3.shader.VarType;

import org.junit.Test;

import sneaky.Headless;

public class FadingGrayScaleFilterTest {

    @Test
    public void itsMaterialLoadsWithTheAmountOfGrayAndItsShader() {
        Material material = new Material(Headless.assetManager(), "sneaky/jme/post/filters/FadingGrayScale.j3md");
        material.setFloat("AmountOfGray", 0.5f);
        assertEquals(VarType.Float, material.getMaterialDef().getMaterialParam("AmountOfGray").getVarType());
        assertNotNull(Headless.assetManager().locateAsset(new AssetKey<>("sneaky/jme/post/filters/FadingGrayScale.frag")));
    }

    @Test
    public void itFadesTowardTheTargetOverTheDurationAndStopsThere() {
        // With a 2-second duration the amount moves 0.5 per second, so 0.5 s gives 0.25, and it
        // stops at the 0.5 target. A zero second argument to fadeTo or a pause holds the amount,
        // and fading to the current amount changes nothing.
        FadingGrayScaleFilter filter = new FadingGrayScaleFilter(2f);
        filter.fadeTo(0.5f);
        FilterFrames.advance(filter, 0.5f);
        assertEquals(0.25f, filter.getAmountOfGray(), 1e-6f);
        FilterFrames.advance(filter, 2f);
        assertEquals("clamped at the target", 0.5f, filter.getAmountOfGray(), 0f);
        FilterFrames.advance(filter, 1f);
        assertEquals(0.5f, filter.getAmountOfGray(), 0f);

        filter.fadeTo(1f, 0f);
        FilterFrames.advance(filter, 1f);
        assertEquals(0.5f, filter.getAmountOfGray(), 1e-6f);
        filter.pause();
        FilterFrames.advance(filter, 1f);
        assertEquals("paused", 0.5f, filter.getAmountOfGray(), 1e-6f);

        filter.setAmountOfGray(0.2f);
        filter.fadeTo(0.2f);
        FilterFrames.advance(filter, 1f);
        assertEquals("already at the target", 0.2f, filter.getAmountOfGray(), 0f);
    }

    @Test
    public void onlyTheDurationIsSaved() throws Exception {
        // After saveAndLoad the duration of 3 comes back, but the amount of 0.7 returns as 0.
        FadingGrayScaleFilter filter = new FadingGrayScaleFilter(3f);
        filter.setAmountOfGray(0.7f);
        FadingGrayScaleFilter copy = BinaryExporter.saveAndLoad(Headless.assetManager(), filter);
        assertEquals(3f, copy.getDuration(), 0f);
        assertEquals(0f, copy.getAmountOfGray(), 0f);
    }
}
