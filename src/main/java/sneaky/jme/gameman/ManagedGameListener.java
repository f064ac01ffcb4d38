/*
 * Callbacks through which a ManagedGameApplication reports its lifecycle to listeners: the start
 * request, initialization, the AWT panel it renders into, reshapes, focus changes and destruction.
 */
package sneaky.jme.gameman;

import com.jme3.system.awt.AwtPanel;

/**
 * Hears the lifecycle of a ManagedGameApplication.
 */
public interface ManagedGameListener {

    /**
     * The application's context has been asked to start.
     */
    void started();

    /**
     * The application has initialized, on the update thread.
     */
    void initialized();

    /**
     * The panel an application started with startAWTPanel renders into, once initialized.
     */
    void initAwtPanel(AwtPanel awtPanel);

    void reshape(int width, int height);

    void gainFocus();

    void loseFocus();

    void destroyed();
}
