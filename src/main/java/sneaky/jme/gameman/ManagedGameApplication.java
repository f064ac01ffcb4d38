/*
 * Wraps the application's lifecycle hooks so that each first runs the superclass behaviour and
 * then tells every registered listener. For AWT panels, startAWTPanel records the target container
 * and selects AwtPanelsContext as the renderer. Initialize then detects that context, creates an
 * accelerated panel, routes input through it and hands it to listeners, and after that the AWT
 * thread adds the panel to the container.
 */
package sneaky.jme.gameman;

import com.jme3.system.AppSettings;
import com.jme3.system.JmeContext;
import com.jme3.system.awt.AwtPanel;
import com.jme3.system.awt.AwtPanelsContext;
import com.jme3.system.awt.PaintMode;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The application an AbstractGameMan runs. It tells its listeners about its lifecycle and can
 * also start inside an AWT panel.
 */
public class ManagedGameApplication extends BlankSimpleApplication {

    /**
     * Copy-on-write, so a listener may remove itself from inside a callback without breaking the
     * notification loop.
     */
    private final List<ManagedGameListener> listeners = new CopyOnWriteArrayList<>();
    private Container awtPanelContainer;

    public void addListener(ManagedGameListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ManagedGameListener listener) {
        listeners.remove(listener);
    }

    public AppSettings getSettings() {
        return settings;
    }

    /**
     * Starts on an AwtPanelsContext and, once initialized, puts its panel in the container (a
     * frame of its own when null) the way startCanvas places its canvas.
     */
    public final void startAWTPanel(Container container) {
        // Without prior settings a new AppSettings(true) is used, which starts from the engine
        // defaults. Existing settings are kept, and only their renderer is changed.
        setSettings(settings == null ? new AppSettings(true) : settings);
        settings.setCustomRenderer(AwtPanelsContext.class);
        awtPanelContainer = container;
        start();
    }

    @Override
    public void start(JmeContext.Type contextType, boolean waitFor) {
        super.start(contextType, waitFor);
        // Listeners hear started only after the superclass start call has returned.
        tell(ManagedGameListener::started);
    }

    @Override
    public void startCanvas(boolean waitFor) {
        super.startCanvas(waitFor);
        tell(ManagedGameListener::started);
    }

    @Override
    public void initialize() {
        super.initialize();
        tell(ManagedGameListener::initialized);
        if (context instanceof AwtPanelsContext) {
            AwtPanelsContext panelsContext = (AwtPanelsContext) context;
            final AwtPanel panel = panelsContext.createPanel(PaintMode.Accelerated);
            panel.setPreferredSize(new Dimension(settings.getWidth(), settings.getHeight()));
            // Makes the panel the source of mouse and key input for the context.
            panelsContext.setInputSource(panel);
            // Listeners get the panel on the thread running initialize, before it is in any
            // container.
            tell(listener -> listener.initAwtPanel(panel));
            // The container is changed on the AWT event thread, as Swing and AWT components
            // require.
            EventQueue.invokeLater(() -> {
                Container container = awtPanelContainer == null ? createNullContainer() : awtPanelContainer;
                validateContainer(container);
                container.add(panel, BorderLayout.CENTER);
                // validate lays the container out again so the newly added panel gets its place.
                container.validate();
            });
        }
    }

    @Override
    public void reshape(int w, int h) {
        super.reshape(w, h);
        tell(listener -> listener.reshape(w, h));
    }

    @Override
    public void gainFocus() {
        super.gainFocus();
        tell(ManagedGameListener::gainFocus);
    }

    @Override
    public void loseFocus() {
        super.loseFocus();
        tell(ManagedGameListener::loseFocus);
    }

    @Override
    public void destroy() {
        super.destroy();
        tell(ManagedGameListener::destroyed);
    }

    private void tell(Consumer<ManagedGameListener> event) {
        for (ManagedGameListener listener : listeners) {
            event.accept(listener);
        }
    }
}
