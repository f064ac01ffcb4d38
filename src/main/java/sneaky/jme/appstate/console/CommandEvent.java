/*
 * Carries a console command's name together with the parser of its whole line to the listener
 * registered for that name.
 */
package sneaky.jme.appstate.console;

/**
 * A command typed into the console.
 */
public class CommandEvent {

    private final String command;
    private final CommandParser parser;

    public CommandEvent(String command, CommandParser parser) {
        this.command = command;
        this.parser = parser;
    }

    /**
     * The command name, the first word of the line.
     */
    public String getCommand() {
        return command;
    }

    public CommandParser getParser() {
        return parser;
    }
}
