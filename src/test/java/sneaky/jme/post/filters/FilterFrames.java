/*
 * Forwards a frame's time step to the filter's preFrame, so a test can move its fade forward
 * without a render loop.
 */
package sneaky.jme.post.filters;

/**
 * Test helper: the headless renderer draws no frames, so tests advance the filter's fade here.
 */
public final class FilterFrames {

    private FilterFrames() {
    }

    public static void advance(FadingGrayScaleFilter filter, float tpf) {
        filter.preFrame(tpf);
    }
}
