/*
 * Callback the console runs when a line names one of its commands.
 */
package sneaky.jme.appstate.console;

/**
 * Runs the console commands it is registered for.
 */
public interface CommandListener {

    void execute(CommandEvent evt);
}
