/*
 * Holds a command table, a capped output history with an error flag for each line, and a GUI node
 * with the input field and the output label. Initialize loads the font, builds the layout and
 * attaches both the node and a raw key listener, and cleanup removes them. The raw listener flags
 * Enter; the input field's text callback then consumes the flag and dispatches the line through
 * CommandParser to the listener looked up by name. Output goes back through append and showOutput.
 */
package sneaky.jme.appstate.console;

import com.jme3.app.Application;
import com.jme3.app.SimpleApplication;
import com.jme3.app.state.AbstractAppState;
import com.jme3.app.state.AppStateManager;
import com.jme3.font.BitmapFont;
import com.jme3.input.KeyInput;
import com.jme3.input.RawInputListener;
import com.jme3.input.event.JoyAxisEvent;
import com.jme3.input.event.JoyButtonEvent;
import com.jme3.input.event.KeyInputEvent;
import com.jme3.input.event.MouseButtonEvent;
import com.jme3.input.event.MouseMotionEvent;
import com.jme3.input.event.TouchEvent;
import com.jme3.math.ColorRGBA;
import com.jme3.scene.Node;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sneaky.jme.gui.GuiElement;

/**
 * The developer console: an input line at the bottom of the screen, to the right of the 200
 * pixel column the debug info uses, and the output lines above it. A typed line runs the listener
 * registered for its command name when Enter is pressed.
 */
public class ConsoleAppState extends AbstractAppState {

    private static final float INFO_COLUMN_WIDTH = 200;
    private static final int MAX_OUTPUT_LINES = 100;
    private static final ColorRGBA ERROR_COLOR = ColorRGBA.Red;

    /**
     * A LinkedHashMap keeps commands in registration order, and one listener may own several
     * names.
     */
    private final Map<String, CommandListener> commands = new LinkedHashMap<>();
    private final List<String> output = new ArrayList<>();
    /**
     * Runs in step with output: entry i says whether line i is drawn in the error colour.
     */
    private final List<Boolean> outputErrors = new ArrayList<>();
    private final Node consoleNode = new Node("Console");
    private final EnterListener enterListener = new EnterListener();
    private boolean enterPressed = false;
    private int numLines = 0;
    /**
     * Zero means unset, so initialize falls back to the rendered size of the font.
     */
    private float size = 0;

    private Application app;
    private BitmapFont font;
    private GuiElement input;
    private GuiElement outputText;

    @Override
    public void initialize(AppStateManager stateManager, Application app) {
        super.initialize(stateManager, app);
        this.app = app;
        font = app.getAssetManager().loadFont("Interface/Fonts/Default.fnt");
        if (size <= 0) {
            size = font.getCharSet().getRenderedSize();
        }
        layout();
        Node guiNode = app instanceof SimpleApplication ? ((SimpleApplication) app).getGuiNode() : (Node) app.getGuiViewPort().getScenes().get(0);
        guiNode.attachChild(consoleNode);
        app.getInputManager().addRawInputListener(enterListener);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        consoleNode.removeFromParent();
        app.getInputManager().removeRawInputListener(enterListener);
    }

    /**
     * Builds the input line and the output lines, scaled so that the text is size pixels high.
     */
    private void layout() {
        // The typed text is carried over because the fields are rebuilt from scratch on every
        // layout.
        String typed = input == null ? "" : input.getText();
        consoleNode.detachAllChildren();
        // Glyphs are drawn at the rendered size of the font, so this ratio scales them to size:
        // with a 17-pixel font, a size of 17 gives 1 and a size of 34 gives 2.
        float scale = size / font.getCharSet().getRenderedSize();
        // The width is divided by the scale because the elements are scaled afterwards. On a
        // 1024-pixel screen at scale 1, the field is 824 wide and starts at x 200. The width never
        // goes below 200, so on screens narrower than 400 the field starts left of x 200.
        float width = Math.max(INFO_COLUMN_WIDTH, app.getGuiViewPort().getCamera().getWidth() - INFO_COLUMN_WIDTH) / scale;
        float lineHeight = font.getCharSet().getLineHeight();

        input = GuiElement.makeTextField(app, typed, width, lineHeight + 10);
        input.setTextAlignment(BitmapFont.Align.Left);
        input.setListener(new GuiElement.GuiElementAdapter() {
            @Override
            public void onTextInput(GuiElement source) {
                // Only a text callback in a frame where Enter was pressed runs the line, and the
                // flag is cleared first so the line runs at most once.
                if (enterPressed) {
                    enterPressed = false;
                    String line = input.getText();
                    input.clearText();
                    execute(line);
                    input.setEditFocus(true);
                }
            }
        });
        input.setLocalScale(scale);
        consoleNode.attachChild(input);

        outputText = null;
        if (numLines > 0) {
            outputText = GuiElement.makeLabel(app, "", width, numLines * lineHeight + 10);
            outputText.setTextAlignment(BitmapFont.Align.Left);
            outputText.setLocalScale(scale);
            // Lifts the output label by the scaled height of the input field so that it sits
            // directly above it.
            outputText.setLocalTranslation(0, (lineHeight + 10) * scale);
            consoleNode.attachChild(outputText);
            showOutput();
        }
        consoleNode.setLocalTranslation(app.getGuiViewPort().getCamera().getWidth() - width * scale, 0, 0);
    }

    private void execute(String line) {
        CommandParser parser = new CommandParser(line);
        String command = parser.getCommand();
        // CommandParser trims the line, so blank or whitespace-only lines end here without any
        // output.
        if (command == null || command.isEmpty()) {
            return;
        }
        CommandListener listener = commands.get(command);
        if (listener == null) {
            appendConsoleError("Unknown command: " + command);
        } else {
            listener.execute(new CommandEvent(command, parser));
        }
    }

    /**
     * @throws IllegalStateException if the command name is taken
     */
    public void registerCommand(String command, CommandListener listener) {
        if (commands.containsKey(command)) {
            throw new IllegalStateException("The command '" + command + "' is already registered.");
        }
        commands.put(command, listener);
    }

    /**
     * Removes every command the listener was registered for.
     */
    public void unregisterCommands(CommandListener listener) {
        // Compares by identity and removes every name mapped to the listener, since one lambda may
        // serve several commands.
        commands.values().removeIf(registered -> registered == listener);
    }

    public void appendConsole(String text) {
        append(text, false);
    }

    /**
     * Appends the text in the error colour.
     */
    public void appendConsoleError(String text) {
        append(text, true);
    }

    private void append(String text, boolean error) {
        // String.valueOf turns null into the text "null". The split accepts both \n and \r\n
        // endings and drops trailing empty lines, while an empty string still yields one empty
        // line.
        for (String line : String.valueOf(text).split("\\r?\\n")) {
            output.add(line);
            outputErrors.add(error);
        }
        // Drops the oldest lines from both lists together until 100 remain. Lines are kept even
        // while none are shown, so a later layout with more lines shows the history.
        while (output.size() > MAX_OUTPUT_LINES) {
            output.remove(0);
            outputErrors.remove(0);
        }
        if (outputText != null) {
            showOutput();
        }
    }

    private void showOutput() {
        int first = Math.max(0, output.size() - numLines);
        StringBuilder text = new StringBuilder();
        List<int[]> errorRanges = new ArrayList<>();
        for (int i = first; i < output.size(); i++) {
            if (text.length() > 0) {
                text.append('\n');
            }
            if (outputErrors.get(i)) {
                // Records the character range of the line in the joined text, after any newline: a
                // normal "a" followed by an error "bad" gives "a\nbad" and the range 2 to 5.
                errorRanges.add(new int[]{text.length(), text.length() + output.get(i).length()});
            }
            text.append(output.get(i));
        }
        outputText.setText(text.toString());
        for (int[] range : errorRanges) {
            outputText.setTextColor(range[0], range[1], ERROR_COLOR);
        }
    }

    /**
     * The number of output lines shown above the input line; 0 shows only the input line.
     */
    public int getConsoleNumLines() {
        return numLines;
    }

    /**
     * Shows this many output lines, with text size pixels high.
     */
    public void setConsoleLinesAndSize(int lines, int size) {
        this.numLines = lines;
        this.size = size;
        // Before initialize the values are only stored, and initialize lays them out.
        if (isInitialized()) {
            layout();
        }
    }

    /**
     * Notes whether Enter was pressed among the frame's key events. Raw listeners see the frame's
     * events in the order they were added, so this one sees them before the input line does.
     */
    private class EnterListener implements RawInputListener {

        @Override
        public void beginInput() {
            // Clears the flag at the start of every frame's input, so an Enter counts only for the
            // frame it arrived in.
            enterPressed = false;
        }

        @Override
        public void onKeyEvent(KeyInputEvent evt) {
            if (evt.isPressed() && evt.getKeyCode() == KeyInput.KEY_RETURN) {
                enterPressed = true;
            }
        }

        @Override public void endInput() {}
        @Override public void onJoyAxisEvent(JoyAxisEvent evt) {}
        @Override public void onJoyButtonEvent(JoyButtonEvent evt) {}
        @Override public void onMouseMotionEvent(MouseMotionEvent evt) {}
        @Override public void onMouseButtonEvent(MouseButtonEvent evt) {}
        @Override public void onTouchEvent(TouchEvent evt) {}
    }
}
