/*
 * Trims a console line and wraps ArgumentStringParser, turning its parameter list into a list that
 * is never null and that the counting and indexed getters share.
 */
package sneaky.jme.appstate.console;

import java.util.Collections;
import java.util.List;

import sneaky.util.ArgumentStringParser;

/**
 * One typed line: the command name, then its parameters.
 */
public class CommandParser {

    private final ArgumentStringParser parser;

    public CommandParser(String line) {
        parser = new ArgumentStringParser(line.trim());
    }

    /**
     * Null for an empty line.
     */
    public String getCommand() {
        return parser.getCommand();
    }

    /**
     * As ArgumentStringParser's: "cam v" is true for the command cam with the parameter v.
     */
    public boolean contains(String commandWithParameters) {
        return parser.contains(commandWithParameters);
    }

    public boolean hasNoParameters() {
        return getNumParameters() == 0;
    }

    public int getNumParameters() {
        return parameters().size();
    }

    public String get(int index) {
        return parameters().get(index);
    }

    /**
     * A null list from the parser becomes an empty one, so a bare command reports 0 parameters,
     * and get then throws IndexOutOfBoundsException for any index.
     */
    private List<String> parameters() {
        List<String> parameters = parser.get();
        return parameters == null ? Collections.<String>emptyList() : parameters;
    }
}
