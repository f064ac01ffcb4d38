/*
 * Returns the first animation name listed by a spatial's AnimControl, or null if it has no
 * AnimControl.
 */
package sneaky.jme.util;

import com.jme3.animation.AnimControl;
import com.jme3.scene.Spatial;

import java.util.LinkedList;

/**
 * Anim = Animation.
 */
public class AnimHelper {

    public static String getFirstAnimationName(Spatial s) {
        AnimControl animControl = s.getControl(AnimControl.class);
        return animControl == null ? null : new LinkedList<String>(animControl.getAnimationNames()).get(0);
    }
}
