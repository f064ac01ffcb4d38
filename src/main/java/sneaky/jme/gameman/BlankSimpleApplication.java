/*
 * Sets up a jME SimpleApplication with quiet logging, no settings dialog, no pause on focus loss
 * and default windowed settings. It starts either as a display or as an AWT canvas. startCanvas
 * places the canvas in a given container or, when none is given, in a new JFrame whose closing
 * stops the app.
 */
package sneaky.jme.gameman;

import com.jme3.app.SimpleApplication;
import com.jme3.app.state.AppState;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeCanvasContext;
import com.jme3.system.JmeContext;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

public class BlankSimpleApplication extends SimpleApplication {

    public BlankSimpleApplication() {
        this((AppState) null);
    }

    public BlankSimpleApplication(AppState... initialStates) {
        super(initialStates);

        // prevent unwanted stderr stacktraces
        Logger.getLogger("de.lessvoid.nifty").setLevel(Level.SEVERE);
        Logger.getLogger("de.lessvoid.nifty.effects.EffectProcessor").setLevel(Level.SEVERE);

        Logger.getLogger("org.lwjgl").setLevel(Level.SEVERE);
        Logger.getLogger("com.jme3").setLevel(Level.SEVERE);
        Logger.getLogger("").setLevel(Level.SEVERE);

        setShowSettings(false);
        setPauseOnLostFocus(false);
        
        AppSettings createdSettings;
        // If createAppSettings returns null, SimpleApplication keeps its own settings.
        if ((createdSettings = createAppSettings()) != null) {
            setSettings(createdSettings);
        }
    }

    /**
     * Called from the constructor, so an override runs before the subclass's field initializers.
     * Off Windows the size is scaled: 1280 × 0.695 = 889.6 → 889 and 720 × 0.695 = 500.4 → 500,
     * giving 889 by 500.
     */
    protected AppSettings createAppSettings() {
        AppSettings appSettings = new AppSettings(true);
        appSettings.setFrameRate(60);
        if (System.getProperty("os.name").toLowerCase().contains("windows")) {
            appSettings.setWidth(1280);
            appSettings.setHeight(720);
        } else {
            appSettings.setWidth((int) (1280 * .695));
            appSettings.setHeight((int) (720 * .695));
        }

        appSettings.setFullscreen(false);
        return appSettings;
    }

    @Override
    public final void start() {
        // Always uses a display context; canvas starts go through startCanvas instead.
        super.start(JmeContext.Type.Display);
    }

    /**
     * This does NOT mess with the {@link java.awt.GraphicsEnvironment}.
     *
     */
    public final void startCanvas(Container container) {
        // Makes sure settings exist before the frame and canvas read the title, width and height.
        setSettings(settings == null ? new AppSettings(true) : settings);

        if (container == null) {
            container = createNullContainer();
        }
        validateContainer(container);

        // createCanvas must run before startCanvas and getContext, so that the context is a canvas
        // context whose AWT Canvas can be added below.
        createCanvas();
        startCanvas();

        JmeCanvasContext ctx = (JmeCanvasContext) getContext();
        Canvas canvas = ctx.getCanvas();
        canvas.setSize(settings.getWidth(), settings.getHeight());

        container.add(canvas, BorderLayout.CENTER);
    }

    protected void validateContainer(Container container) {
        if (!(container.getLayout() instanceof BorderLayout)) {
            System.err.println("container was not using BorderLayout so setting it to border layout");
            container.setLayout(new BorderLayout());
        }
    }

    protected Container createNullContainer() {
        JFrame frame = new JFrame(settings.getTitle());
        frame.getContentPane().setLayout(new BorderLayout());
        // Disposing the frame fires windowClosed, which the listener turns into stop.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                stop();
            }
        });

        frame.setPreferredSize(new Dimension(settings.getWidth(), settings.getHeight()));
        frame.setSize(new Dimension(settings.getWidth(), settings.getHeight()));
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        return frame;
    }

    @Override
    public void simpleInitApp() {
    }
}
