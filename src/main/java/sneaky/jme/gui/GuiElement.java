package sneaky.jme.gui;

import com.jme3.app.Application;
import com.jme3.asset.AssetManager;
import com.jme3.bounding.BoundingBox;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.font.LineWrapMode;
import com.jme3.font.Rectangle;
import com.jme3.input.InputManager;
import com.jme3.input.KeyInput;
import com.jme3.input.RawInputListener;
import com.jme3.input.event.JoyAxisEvent;
import com.jme3.input.event.JoyButtonEvent;
import com.jme3.input.event.KeyInputEvent;
import com.jme3.input.event.MouseButtonEvent;
import com.jme3.input.event.MouseMotionEvent;
import com.jme3.input.event.TouchEvent;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.shape.Quad;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sneaky.jme.util.MoreMath;

public final class GuiElement extends Node {

	public enum Direction { North, South, East, West, NorthEast, NorthWest, SouthEast, SouthWest, Center }
	
	private Material mat;
	private Material hoverMat;
	private Material clickedMat;
	private Geometry geom;
	private Quad quad;
	private ViewPort guiViewport;
	private InputManager inputManager;
	private GuiElementListener guiElementListener;
	private GuiElementRawInputListener rawInputListener;
	private boolean rawInputListenersAdded = false, enabled = true;
	private boolean pressed = false, hovered = false, toggleable = false, toggled = false;
	private int mnemonic = -1 /* matches no keys */;
	private BitmapText bitmapText;
	private float textInset = 10f;
	private boolean editable = false, editFocus = false;
	private BitmapText inputCursorBitmapText;
	private float inputCursorBlinkDuration = 0.4f;

	public GuiElement(Application app, String name, float width, float height) {
		this (	app.getGuiViewPort(), app.getInputManager(),
				name, width, height, 10f,
				darkGrayMat(app.getAssetManager()),
				lightGrayMat(app.getAssetManager()),
				blueMat(app.getAssetManager()),
				app.getAssetManager().loadFont("Interface/Fonts/Default.fnt"),
				ColorRGBA.Gray.mult(2f) );
	}

	public GuiElement(ViewPort guiViewport, InputManager inputManager, String name, float width, float height, float textInset, Material mat, Material hoverMat, Material clickedMat, BitmapFont font, ColorRGBA textColor) {
		super(name);
		this.guiViewport = guiViewport;
		this.inputManager = inputManager;
		this.mat = mat;
		this.hoverMat = hoverMat;
		this.clickedMat = clickedMat;
		this.textInset = textInset;
		geom = new Geometry(getName() + " Geom");
		geom.setMaterial(mat);
		quad = new Quad(width, height);
		geom.setMesh(quad);
		attachChild(geom);
		bitmapText = new BitmapText(font, false);
		bitmapText.setText(name);
		// Using the font's rendered size draws glyphs at the font's native scale.
		bitmapText.setSize( font.getCharSet().getRenderedSize() );
		bitmapText.setColor(textColor);
		bitmapText.setLineWrapMode(LineWrapMode.Word);
		// The box is the quad minus the inset on each axis. Placing its top half an inset below
		// the quad's top centres it vertically. For example, height 40 with inset 10 gives a
		// 30-high box whose top is at 35.
		Rectangle rectangle = new Rectangle(0, 0, quad.getWidth() - textInset	, quad.getHeight() - textInset);
		bitmapText.setBox(rectangle);
		bitmapText.setVerticalAlignment(BitmapFont.VAlign.Center);
		bitmapText.setAlignment(BitmapFont.Align.Center);
		attachChild(bitmapText);
		bitmapText.setLocalTranslation(0f, quad.getHeight() - (textInset/2f), 0f);
	}

	public void setListener(GuiElementListener guiElementListener) {
		this.guiElementListener = guiElementListener;
	}
	public void removeListener() {
		this.guiElementListener = null;
	}
	
	public Vector2f getDimensions() {
		return new Vector2f(quad.getWidth(), quad.getHeight());
	}

	public void setDimensions(float width, float height) {
		// The quad is replaced, not resized. The text and cursor boxes are rebuilt to match.
		quad = new Quad(width, height);
		geom.setMesh(quad);
		Rectangle rectangle = new Rectangle(0, 0, quad.getWidth() - textInset, quad.getHeight() - textInset);
		bitmapText.setBox(rectangle);
		bitmapText.setLocalTranslation(0f, quad.getHeight() - (textInset/2f), 0f);
		if (inputCursorBitmapText != null) {
			inputCursorBitmapText.setBox(rectangle);
		}
	}

	/**
	 * material when the mouse is not hovering over the GUI element
	 * @param mat 
	 */
	@Override
	public void setMaterial(Material mat) {
		this.mat = mat;
		// A new idle material shows at once only while neither hovered nor pressed. Even then, a
		// toggled or focused element keeps the clicked material.
		if (!hovered && !pressed)
			geom.setMaterial(getIdleMaterial());
	}

	/**
	 * material when the mouse is hovering over the GUI element
	 * @param hoverMat 
	 */
	public void setHoverMaterial(Material hoverMat) {
		this.hoverMat = hoverMat;
		if (hovered && !pressed)
			geom.setMaterial(hoverMat);
	}

	/**
	 * material when the GUI element is 'pressed'
	 * @param clickedMat
	 */
	public void setClickedMaterial(Material clickedMat) {
		this.clickedMat = clickedMat;
		if (pressed)
			geom.setMaterial(clickedMat);
	}
	
	/**
	 * material when the mouse is not hovering over the GUI element
	 * @return 
	 */
	public Material getMaterial() {
		return mat;
	}

	/**
	 * material when the mouse is hovering over the GUI element
	 * @return 
	 */
	public Material getHoverMaterial() {
		return hoverMat;
	}

	/**
	 * material when the GUI element is 'pressed'
	 * @return 
	 */
	public Material getClickedMaterial() {
		return clickedMat;
	}

	/**
	 * Get the mnemonic of this GuiElement if it has one (-1 means no mnemonic is set).
	 * Toggleable and non-toggleable GuiElements support mnemonics, but Editable ones do not
	 * since they use key presses as text input.
	 * @return 
	 */
	public int getMnemonic() {
		return mnemonic;
	}

	/**
	 * Set the mnemonic of this GuiElement.  Toggleable and non-toggleable GuiElements 
	 * support mnemonics, but Editable ones do not since they use key presses as text input.
	 * @param keyCode 
	 */
	public void setMnemonic(int keyCode) {
		mnemonic = keyCode;
	}

	public void setText(String text) {
		bitmapText.setText(text);
	}

	public void appendText(String add) {
		bitmapText.setText(bitmapText.getText() + add);
	}

	public void appendTextBackspace() {
		String text = getText();
		// Backspace on empty text does nothing. Otherwise it removes the last char.
		if (!text.isEmpty()) {
			text = text.substring(0, text.length() - 1);
			setText(text);
		}
	}

	public void clearText() {
		bitmapText.setText("");
	}
	
	public String getText() {
		return bitmapText.getText();
	}
	
	public void setTextColor(ColorRGBA color) {
		bitmapText.setColor(color);
	}

	public void setTextColor(int start, int end, ColorRGBA color) {
		bitmapText.setColor(start, end, color);
	}
	
	public void setTextColor(String regExp, ColorRGBA color) {
		bitmapText.setColor(regExp, color);
	}
	
	public ColorRGBA getTextColor() {
		return bitmapText.getColor();
	}

	public void setTextAlignment(BitmapFont.Align align) {
		bitmapText.setAlignment(align);
		if (inputCursorBitmapText != null) {
			inputCursorBitmapText.setAlignment(align);
		}
	}
	
	public BitmapFont.Align getTextAlignment() {
		return bitmapText.getAlignment();
	}

	/**
	 * Gets the line width of the widest line of the rendered text.  Includes 
	 * enough trailing padding so text input boxes are a bit wider than the text entered,
	 * so the user has space to see the cursor caret.
	 * @return
	 */
	public float getLineWidth() {
		if (bitmapText == null)
			return 0f;

		float largestLineWidth = 0f;

		// Lines split on CRLF, LF or lone CR. Empty text yields one empty line, so the result is
		// the width of the padding alone.
		String lines[] = getText().split("\\r?\\n|\\r");

		for (String line : lines) {
			// The extra '8' widens each measured line by one glyph, leaving room for the caret.
			float lineWidth = bitmapText.getFont().getLineWidth(line + "8"  /* extra trailing padding */);
			largestLineWidth = MoreMath.largest(largestLineWidth, lineWidth);
		}
		
		return largestLineWidth;
	}

	/**
	 * Gets the line height of the rendered text.
	 * @return
	 */
	public float getLineHeight() {
		return bitmapText == null ? 0f : bitmapText.getLineHeight();
	}
	
	/**
	 * Return the number of lines of text, counted by line breaks.
	 * @return 
	 */
	public int getNumLines() {
		// Empty text counts as zero lines. Otherwise the count is one plus each break found, so
		// "a\n" counts 2.
		if (bitmapText == null || bitmapText.getText().isEmpty()) {
			return 0;

		} else {
			int lines = 1;
			Matcher matcher = Pattern.compile("(\r\n)|(\n)|(\r)").matcher(bitmapText.getText());

			while (matcher.find())
				lines++;

			return lines;
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Any call, enabling too, drops edit focus. Disabling also clears press and hover so the
		// idle material shows.
		if (hasEditFocus())
			setEditFocus(false);
		if (!enabled) {
			pressed = false;
			hovered = false;
			validateIdleState();
		}
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public boolean isPressed() {
		return pressed;
	}

	public boolean isHovered() {
		return hovered;
	}

	/**
	 * Set this toggleable option button as toggled ("on").  To clear, simply setToggled(false).
	 * This GuiElement should be toggleable.  Otherwise a POJO boolean usually suffices.
	 * @param toggled 
	 */
	public void setToggled(boolean toggled) {
		if (toggled != this.toggled) {
			this.toggled = toggled;
			validateIdleState();
		}
	}

	public boolean isToggled() {
		// A non-toggleable element always reports false here, whatever the flipped flag holds.
		return toggled && toggleable;
	}

	public boolean isToggleable() {
		return toggleable;
	}

	public void setToggleable(boolean toggleable) {
		this.toggleable = toggleable;
		// Editable and toggleable exclude each other. This clears editable even when toggleable is
		// set to false, and drops the edit focus with its caret.
		editable = false;
		setEditFocus(false);
	}

	public boolean isEditable() {
		return editable;
	}

	/**
	 * Mentally note that editable means is an input text box.  It doesn't mean it has 
	 * any text - just the input focus (and its visible cursor, etc).
	 * @param editable 
	 */
	public void setEditable(boolean editable) {
		// This is an assignment, not a comparison. The cursor text is built only the first time
		// editing is turned on.
		if ((this.editable = editable)) {
			if (inputCursorBitmapText == null) {  // a one-time assignment
				inputCursorBitmapText = new BitmapText(bitmapText.getFont(), false);
				inputCursorBitmapText.setSize( bitmapText.getFont().getCharSet().getRenderedSize() );
				inputCursorBitmapText.setColor(bitmapText.getColor());
				// The cursor box is sized from the current quad. setDimensions() keeps it in step
				// later.
				Rectangle rectangle = new Rectangle(0, 0, quad.getWidth() - textInset, quad.getHeight() - textInset);
				inputCursorBitmapText.setBox(rectangle);
				inputCursorBitmapText.setVerticalAlignment(bitmapText.getVerticalAlignment());
				inputCursorBitmapText.setAlignment(bitmapText.getAlignment());
				attachChild(inputCursorBitmapText);
			}
		} // Node/Spatial cull hint is handled in setEditFocus() where the info is known
		// Editable clears toggleable. Dropping focus here hides the cursor and refreshes the
		// resting material.
		this.toggleable = false;  // Editable supersedes / mutually exclusive
		setEditFocus(false);
	}

	@Override
	public void updateLogicalState(float tpf) {
		super.updateLogicalState(tpf);

		// The raw input listener is registered lazily, on the first logical update. That happens
		// only once the element sits in an updated scene. Detaching removes it in
		// setTransformRefresh(), and reattaching registers it again here.
		if (!rawInputListenersAdded)  // initially, when here first
			setInputListenerAdded(true);
		
		if (hasEditFocus()) {
			updateCursorLocation();
			// blink the cursor caret
			inputCursorBlinkDuration -= tpf;
			// The caret is shown for 0.5 s and hidden for 0.4 s. The overshoot below zero is
			// dropped, not carried into the next phase.
			if (inputCursorBlinkDuration < 0f) {
				if (inputCursorBitmapText.getText().isEmpty()) {
					inputCursorBitmapText.setText("|");
					inputCursorBlinkDuration = 0.5f;
				} else {
					inputCursorBitmapText.setText("");
					inputCursorBlinkDuration = 0.4f;
				}
			}
		}
	}

	private void updateCursorLocation() {
		float x = bitmapText.getFont().getLineWidth( bitmapText.getText() );
		float xAddend = bitmapText.getFont().getLineWidth("|");
		// The cursor text shares the text box and alignment, so its '|' starts where aligned text
		// would start. The shift moves it past the typed text. For example, with text 100 wide and
		// caret 6 wide, Left gives 103, Center gives 53 (half the text lies right of centre), and
		// Right gives 3.
		switch (bitmapText.getAlignment()) {
			case Left:
				inputCursorBitmapText.setLocalTranslation(x + xAddend/2f, quad.getHeight() - (textInset/2f), 0f);
				break;
			case Center: 
				inputCursorBitmapText.setLocalTranslation(x/2f + xAddend/2f, quad.getHeight() - (textInset/2f), 0f);
				break;
			case Right:
				inputCursorBitmapText.setLocalTranslation(0f + xAddend/2f, quad.getHeight() - (textInset/2f), 0f);
				break;
			// Only Left, Center and Right are positioned. Any other alignment throws while the box
			// has focus.
			default: throw new AssertionError(bitmapText.getAlignment().name());
		}
	}

	/**
	 * Only GuiElements which are "editable : true" behave this way.  Gaining focus
	 * shows a blinking caret, even in a blank edit box.
	 * @param editFocus 
	 */
	public void setEditFocus(boolean editFocus) {
		this.editFocus = editFocus;
		if (inputCursorBitmapText != null) {
			if (editFocus) {
				updateCursorLocation();
				inputCursorBitmapText.setText("|");
				inputCursorBlinkDuration = 0.5f;
			}
			// This uses hasEditFocus() rather than the raw flag. A box whose editable flag was
			// cleared keeps its cursor node but stays hidden.
			inputCursorBitmapText.setCullHint( hasEditFocus() ? CullHint.Never : CullHint.Always );
		}
		validateIdleState();
	}

	public boolean hasEditFocus() {
		return editable && editFocus;
	}

	private void validateIdleState() {
		if (!this.hovered && !this.pressed)
			geom.setMaterial(getIdleMaterial());
	}

	/**
	 * Changes the x and y position only as measured from 
	 * the Bottom Left Of GUI.
	 * @param x
	 * @param y 
	 */
	public void setLocalTranslation(float x, float y) {
		super.setLocalTranslation(x, y, 0f);
	}

	public void anchor(Direction dir) {
		anchor(dir, 0f, 0f);
	}
	
	public void anchor(Direction dir, float xOffset, float yOffset) {
		switch (dir) {
			// GUI coordinates start at the bottom left, and offsets add to the anchored position.
			// For example, with an 800x600 camera and a 200x50 quad, North puts the element at
			// (300, 550).
			case North:     setLocalTranslation ( guiViewport.getCamera().getWidth() / 2f - quad.getWidth() / 2f + xOffset, guiViewport.getCamera().getHeight() + yOffset - quad.getHeight() );  break;
			case South:     setLocalTranslation ( guiViewport.getCamera().getWidth() / 2f - quad.getWidth() / 2f + xOffset, yOffset );  break;
			case East:      setLocalTranslation ( guiViewport.getCamera().getWidth() + xOffset - quad.getWidth(), guiViewport.getCamera().getHeight() / 2f - quad.getHeight() / 2f + yOffset );  break;
			case West:      setLocalTranslation ( xOffset, guiViewport.getCamera().getHeight() / 2f - quad.getHeight() / 2f + yOffset );  break;
			case NorthEast: setLocalTranslation ( guiViewport.getCamera().getWidth() + xOffset - quad.getWidth(), guiViewport.getCamera().getHeight() + yOffset - quad.getHeight() );  break;
			case NorthWest: setLocalTranslation ( xOffset, guiViewport.getCamera().getHeight() + yOffset - quad.getHeight() );  break;
			case SouthEast: setLocalTranslation ( guiViewport.getCamera().getWidth() + xOffset - quad.getWidth(), yOffset );  break;
			case SouthWest: setLocalTranslation ( xOffset, yOffset );  break;
			case Center:    setLocalTranslation ( guiViewport.getCamera().getWidth() / 2f - quad.getWidth() / 2f + xOffset, guiViewport.getCamera().getHeight() / 2f - quad.getHeight() / 2f + yOffset );  break;
			default: throw new AssertionError(dir.name());
		}
	}

	/**
	 * Convenience for anchoring center and no offset, using method chaining
	 * @return 
	 */
	@Override
	public GuiElement center() {
		anchor(Direction.Center, 0f, 0f);
		return this;
	}
	
	/**
	 * Convenience for anchoring center, using method chaining
	 * @param xOffset center
	 * @param yOffset center
	 * @return 
	 */
	public GuiElement center(float xOffset, float yOffset) {
		anchor(Direction.Center, xOffset, yOffset);
		return this;
	}
	
	public Spatial move(float x, float y) {
		return super.move(x, y, 0f);
	}

	public Spatial move(Vector2f offset) {
		return super.move(offset.x, offset.y, 0f);
	}

	/**
	 * Returns true if this GUI element is attached below one of the GUI viewport's scenes.
	 * @return
	 */
	private boolean isInViewport() {
		List<Spatial> scenes = guiViewport.getScenes();
		for (Spatial rootScene : scenes) {
			Spatial current = this;
			do {
				// Only ancestors are compared with each root scene. An element that is itself a
				// root scene counts as not in the viewport.
				if (current.getParent() == null)
					break;
				if (current.getParent() == rootScene)
					return true;
				current = current.getParent();
			} while (true);
		}
		return false;
	}
	
	private boolean isViewportHasEditFocus() {
		List<Spatial> scenes = guiViewport.getScenes();
		for (Spatial rootScene : scenes) {
			if (isSceneHasEditFocus(rootScene))
				return true;
		}
		return false;
	}
	
	/**
	 * Crawls the entire GUI Node tree to see if it has a GuiElement with edit focus.
	 * @param scene
	 * @return 
	 */
	private boolean isSceneHasEditFocus(Spatial scene) {
		if (scene instanceof GuiElement) {
			GuiElement guiElement = (GuiElement) scene;
			return guiElement.hasEditFocus();

		} else if (scene instanceof Node) {
			Node node = (Node) scene;
			for (Spatial child : node.getChildren()) {
				if (isSceneHasEditFocus(child))
					return true;
			}
		}
		return false;
	}
	
	private void setInputListenerAdded(boolean added) {
		if (added != rawInputListenersAdded) {
			if (added) {
				rawInputListenersAdded = true;
				if (inputManager != null) {
					if (rawInputListener == null)
						rawInputListener = new GuiElementRawInputListener();
					inputManager.addRawInputListener(rawInputListener);
				}
			} else {
				rawInputListenersAdded = false;
				inputManager.removeRawInputListener(rawInputListener);
			}
		}
	}

	/**
	 * Redefined to track transforms, in particular this element being removed
	 * from the GUI viewport.  If not in the viewport, no input events.
	 */
	@Override
	protected void setTransformRefresh() {
		super.setTransformRefresh();
		// Any transform refresh re-checks attachment. Once the element is no longer below one of
		// the GUI viewport's scenes, it stops receiving raw input until its next logical update.
		if (rawInputListenersAdded && !isInViewport())
			setInputListenerAdded(false);
	}
	
	/**
	 * Unlike isMouseOverlappingButton(), this ignores the enabled flag.
	 */
	public boolean isMouseOverlappingQuad() {
		boolean result = false;

		Vector2f mouse = inputManager.getCursorPosition();

		Vector3f tmpVec3f = new Vector3f();

		// The cast assumes the quad geometry's world bound is a BoundingBox. Edges count as
		// inside.
		BoundingBox buttonBoundingBox = (BoundingBox) geom.getWorldBound();

		// X
		{	buttonBoundingBox.getMin(tmpVec3f);
			if (mouse.x < tmpVec3f.x)
				return result;
			buttonBoundingBox.getMax(tmpVec3f);
			if (mouse.x > tmpVec3f.x)
				return result;
		}
		
		// Y
		{	buttonBoundingBox.getMin(tmpVec3f);
			if (mouse.y < tmpVec3f.y)
				return result;
			buttonBoundingBox.getMax(tmpVec3f);
			if (mouse.y > tmpVec3f.y)
				return result;
		}
		return true;
	}

	/**
	 * Are the mouse coordinates overlapping the GuiElement?
	 * @return 
	 */
	public boolean isMouseOverlappingButton() {
		Vector2f mouse = inputManager.getCursorPosition();
		return isMouseOverlappingButton(mouse.x, mouse.y);
	}

	private boolean isMouseOverlappingButton(float sx, float sy) {
		boolean result = false;

		// A disabled element never reports overlap, so it gets no hover or press.
		if (enabled) {
			Vector3f tmpVec3f = new Vector3f();

			BoundingBox buttonBoundingBox = (BoundingBox) geom.getWorldBound();

			// X
			{	buttonBoundingBox.getMin(tmpVec3f);
				if (sx < tmpVec3f.x)
					return result;
				buttonBoundingBox.getMax(tmpVec3f);
				if (sx > tmpVec3f.x)
					return result;
			}
			// Y
			{	buttonBoundingBox.getMin(tmpVec3f);
				if (sy < tmpVec3f.y)
					return result;
				buttonBoundingBox.getMax(tmpVec3f);
				if (sy > tmpVec3f.y)
					return result;
			}
			result = true;
		}
		return result;
	}

	private Material getIdleMaterial() {
		// The resting look uses the clicked material while a toggle is on or an edit box has
		// focus. Otherwise it uses the idle material.
		return  (toggleable && toggled ||
				editable && editFocus) ? clickedMat : mat;
	}

	private static Material makeMat(AssetManager assetManager, ColorRGBA color) {
		Material mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
		mat.setColor("Color", color);
		// Alpha blending lets the partial alpha of the default colours show through.
		mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
		return mat;
	}

	private static Material darkGrayMat(AssetManager assetManager) {
		return makeMat(assetManager, new ColorRGBA(0f, 0f, 0f, 0.2f) );
	}

	private static Material lightGrayMat(AssetManager assetManager) {
		return makeMat(assetManager, new ColorRGBA(0.2f, 0.2f, 0.2f, 0.7f) );
	}

	private static Material blueMat(AssetManager assetManager) {
		return makeMat(assetManager, new ColorRGBA(0.1f, 0.1f, 0.7f, 0.9f) );
	}

	public static GuiElement makeLabel(Application app, String text, float width, float height) {
		return makeLabel(app.getGuiViewPort(), app.getInputManager(), app.getAssetManager(), text, width, height);
	}
	
	public static GuiElement makeLabel(ViewPort guiViewport, InputManager inputManager, AssetManager assetManager, String text, float width, float height) {
		BitmapFont font = assetManager.loadFont("Interface/Fonts/Default.fnt");
		ColorRGBA textColor = ColorRGBA.Gray.mult(2f);
		GuiElement element = new GuiElement ( guiViewport, inputManager, text, width, height, 10f,
				darkGrayMat(assetManager), lightGrayMat(assetManager), blueMat(assetManager), font,
				textColor );
		// Labels are disabled, so they ignore mouse and mnemonic input.
		element.setEnabled(false);  // labels don't react to input
		return element;
	}

	public static GuiElement makeButton(Application app, String text) {
		return makeButton(app.getGuiViewPort(), app.getInputManager(), app.getAssetManager(), text);
	}
	
	public static GuiElement makeButton(ViewPort guiViewport, InputManager inputManager, AssetManager assetManager, String text) {
		BitmapFont font = assetManager.loadFont("Interface/Fonts/Default.fnt");
		ColorRGBA textColor = ColorRGBA.Gray.mult(2f);
		// The button is 1.5 times the label width and two font lines high.
		float w = font.getLineWidth(text) * 1.5f;
		return new GuiElement ( guiViewport, inputManager, text, w, font.getCharSet().getLineHeight()*2, 10f,
				darkGrayMat(assetManager), lightGrayMat(assetManager), blueMat(assetManager), font,
				textColor );
	}
	
	public static GuiElement makeButton(Application app, String text, float width, float height) {
		return makeButton(app.getGuiViewPort(), app.getInputManager(), app.getAssetManager(), text, width, height);
	}
	
	public static GuiElement makeButton(ViewPort guiViewport, InputManager inputManager, AssetManager assetManager, String text, float width, float height) {
		BitmapFont font = assetManager.loadFont("Interface/Fonts/Default.fnt");
		ColorRGBA textColor = ColorRGBA.Gray.mult(2f);
		return new GuiElement ( guiViewport, inputManager, text, width, height, 10f,
				darkGrayMat(assetManager), lightGrayMat(assetManager), blueMat(assetManager), font,
				textColor );
	}

	public static GuiElement makeToggleButton(Application app, String text, float width, float height) {
		return makeToggleButton(app.getGuiViewPort(), app.getInputManager(), app.getAssetManager(), text, width, height);
	}
	
	public static GuiElement makeToggleButton(ViewPort guiViewport, InputManager inputManager, AssetManager assetManager, String text, float width, float height) {
		BitmapFont font = assetManager.loadFont("Interface/Fonts/Default.fnt");
		ColorRGBA textColor = ColorRGBA.Gray.mult(2f);
		GuiElement element = new GuiElement ( guiViewport, inputManager, text, width, height, 10f,
				darkGrayMat(assetManager), lightGrayMat(assetManager), blueMat(assetManager), font,
				textColor );
		element.setToggleable(true);
		return element;
	}
	
	public static GuiElement makeTextField(Application app, String text, float width, float height) {
		return makeTextField(app.getGuiViewPort(), app.getInputManager(), app.getAssetManager(), text, width, height);
	}
	
	public static GuiElement makeTextField(ViewPort guiViewport, InputManager inputManager, AssetManager assetManager, String text, float width, float height) {
		BitmapFont font = assetManager.loadFont("Interface/Fonts/Default.fnt");
		ColorRGBA textColor = ColorRGBA.Gray.mult(2f);
		GuiElement element = new GuiElement ( guiViewport, inputManager, text, width, height, 10f,
				darkGrayMat(assetManager), lightGrayMat(assetManager), blueMat(assetManager), font,
				textColor );
		element.setEditable(true);
		return element;
	}
	
	public interface GuiElementListener {
		/**
		 * mouse has moved within the bounding box
		 * @param source
		 */
		void onHover(GuiElement source);
		/**
		 * mouse has moved outside the bounding box
		 * @param source
		 */
		void onHoverExit(GuiElement source);
		/**
		 * mouse or mnemonic key has 'pressed' down
		 * @param source
		 */
		void onPressed(GuiElement source);
		/**
		 * mouse or mnemonic key has 'released' up.  The GuiElement's toggled attribute has been flipped.
		 * @param source
		 */
		void onReleased(GuiElement source);
		/**
		 * keyboard input has completed.  Enter or ESC were pressed, or the mouse was pressed outside the element.
		 * @param source
		 */
		void onTextInput(GuiElement source);
	}
	
	public static class GuiElementAdapter implements GuiElementListener {
		@Override public void onHover(GuiElement source) {}
		@Override public void onHoverExit(GuiElement source) {}
		@Override public void onReleased(GuiElement source) {}
		@Override public void onPressed(GuiElement source) {}
		@Override public void onTextInput(GuiElement source) {}
	};
	
	private class GuiElementRawInputListener implements RawInputListener {
		@Override public void beginInput() {}
		@Override public void endInput() {}
		@Override public void onJoyAxisEvent(JoyAxisEvent evt) {}
		@Override public void onJoyButtonEvent(JoyButtonEvent evt) {}
		@Override public void onTouchEvent(TouchEvent evt) {}

		@Override
		public void onMouseMotionEvent(MouseMotionEvent evt) {
			// Motion is ignored while pressed, so the clicked material stays during a drag. The
			// material is reapplied on every event, not only on enter and exit.
			if (! evt.isConsumed() && !pressed && enabled && inputManager.isCursorVisible()) {
				if ( isMouseOverlappingButton(evt.getX(), evt.getY()) ) {
					geom.setMaterial(hoverMat);
					if (! hovered) {
						hovered = true;
						if (guiElementListener != null)
							guiElementListener.onHover( GuiElement.this );
					}
				} else {
					geom.setMaterial(getIdleMaterial());
					if (hovered) {
						hovered = false;
						if (guiElementListener != null)
							guiElementListener.onHoverExit( GuiElement.this );
					}
				}
			}
		}

		@Override
		public void onMouseButtonEvent(MouseButtonEvent evt) {
			if (enabled && inputManager.isCursorVisible()) {
				// Only button index 0 reacts. Any press outside a focused edit box, even one another
				// element took, ends editing and reports onTextInput, and is left to the others.
				if (! pressed && evt.getButtonIndex()==0 && evt.isPressed()) {  // mouse down press
					if (! evt.isConsumed() && isMouseOverlappingButton(evt.getX(), evt.getY())) {
						pressed = true;
						geom.setMaterial(clickedMat);
						// Consuming the press stops other elements that check isConsumed() from
						// also handling it.
						evt.setConsumed();
						if (guiElementListener != null)
							guiElementListener.onPressed( GuiElement.this );
						// The element is pressed before focus is set, so onPressed runs before the
						// caret appears.
						if (isEditable())
							setEditFocus(true);
					} else if (hasEditFocus()) {
						setEditFocus(false);
						if (guiElementListener != null)
							guiElementListener.onTextInput( GuiElement.this );
					}
				} else if (! evt.isConsumed() && pressed && evt.getButtonIndex()==0 && evt.isReleased()) {  // clicked = mouse up
					// The flag flips on every left-button release, even for non-toggleable
					// elements. isToggled() hides the flag unless toggleable is set.
					toggled = !toggled;
					pressed = false;
					// onReleased fires even when released outside. onHoverExit then follows, in
					// that order.
					if ( isMouseOverlappingButton(evt.getX(), evt.getY()) ) {
						geom.setMaterial(hoverMat);
						hovered = true;
						if (guiElementListener != null)
							guiElementListener.onReleased( GuiElement.this );
					} else {
						geom.setMaterial(getIdleMaterial());
						hovered = false;
						if (guiElementListener != null) {
							guiElementListener.onReleased( GuiElement.this );
							guiElementListener.onHoverExit( GuiElement.this );
						}
					}
				}
			}
		}
		
		@Override
		public void onKeyEvent(KeyInputEvent evt) {
			if (!isEditable() && isEnabled()) {  // mnemonic handling
				// Mnemonics are ignored while any element in the GUI viewport has edit focus, so
				// typed letters go to the text box. Matching key events are consumed on both press
				// and release.
				if (getMnemonic() == evt.getKeyCode() && !evt.isConsumed() && !isViewportHasEditFocus() /* a focused text field takes the keys */) {
					evt.setConsumed();
					// The pressed guard drops key-repeat presses until the key is released.
					if (!pressed && evt.isPressed()) {  // key down press
						pressed = true;
						geom.setMaterial(clickedMat);
						if (guiElementListener != null)
							guiElementListener.onPressed( GuiElement.this );
					} else if (pressed && evt.isReleased()) {  // set this Mnemonic's toggle
						toggled = !toggled;
						pressed = false;
						geom.setMaterial(getIdleMaterial());
						hovered = false;
						if (guiElementListener != null)
							guiElementListener.onReleased( GuiElement.this );
					}
				}
			} else if (isEditable() && hasEditFocus() && ! evt.isConsumed()) {  // text input
				evt.setConsumed();
				// Press and repeat events edit the text; releases are only consumed.
				if (! evt.isReleased()) {
					switch (evt.getKeyCode()) {
						// Escape and Enter both end editing the same way. Neither restores earlier
						// text.
						case KeyInput.KEY_ESCAPE:
							setEditFocus(false);
							if (guiElementListener != null)
								guiElementListener.onTextInput( GuiElement.this );
							break;
						case KeyInput.KEY_RETURN:
							setEditFocus(false);
							if (guiElementListener != null)
								guiElementListener.onTextInput( GuiElement.this );
							break;
						case KeyInput.KEY_BACK:
							appendTextBackspace();
							break;
						default:
							char c = evt.getKeyChar();
							// Keys with no character (char 0) add nothing.
							if (c != 0) {
								appendText( String.valueOf(c) );
							}
							break;
					}
				}
			}
		}
	}
	
}
