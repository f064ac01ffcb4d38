/*
 * Checks the general utilities through worked examples of their results. ArgumentStringParser
 * splits an argument string into a command, dash-prefixed arguments and their parameters, and
 * AspectRatio and ScreenResolution match presets to sizes. CircularLinkedList wraps from its last
 * element back to the head, and PackageMap resolves a dotted name to its most specific key.
 * RandomList picks, weights and shuffles its elements.
 */
package sneaky.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class UtilTest {

    @Test
    public void argumentStringsSplitIntoACommandArgumentsAndParameters() {
        // The first token is the command; each dash token starts an argument that owns the tokens
        // after it up to the next dash token.
        ArgumentStringParser parser = new ArgumentStringParser("build -verbose -output /root/bin/afile.class foo");
        assertEquals("build", parser.getCommand());
        // The command's own parameters are empty because a dash token follows it directly.
        assertTrue(parser.get().isEmpty());
        assertEquals(List.of("/root/bin/afile.class", "foo"), parser.get("-output"));
        assertTrue(parser.containsKey("verbose"));
        assertTrue(parser.contains("-output foo"));
        // An argument and its parameters match in any order, and the dash is optional.
        assertTrue(parser.contains("output foo /root/bin/afile.class"));
        assertFalse(parser.contains("output bar"));
        assertFalse(parser.contains("missing x"));
        assertEquals("/root/bin/afile.class foo", parser.getAllParameters("output"));
        // An argument with no parameters gives null rather than an empty string.
        assertNull(parser.getAllParameters("verbose"));
        parser.remove("-verbose");
        assertFalse(parser.containsKey("verbose"));

        ArgumentStringParser cam = new ArgumentStringParser("cam v x -a 1 -a 2");
        assertEquals("v x", cam.getAllParameters());
        // Each "-a" overwrites the one before it, so only "2" remains.
        assertEquals("a repeated argument keeps its last parameters", List.of("2"), cam.get("a"));
        // A leading space makes the first token empty, so the command is "".
        assertEquals("", new ArgumentStringParser(" build").getCommand());
        assertEquals("-foo", new ArgumentStringParser("--foo").getCommand());
        // An empty string gives no command at all.
        assertNull(new ArgumentStringParser("").getCommand());
        // The array form treats element 0 as the command and the rest as its parameters.
        assertEquals("bob", new ArgumentStringParser(new String[]{"greet", "bob"}).get().get(0));
    }

    @Test
    public void aspectRatiosAndScreenResolutions() {
        // The ratio is height over width, 9/16 = 0.5625.
        assertEquals(0.5625, AspectRatio.ratio16_9.getRatio(), 0);
        // 1920 × 0.5625 = 1080, and the next line goes back, 1080 / 0.5625 = 1920.
        assertEquals(1080, AspectRatio.ratio16_9.calculateHeight(1920));
        assertEquals(1920, AspectRatio.ratio16_9.calculateWidth(1080));
        assertSame(AspectRatio.ratio16_9, AspectRatio.getAspectRatio(1920, 1080));
        assertSame(AspectRatio.ratio4_3, AspectRatio.getAspectRatio("4:3"));
        // 768/1366 matches no preset, so a ratio named "Custom" is built.
        AspectRatio custom = AspectRatio.getAspectRatio(1366, 768);
        assertEquals("Custom", custom.toString());
        // A name that is not a preset gives a ratio of NaN.
        assertTrue(Double.isNaN(AspectRatio.getAspectRatio("2:1").getRatio()));

        AspectRatio renamed = new AspectRatio("wide", 0.5625);
        // Equality and hash code use only the ratio, so a differently named 0.5625 equals 16:9.
        assertEquals("only the ratio counts", AspectRatio.ratio16_9, renamed);
        assertEquals(AspectRatio.ratio16_9.hashCode(), renamed.hashCode());
        assertFalse(renamed.hasSameRatioName(AspectRatio.ratio16_9));
        assertNotEquals(AspectRatio.ratio4_3, AspectRatio.ratio16_9);
        List<AspectRatio> values = AspectRatio.values();
        // values() returns a fresh list, so clearing it leaves the five presets intact.
        values.clear();
        assertEquals(5, AspectRatio.values().size());

        assertEquals("1920x1080", ScreenResolution.r1920x1080.toString());
        assertSame(AspectRatio.ratio16_9, ScreenResolution.r1920x1080.getAspectRatio());
        assertEquals(AspectRatio.ratio4_3, ScreenResolution.r1024x768.getAspectRatio());
        assertEquals("Custom", ScreenResolution.r1366x768.getAspectRatio().getName());
        assertEquals(1280, ScreenResolution.r1280x720.getWidth());
        assertEquals(720, ScreenResolution.r1280x720.getHeight());
    }

    @Test
    public void circularListsWrapAround() {
        CircularLinkedList<Integer> list = new CircularLinkedList<>(List.of(1, 2, 3));
        assertEquals(3, list.size());
        assertEquals(Integer.valueOf(3), list.get(2));
        // An index past the end gives null instead of wrapping back to the start.
        assertNull("wrapped around", list.get(3));
        assertEquals(Integer.valueOf(2), list.next().data());
        // next() returns the element after the head without moving it; counting 2 on from 2 gives
        // 3, then 1.
        assertEquals(Integer.valueOf(1), list.next().get(2));
        assertEquals(Integer.valueOf(3), list.last().data());
        assertEquals(2, list.indexOf(3));
        assertEquals(-1, list.indexOf(9));
        assertTrue(list.contains(2));
        assertFalse(list.contains(9));
        assertEquals("CircularLinkedList{1, 2, 3}", list.toString());

        // addNext inserts right after the head, and addLast appends before the wrap back to the
        // head.
        list.addNext(7);
        list.addLast(8);
        assertEquals("CircularLinkedList{1, 7, 2, 3, 8}", list.toString());
        // Removes the 7 that addNext placed after the head; addAll then appends 4 and 5 at the
        // end.
        list.deleteNext();
        list.addAll(new CircularLinkedList<>(List.of(4, 5)));
        assertEquals("CircularLinkedList{1, 2, 3, 8, 4, 5}", list.toString());

        list.clear();
        assertTrue(list.isEmpty());
        assertEquals("CircularLinkedList{}", list.toString());
        try {
            // Deleting from an empty list throws UnsupportedOperationException.
            list.deleteNext();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        list.addLast(1);
        // With one element, deleteNext removes that element and leaves the list empty.
        list.deleteNext();
        assertEquals(0, list.size());
    }

    @Test
    public void packageMapsGiveTheMostSpecificPrefix() {
        PackageMap<String> map = new PackageMap<>();
        // With no keys, not even "", lookups return null.
        assertNull(map.get("com.foo"));
        map.put("", "default");
        map.put("com.foo", "foo");
        map.put("com.foo.Bar", "bar");
        assertEquals("bar", map.get("com.foo.Bar"));
        // com.foo.Baz has no key of its own and falls back to com.foo; org.x falls back to "".
        assertEquals("foo", map.get("com.foo.Baz"));
        assertEquals("default", map.get("org.x"));
        assertNull(map.get(null));
        assertTrue("anything is contained once there is a default", map.containsKey("org.x"));

        map.put("xcom.foo", "x");
        // Re-putting com.foo drops com.foo.Bar, but xcom.foo survives because it only shares
        // characters, not a dotted prefix.
        map.put("com.foo", "again");
        assertEquals("putting a key drops its sub-keys", "again", map.get("com.foo.Bar"));
        assertEquals("x", map.remove("xcom.foo"));
        assertEquals("again", map.putIfAbsent("com.foo", "other"));
        assertFalse(map.remove("com.foo", "other"));
        assertTrue(map.remove("com.foo", "again"));
        // After com.foo is removed, its lookup falls back to the "" default.
        assertEquals("default", map.get("com.foo"));

        Map<String, String> unsorted = new TreeMap<>((a, b) -> b.compareTo(a));
        unsorted.put("a", "A");
        unsorted.put("a.b", "AB");
        // The copy resolves by prefix even though the source map iterates longest key first.
        PackageMap<String> copy = new PackageMap<>(unsorted);
        assertEquals("AB", copy.get("a.b.c"));
        assertEquals("A", copy.get("a.x"));
    }

    @Test
    public void randomListsPickShuffleAndCountEqualElements() {
        RandomList<String> list = new RandomList<>();
        // On an empty list both random methods return null, while getTopElement throws.
        assertNull(list.random());
        assertNull(list.random(0.5f, 1f));
        try {
            list.getTopElement();
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
        // A separate String instance shows that occurrences are counted with equals, not identity.
        String heavy = new String("heavy");
        list.addAll(new String[]{"a", "b"});
        list.setOccurrences(heavy, 3);
        assertEquals(3, list.numOccurrences("heavy"));
        // Lowering the count to 1 removes the extra copies, leaving a, b and heavy.
        list.setOccurrences(heavy, 1);
        assertEquals(3, list.size());
        assertEquals("RandomList{a, b, heavy}", list.toString());

        for (int i = 0; i < 20; i++) {
            assertTrue(list.contains(list.random()));
            assertEquals("weight 0 with certainty takes the front", "a", list.random(0f, 1f));
        }
        // shuffle returns the element that ends up at the front.
        String top = list.shuffle();
        assertSame(list.get(0), top);
        assertEquals(3, list.size());
        assertEquals("RandomList{}", new RandomList<String>(new String[0]).toString());
    }
}
