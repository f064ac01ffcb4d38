/*
 * Holds a game's engine AppSettings together with the console, debug-mode and world-loading flags,
 * and fills the AppSettings from an exchangeable SettingsIO. Until setSettingsIO is called,
 * loading copies the engine's stored settings under APPSETTINGS_KEY into a fresh AppSettings that
 * starts from the engine defaults.
 */
package sneaky.jme.gameman.gamesettings;

import com.jme3.system.AppSettings;

import sneaky.log.UtLog;

/**
 * A game's settings: the engine's AppSettings, read from a SettingsIO, and the flags that
 * AbstractGameMan acts on.
 */
public class GameSettings {

    /**
     * The key the AppSettings are stored under, on the desktop in the engine's preferences.
     */
    public static final String APPSETTINGS_KEY = "sneaky.GameSettings";

    /**
     * Attaches the developer console.
     */
    public boolean developerConsole = false;

    /**
     * Attaches the debug mode and its fly camera.
     */
    public boolean debugMode = false;

    /**
     * Loads the world on a worker thread.
     */
    public boolean loadWorldOnSeperateThread = false;

    /**
     * Built with defaults (the true argument), so getAppSettings returns usable values even when
     * loading is never called or fails.
     */
    private AppSettings appSettings = new AppSettings(true);
    private SettingsIO settingsIO = settings -> settings.load(APPSETTINGS_KEY);

    public AppSettings getAppSettings() {
        return appSettings;
    }

    /**
     * Reads the stored AppSettings through the current SettingsIO.
     */
    public void loadSettings() {
        try {
            settingsIO.load(appSettings);
        } catch (Exception e) {
            // A failed load is logged and swallowed, leaving appSettings with whatever values it
            // already held.
            UtLog.error.log("could not load the settings", e);
        }
    }

    /**
     * Switches to the store and loads appSettings from it.
     */
    public void setSettingsIO(AppSettings appSettings, SettingsIO settingsIO) {
        // Both fields are replaced before loading, so the new store fills the new object; the
        // previous AppSettings is no longer returned by getAppSettings.
        this.appSettings = appSettings;
        this.settingsIO = settingsIO;
        loadSettings();
    }
}
