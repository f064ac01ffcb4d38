package sneaky.jme.gameman.gamesettings;

import com.jme3.system.AppSettings;

/**
 * A store of AppSettings, such as the desktop's preferences or an Android activity's own.
 */
public interface SettingsIO {

    /**
     * Copies the stored settings into appSettings.
     */
    void load(AppSettings appSettings) throws Exception;
}
