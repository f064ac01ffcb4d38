/*
 * Checks a control that hangs a BitmapText named "HoverText" above a Node, with a BillboardControl
 * so that it faces the camera, raised by a vertical offset. By default the label is black and 0.5
 * in size, centered and in the transparent bucket; setters change it in place. The label is
 * attached on add and while the control is enabled, detached when it is disabled or removed, and a
 * cloned node gets its own label. Only Node spatials are accepted, and a label passed in is used
 * without changing its size.
 */
package sneaky.jme.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.math.ColorRGBA;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.control.BillboardControl;
import com.jme3.scene.shape.Box;

import org.junit.Test;

import sneaky.Headless;

public class HoverTextControlTest {

    @Test
    public void aLabelHangsAboveItsNodeAndFacesTheCamera() {
        Node crate = new Node("Crate");
        // The offset of 2 becomes the label's local y; size 0.5 and black come from the control.
        HoverTextControl hoverText = new HoverTextControl(Headless.assetManager(), 2f);
        crate.addControl(hoverText);
        BitmapText label = (BitmapText) crate.getChild("HoverText");
        assertNotNull(label.getControl(BillboardControl.class));
        assertEquals(2f, label.getLocalTranslation().y, 0f);
        assertEquals(0.5f, label.getSize(), 0f);
        assertEquals(ColorRGBA.Black, label.getColor());

        // Centering and the transparent bucket are checked after setText, so they must hold once
        // text is shown.
        hoverText.setText("Crate");
        assertEquals("Crate", label.getText());
        assertEquals(BitmapFont.Align.Center, label.getAlignment());
        assertEquals(RenderQueue.Bucket.Transparent, label.getQueueBucket());
        hoverText.setColor(ColorRGBA.White);
        hoverText.setSize(1f);
        hoverText.setVerticalOffset(3f);
        assertEquals(ColorRGBA.White, label.getColor());
        assertEquals(1f, label.getSize(), 0f);
        assertEquals(3f, label.getLocalTranslation().y, 0f);
        hoverText.clearText();
        assertEquals("", label.getText());

        // Disabling detaches the label from the crate, and enabling puts it back under the same
        // node.
        hoverText.setEnabled(false);
        assertNull(label.getParent());
        hoverText.setEnabled(true);
        assertSame(crate, label.getParent());

        // The copy's control owns a separate label: text set on the copy leaves the original's
        // label empty.
        Node copy = (Node) crate.clone();
        copy.getControl(HoverTextControl.class).setText("Copy");
        assertEquals("", label.getText());
        assertEquals("Copy", ((BitmapText) copy.getChild("HoverText")).getText());
        crate.removeControl(hoverText);
        assertNull(label.getParent());
    }

    @Test
    public void onlyNodesTakeALabelAndAGivenLabelIsUsedAsItIs() {
        try {
            // A Geometry cannot hold children, and the control refuses it with
            // IllegalStateException.
            new Geometry("Box", new Box(1, 1, 1)).addControl(new HoverTextControl(Headless.assetManager()));
            fail();
        } catch (IllegalStateException expected) {
        }
        // The given label keeps its own size of 7; only the offset of 4 is applied to it.
        BitmapText own = new BitmapText(Headless.assetManager().loadFont("Interface/Fonts/Default.fnt"));
        own.setSize(7f);
        Node node = new Node("Node");
        node.addControl(new HoverTextControl(own, 4f));
        assertSame(node, own.getParent());
        assertEquals(7f, own.getSize(), 0f);
        assertEquals(4f, own.getLocalTranslation().y, 0f);
    }
}
