/*
 * Answers platform questions by asking the engine's JmeSystem which operating system it detected.
 */
package sneaky.jme.util;

import com.jme3.system.JmeSystem;
import com.jme3.system.Platform;

/**
 * Questions about the platform the engine runs on.
 */
public class UtPlatform {

    private UtPlatform() {
    }

    public static boolean isAndroid() {
        return JmeSystem.getPlatform().getOs() == Platform.Os.Android;
    }
}
