/*
 * Exercises GuiElement buttons, labels and text fields in a headless ManagedGameApplication by
 * raising synthetic mouse and key events. It checks three things: the state flags, the material on
 * the element's first child geometry, and the listener callbacks. show installs a listener that
 * records each callback in heard, then attaches the element to the GUI node on the application
 * thread. It waits one frame so the element is in the scene before events arrive. move and button
 * raise single raw events at screen coordinates, while Headless.click and Headless.key send whole
 * presses. A new application is started before each test and stopped after it.
 */
package sneaky.jme.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jme3.input.KeyInput;
import com.jme3.input.event.MouseButtonEvent;
import com.jme3.input.event.MouseMotionEvent;
import com.jme3.material.Material;
import com.jme3.scene.Geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sneaky.Headless;
import sneaky.jme.gameman.ManagedGameApplication;

public class GuiElementTest {

    /**
     * Synchronized because callbacks run on the application thread while assertions read from the
     * test thread.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    private ManagedGameApplication app;

    @Before
    public void start() {
        app = Headless.start(new ManagedGameApplication());
    }

    @After
    public void stop() {
        app.stop();
    }

    private GuiElement show(GuiElement element, float x, float y) {
        element.setListener(new GuiElement.GuiElementListener() {
            @Override
            public void onHover(GuiElement source) {
                heard.add("hover " + source.getName());
            }

            @Override
            public void onHoverExit(GuiElement source) {
                heard.add("exit " + source.getName());
            }

            @Override
            public void onPressed(GuiElement source) {
                heard.add("pressed " + source.getName());
            }

            @Override
            public void onReleased(GuiElement source) {
                heard.add("released " + source.getName());
            }

            // Text input logs the element's text rather than its name, so the log shows what was
            // committed.
            @Override
            public void onTextInput(GuiElement source) {
                heard.add("input " + source.getText());
            }
        });
        Headless.run(app, () -> {
            element.setLocalTranslation(x, y);
            app.getGuiNode().attachChild(element);
        });
        Headless.frames(app, 1);
        return element;
    }

    /**
     * Compared by identity with getMaterial, getHoverMaterial and getClickedMaterial, the first
     * child's material shows which visual state is active.
     */
    private Material shown(GuiElement element) {
        return ((Geometry) element.getChild(0)).getMaterial();
    }

    private void move(int x, int y) {
        // Motion event at (x, y) with zero position and wheel deltas.
        Headless.raise(app, new MouseMotionEvent(x, y, 0, 0, 0, 0));
    }

    private void button(boolean pressed, int x, int y) {
        // Button index 0 is the left mouse button in jME.
        Headless.raise(app, new MouseButtonEvent(0, pressed, x, y));
    }

    @Test
    public void buttonsHoverPressReleaseAndToggleUnderTheMouse() {
        // The toggle button covers x 50 to 150 and y 50 to 90, so (100, 70) is inside it and (20,
        // 20) is outside; the label at 300 covers (350, 70).
        GuiElement lights = show(GuiElement.makeToggleButton(app, "Lights", 100, 40), 50, 50);
        GuiElement label = show(GuiElement.makeLabel(app, "Label", 100, 40), 300, 50);
        // Labels start disabled, which is why they ignore the mouse below.
        assertFalse(label.isEnabled());

        move(100, 70);
        assertTrue(lights.isHovered());
        assertSame(lights.getHoverMaterial(), shown(lights));
        button(true, 100, 70);
        assertTrue(lights.isPressed());
        assertSame(lights.getClickedMaterial(), shown(lights));
        // Releasing over the button completes a click and flips the toggle. After the mouse
        // leaves, the toggled button keeps its clicked material rather than the plain one.
        button(false, 100, 70);
        assertTrue(lights.isToggled());
        move(20, 20);
        assertSame("a toggled button rests on its clicked material", lights.getClickedMaterial(), shown(lights));

        // Pressing on the button and releasing outside still untoggles it and still fires
        // released, followed by exit. The log below shows this second pair, and the material falls
        // back to the plain one.
        button(true, 100, 70);
        button(false, 20, 20);
        assertFalse(lights.isToggled());
        assertSame(lights.getMaterial(), shown(lights));

        move(350, 70);
        button(true, 350, 70);
        button(false, 350, 70);
        assertFalse("labels ignore the mouse", label.isHovered());
        assertEquals(List.of("hover Lights", "pressed Lights", "released Lights", "exit Lights",
                "pressed Lights", "released Lights", "exit Lights"), heard);

        // makeButton is given no size; (55, 205) lies just inside its corner at (50, 200).
        // Disabling it clears the hover and restores the plain material.
        GuiElement ok = show(GuiElement.makeButton(app, "OK"), 50, 200);
        move(55, 205);
        button(true, 55, 205);
        button(false, 55, 205);
        assertFalse("only toggle buttons toggle", ok.isToggled());
        Headless.run(app, () -> ok.setEnabled(false));
        assertFalse(ok.isHovered());
        assertSame(ok.getMaterial(), shown(ok));
    }

    @Test
    public void mnemonicsPressAndToggleUnlessATextFieldHasTheKeys() {
        GuiElement torch = show(GuiElement.makeToggleButton(app, "Torch", 100, 40), 50, 50);
        // A mnemonic key acts as a full click: it fires pressed and then released and flips the
        // toggle.
        torch.setMnemonic(KeyInput.KEY_T);
        Headless.key(app, KeyInput.KEY_T, 't');
        assertTrue(torch.isToggled());
        assertEquals(List.of("pressed Torch", "released Torch"), heard);

        // Once the text field has focus, the same T key is taken as text: the toggle stays true
        // instead of flipping back, and the field reads "t".
        GuiElement name = show(GuiElement.makeTextField(app, "", 200, 30), 50, 200);
        Headless.click(app, 60, 210);
        assertTrue(name.hasEditFocus());
        Headless.key(app, KeyInput.KEY_T, 't');
        assertTrue("the key went to the text field", torch.isToggled());
        assertEquals("t", name.getText());
    }

    @Test
    public void textFieldsTakeTypedTextUntilEnterEscapeOrAClickElsewhere() {
        GuiElement name = show(GuiElement.makeTextField(app, "", 200, 30), 50, 200);
        assertFalse(name.hasEditFocus());
        // Moving away after focusing shows the field keeps its clicked material while it holds
        // edit focus. Keys with code 0 carry only a character. Backspace removes "b", shift with
        // char 0 adds nothing, and typeLine ends with Enter, which commits "ac" and drops focus.
        Headless.click(app, 60, 210);
        move(400, 400);
        assertSame("a focused field rests on its clicked material", name.getClickedMaterial(), shown(name));
        Headless.key(app, 0, 'a');
        Headless.key(app, 0, 'b');
        Headless.key(app, KeyInput.KEY_BACK, (char) 8);
        Headless.key(app, KeyInput.KEY_LSHIFT, (char) 0);
        Headless.typeLine(app, "c");
        assertEquals("ac", name.getText());
        assertFalse(name.hasEditFocus());

        // Each focus here ends by a different route: Escape, then a click outside the field. With
        // the earlier Enter, onTextInput fires three times with unchanged text, so heard, filtered
        // to input events, holds "input ac" three times.
        Headless.click(app, 60, 210);
        Headless.key(app, KeyInput.KEY_ESCAPE, (char) 27);
        Headless.click(app, 60, 210);
        Headless.click(app, 400, 400);
        assertFalse(name.hasEditFocus());
        assertSame(name.getMaterial(), shown(name));
        heard.removeIf(event -> !event.startsWith("input"));
        assertEquals("Enter, Escape and the click elsewhere", List.of("input ac", "input ac", "input ac"), heard);
        // Clicking a second field while the first is focused hands the focus over, so exactly one
        // holds it.
        GuiElement other = show(GuiElement.makeTextField(app, "", 200, 30), 50, 300);
        Headless.click(app, 60, 210);
        Headless.click(app, 60, 310);
        assertTrue("a click on another field moves the focus", other.hasEditFocus() && !name.hasEditFocus());

        // Backspace on empty text leaves it empty.
        name.clearText();
        name.appendTextBackspace();
        assertEquals("", name.getText());
    }

    @Test
    public void elementsAnchorToTheScreenAndMeasureTheirLines() {
        // For a 200 by 50 panel, North gives x = width/2 - 100 and y = height - 50. SouthEast with
        // offsets (-10, 5) gives x = width - 200 - 10 and y = 5. center(0, 10) gives y = height/2
        // - 25 + 10 = height/2 - 15, so the offset is added after centering. West puts x at 0.
        GuiElement panel = GuiElement.makeLabel(app, "one\ntwo\r\nthree", 200, 50);
        float width = app.getGuiViewPort().getCamera().getWidth();
        float height = app.getGuiViewPort().getCamera().getHeight();
        panel.anchor(GuiElement.Direction.North);
        assertEquals(width / 2 - 100, panel.getLocalTranslation().x, 0f);
        assertEquals(height - 50, panel.getLocalTranslation().y, 0f);
        panel.anchor(GuiElement.Direction.SouthEast, -10, 5);
        assertEquals(width - 210, panel.getLocalTranslation().x, 0f);
        assertEquals(5f, panel.getLocalTranslation().y, 0f);
        panel.center(0, 10);
        assertEquals(width / 2 - 100, panel.getLocalTranslation().x, 0f);
        assertEquals(height / 2 - 15, panel.getLocalTranslation().y, 0f);
        panel.anchor(GuiElement.Direction.West);
        assertEquals(0f, panel.getLocalTranslation().x, 0f);

        // "\r\n" counts as one break, giving three lines. The expected line width is the widest
        // line as measured with an "8" appended, and empty text has zero lines.
        assertEquals("a CR LF is one break", 3, panel.getNumLines());
        assertEquals(panel.getLineWidth(), Math.max(Math.max(width(panel, "one8"), width(panel, "two8")), width(panel, "three8")), 0f);
        assertTrue(panel.getLineHeight() > 0);
        panel.setText("");
        assertEquals(0, panel.getNumLines());
        panel.setDimensions(300, 60);
        assertEquals(300f, panel.getDimensions().x, 0f);
        assertEquals(60f, panel.getDimensions().y, 0f);
    }

    /**
     * Measures text with the default font from the application's asset manager.
     */
    private float width(GuiElement element, String text) {
        return app.getAssetManager().loadFont("Interface/Fonts/Default.fnt").getLineWidth(text);
    }
}
