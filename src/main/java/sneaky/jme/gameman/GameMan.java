package sneaky.jme.gameman;

import com.jme3.app.state.AppState;

import sneaky.jme.appstate.world.WorldAppState;
import sneaky.jme.gameman.gamesettings.GameSettings;
import sneaky.jme.gameman.menusystem.MenuSystem;

/**
 * This is a class that manages the starting and stopping of a game's world, and
 * it's menu system. This might be thought of as a 'game kernel'.
 *
 * @param <G> The game settings that are used.
 * @param <M> The type of menu system that is used.
 * @param <W> The world that is used for the game.
 */
public interface GameMan<G extends GameSettings, M extends MenuSystem, W extends WorldAppState> extends AppState {

    G getGameSettings();

    /**
     * Null until setManagedActivity has been called.
     */
    public ManagedActivity getManagedActivity();

    /**
     * @return The MenuSystem that this class manages. May be null.
     */
    M getMenuSystem();

    /**
     * @return The game's WorldAppState object. May be null.
     */
    W getWorld();

    /**
     *
     * @return If this GameMan has a MenuSystem to manage.
     */
    boolean hasMenuSystem();

    /**
     *
     * @return If this GameMan has a world loaded.
     */
    boolean hasWorld();

    /**
     * Loads and attaches a new world to the application. This should be called
     * during initialization if theres not a {@link MenuSystem}.
     */
    void loadWorld();

    /**
     * AbstractGameMan keeps only the first activity given and ignores later ones.
     */
    public void setManagedActivity(ManagedActivity managedActivity);

    /**
     * Detaches the game's world from the app.
     */
    void unloadWorld();
}
