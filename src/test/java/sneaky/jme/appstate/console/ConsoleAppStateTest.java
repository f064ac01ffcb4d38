/*
 * Checks a console state that draws an input line and a block of output lines under a GUI node
 * named "Console". Each typed line is split into a command and parameters and handed as a
 * CommandEvent to the listener registered for that command; unknown commands are echoed as
 * "Unknown command: …". @Before registers "greet", attaches the state, runs two frames and clicks
 * the input line, so every test starts with the console focused. The number of output lines and
 * their size are set at runtime, and only the last lines are shown.
 */
package sneaky.jme.appstate.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jme3.input.KeyInput;
import com.jme3.scene.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sneaky.Headless;
import sneaky.jme.gameman.ManagedGameApplication;
import sneaky.jme.gui.GuiElement;

public class ConsoleAppStateTest {

    /**
     * The listener fills this list while the test reads it, so the list is wrapped to be
     * synchronized.
     */
    private final List<CommandEvent> heard = Collections.synchronizedList(new ArrayList<>());
    /**
     * Kept as a field so that unregisterCommands can be given the same instance that was
     * registered.
     */
    private final CommandListener greet = heard::add;
    private ManagedGameApplication app;
    private ConsoleAppState console;

    @Before
    public void startConsole() {
        app = Headless.start(new ManagedGameApplication());
        console = new ConsoleAppState();
        console.registerCommand("greet", greet);
        Headless.run(app, () -> app.getStateManager().attach(console));
        Headless.frames(app, 2);
        // the input line sits at the bottom, right of the 200 pixel info column
        Headless.click(app, 300, 10);
    }

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Child 0 is the input line and child 1 the output block, as the layout checks at 327–328
     * show.
     */
    private GuiElement line(int index) {
        Node consoleNode = (Node) app.getGuiNode().getChild("Console");
        return (GuiElement) consoleNode.getChild(index);
    }

    @Test
    public void aTypedLineReachesTheListenerOfItsCommandWithItsParameters() {
        // "greet bob" gives command "greet", one parameter "bob", and a parser that still contains
        // the whole line; bare "greet" gives no parameters.
        Headless.typeLine(app, "greet bob");
        Headless.typeLine(app, "greet");
        assertEquals(2, heard.size());
        CommandEvent first = heard.get(0);
        assertEquals("greet", first.getCommand());
        assertEquals(1, first.getParser().getNumParameters());
        assertEquals("bob", first.getParser().get(0));
        assertTrue(first.getParser().contains("greet bob"));
        assertTrue(heard.get(1).getParser().hasNoParameters());
        assertEquals("the line is cleared", "", line(0).getText());

        // A blank line runs nothing; the characters typed without Enter stay in the input line
        // after Escape, so only the two earlier events are heard.
        Headless.typeLine(app, "   ");
        for (char c : "greet".toCharArray()) {
            Headless.key(app, 0, c);
        }
        Headless.key(app, KeyInput.KEY_ESCAPE, (char) 27);
        assertEquals("blank lines and Escape run nothing", 2, heard.size());
        assertEquals("greet", line(0).getText().trim());
    }

    @Test
    public void unknownAndTakenNamesAreRefused() {
        try {
            // A taken name throws IllegalStateException, unlike the IllegalArgumentException style
            // of the other states.
            console.registerCommand("greet", evt -> { });
            fail("the name is taken");
        } catch (IllegalStateException expected) {
        }
        // Gives the console two output lines so the unknown-command echo becomes visible; the
        // input line is clicked again before typing.
        Headless.run(app, () -> console.setConsoleLinesAndSize(2, 17));
        Headless.click(app, 300, 10);
        Headless.typeLine(app, "nope");
        assertEquals("Unknown command: nope", line(1).getText());

        // After unregistering, "greet" is unknown too, and the two echoes fill both output lines.
        console.unregisterCommands(greet);
        Headless.typeLine(app, "greet");
        assertTrue(heard.isEmpty());
        assertEquals("Unknown command: nope\nUnknown command: greet", line(1).getText());
    }

    @Test
    public void theOutputShowsItsLastLinesAtTheirSize() {
        // There are no output lines by default, so the Console node holds just the input line.
        assertEquals(0, console.getConsoleNumLines());
        assertEquals("only the input line", 1, ((Node) app.getGuiNode().getChild("Console")).getQuantity());
        Headless.run(app, () -> {
            // Three lines are appended to a two-line output; only the last two, "two\nthree", are
            // shown, and with size 34 the block's x scale is 2.
            console.setConsoleLinesAndSize(2, 34);
            console.appendConsole("one\ntwo");
            console.appendConsoleError("three");
        });
        assertEquals(2, console.getConsoleNumLines());
        assertEquals("two\nthree", line(1).getText());
        assertEquals(2f, line(1).getLocalScale().x, 0f);
        assertEquals("the input line is at the bottom, the output above it", 0f, line(0).getLocalTranslation().y, 0f);
        assertTrue(line(1).getLocalTranslation().y > 0);
    }
}
