/*
 * Configures and launches the example: the settings factory turns on debug mode and the developer
 * console, the menu factory supplies none, and the world factory builds a fresh ExampleWorld each
 * time it is called, while main picks a start method from the first argument.
 */
package sneaky.example;

import sneaky.jme.gameman.AbstractGameMan;
import sneaky.jme.gameman.gamesettings.GameSettings;
import sneaky.jme.gameman.menusystem.MenuSystem;

/**
 * A game as a user of the library writes one: debug mode and the developer console on, no menu
 * system, so the world loads and starts by itself. Escape pauses it (fading to gray).
 * <p>
 * Run with no argument for a window, "canvas" for a canvas in a frame of its own, or "panel"
 * for an AWT panel in a frame.
 */
public class ExampleGame extends AbstractGameMan<GameSettings, MenuSystem, ExampleWorld> {

    @Override
    protected GameSettings createGameSettings() {
        GameSettings settings = new GameSettings();
        settings.debugMode = true;
        settings.developerConsole = true;
        return settings;
    }

    @Override
    protected MenuSystem createMenuSystem() {
        return null;
    }

    @Override
    protected ExampleWorld createWorld() {
        return new ExampleWorld();
    }

    public static void main(String[] args) {
        ExampleGame game = new ExampleGame();
        // With no arguments the mode is the empty string, which matches neither name and so falls
        // through to the plain window start.
        String mode = args.length > 0 ? args[0] : "";
        if ("canvas".equals(mode)) {
            game.startCanvas(null);
        } else if ("panel".equals(mode)) {
            game.startAwtPanel(null);
        } else {
            game.start();
        }
    }
}
