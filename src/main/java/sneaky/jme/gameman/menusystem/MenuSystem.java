package sneaky.jme.gameman.menusystem;

import com.jme3.app.state.AppState;

import sneaky.jme.appstate.world.WorldListener;

/**
 * A game's menus. AbstractGameMan attaches it and tells it every world event; it asks the
 * GameMan to load and unload worlds.
 */
public interface MenuSystem extends AppState, WorldListener {
}
