/*
 * Implements all seven ManagedGameListener callbacks as no-ops, including initAwtPanel, which
 * ManagedGameApplication calls only when running on an AWT panels context.
 */
package sneaky.jme.gameman;

import com.jme3.system.awt.AwtPanel;

/**
 * A ManagedGameListener with empty callbacks, so a subclass overrides only the ones it needs.
 */
public class ManagedGameAdapter implements ManagedGameListener {

    @Override
    public void started() {
    }

    @Override
    public void initialized() {
    }

    @Override
    public void initAwtPanel(AwtPanel awtPanel) {
    }

    @Override
    public void reshape(int width, int height) {
    }

    @Override
    public void gainFocus() {
    }

    @Override
    public void loseFocus() {
    }

    @Override
    public void destroyed() {
    }
}
