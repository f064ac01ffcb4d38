/*
 * Gives tests a working audio renderer and sound files. useAudio creates one OpenAL renderer
 * lazily and binds it to the calling thread, and wav writes silent PCM files into a temporary
 * folder registered once with Headless's shared asset manager, so the returned name loads as an
 * asset.
 */
package sneaky;

import com.jme3.asset.plugins.FileLocator;
import com.jme3.audio.AudioContext;
import com.jme3.audio.AudioRenderer;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeSystem;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test helper: the engine's OpenAL renderer on the test thread (on its null device where there is
 * no sound card, ALSOFT_DRIVERS=null), and short WAV files the shared asset manager finds.
 */
public final class Sounds {

    private static AudioRenderer renderer;
    private static Path folder;

    private Sounds() {
    }

    /**
     * Makes the renderer current on this thread.
     */
    public static synchronized void useAudio() {
        if (renderer == null) {
            renderer = JmeSystem.newAudioRenderer(new AppSettings(true));
            renderer.initialize();
        }
        // Set on every call because the audio context is per thread; the renderer itself is
        // created and initialized only once.
        AudioContext.setAudioRenderer(renderer);
    }

    /**
     * Writes a silent mono 16 bit WAV of the given length, and returns its asset name.
     */
    public static synchronized String wav(String name, float seconds) throws IOException {
        if (folder == null) {
            // Created and registered once; later files land in the same folder and need no new
            // locator.
            folder = Files.createTempDirectory("sneaky-sounds");
            Headless.assetManager().registerLocator(folder.toString(), FileLocator.class);
        }
        int rate = 8000;
        // Two bytes per 16 bit mono sample: 0.5 seconds gives 4000 samples and 8000 bytes, and the
        // sample count is truncated before doubling.
        int dataSize = (int) (rate * seconds) * 2;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("RIFF");
        // WAV fields are little endian but DataOutputStream writes big endian, hence every
        // reverseBytes; the RIFF size counts all that follows this field, 36 header bytes plus the
        // data.
        out.writeInt(Integer.reverseBytes(36 + dataSize));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        // Format 1 is uncompressed PCM; the next short sets one channel.
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(rate));
        // Byte rate and block align follow from one channel of 2-byte samples: rate × 2 bytes per
        // second and 2 bytes per frame.
        out.writeInt(Integer.reverseBytes(rate * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(dataSize));
        // All-zero 16 bit samples are silence.
        out.write(new byte[dataSize]);
        Files.write(folder.resolve(name), bytes.toByteArray());
        return name;
    }
}
