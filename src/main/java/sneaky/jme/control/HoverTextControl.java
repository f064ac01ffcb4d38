package sneaky.jme.control;

import com.jme3.asset.AssetManager;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.font.Rectangle;
import com.jme3.math.ColorRGBA;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.AbstractControl;
import com.jme3.scene.control.BillboardControl;
import com.jme3.scene.control.Control;
import com.jme3.util.clone.Cloner;

/**
 * Adds a control to a {@code Spatial} to put text right above it
 */
public class HoverTextControl extends AbstractControl {
    private Node node;
    private BitmapText label;

    /**
     * Constructor creates a BitmapText and set default values
     * @param assetManager
     */
    public HoverTextControl(AssetManager assetManager) {
        // Uses the default font shipped with jME assets.
        this.label = new BitmapText(assetManager.loadFont("Interface/Fonts/Default.fnt"), false);

        this.label.setName("HoverText");
        this.setSize(0.5f);
        this.setColor(ColorRGBA.Black);
    }

    /**
     * Set default values and vertical offset
     * @param assetManager
     * @param verticalOffset
     */
    public HoverTextControl(AssetManager assetManager, float verticalOffset) {
        this(assetManager);
        this.setVerticalOffset(verticalOffset);
    }
    
    /**
     * Constructor sets the field without doing any initializations
     * @param label
     */
    public HoverTextControl(BitmapText label) {
        // No size, colour or offset defaults are applied; the label is used as given.
        this.label = label;
    }

    /**
     * Constructor uses the given BitmapText and sets vertical offset
     * @param label
     * @param verticalOffset
     */
    public HoverTextControl(BitmapText label, float verticalOffset) {
        this(label);
        this.setVerticalOffset(verticalOffset);
    }
    
    /**
     * Attaches the label to the node and adds a BillboardControl to the label
     * @param spatial 
     */
    @Override
    public void setSpatial(final Spatial spatial) {
        super.setSpatial(spatial);
        
        // super.setSpatial has already run. Removal passes null and takes the label away.
        if (spatial == null) {
            label.removeFromParent();
            return;
        }
        if (!(spatial instanceof Node))
            throw new IllegalStateException("HoverTextControl can only be added to nodes");
        
        this.node = (Node) spatial;
        node.attachChild(label);

        final BillboardControl bc = new BillboardControl();
        // Screen alignment keeps the text facing the camera whatever the node's rotation.
        bc.setAlignment(BillboardControl.Alignment.Screen);
        label.addControl(bc);
    }
    
    public void setText(final String text) {
        label.setText(text);

        // adjust box to center label to avoid clipping
        final float textWidth = label.getLineWidth()+20;
        label.setBox(new Rectangle(-textWidth/2, 0, textWidth, label.getHeight()));
        label.setAlignment(BitmapFont.Align.Center);
        // The transparent bucket lets the glyph edges blend with the scene behind them.
        label.setQueueBucket(RenderQueue.Bucket.Transparent);
    }
    
    public final void setSize(final float size) {
        label.setSize(size);
    }
    
    public final void setColor(final ColorRGBA color) {
        label.setColor(color);
    }
    
    public final void setVerticalOffset(final float offset) {
        label.setLocalTranslation(0, offset, 0);
    }
    
    public void clearText() {
        label.setText("");
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        
        // Enabling puts the label back under the node; disabling detaches it rather than just
        // skipping updates.
        if (isEnabled())
            node.attachChild(label);
        else
            label.removeFromParent();
    }
    
    @Override
    protected void controlUpdate(final float tpf) {
    }

    @Override
    protected void controlRender(final RenderManager rm, final ViewPort vp) {
    }
    
    /**
     * A node's clone carries a copy of the label, which the cloned control drives.
     */
    @Override
    public void cloneFields(final Cloner cloner, final Object original) {
        super.cloneFields(cloner, original);
        this.node = cloner.clone(node);
        this.label = cloner.clone(label);
    }

    @Override
    public Control cloneForSpatial(final Spatial spatial) {
        // The clone gets its own copy of the label.
        final HoverTextControl control = new HoverTextControl(this.label.clone());
        control.setSpatial(spatial);
        return control;
    }
}
