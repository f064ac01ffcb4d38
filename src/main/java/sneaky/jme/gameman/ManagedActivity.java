/*
 * Android activity hooks for game managers: a Google API client, keyed settings storage and Play
 * Services availability text.
 */
package sneaky.jme.gameman;

import com.google.android.gms.common.api.GoogleApiClient;

import sneaky.jme.gameman.gamesettings.SettingsIO;

public interface ManagedActivity {

    public GoogleApiClient getGoogleApiClient();

    public SettingsIO getSettingsIO(String appSettingsKey);

    public String isGooglePlayServicesAvailable();
}
