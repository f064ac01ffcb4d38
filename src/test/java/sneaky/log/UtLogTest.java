/*
 * Checks UtLog, which prints a message only if its level reaches the level mapped to the calling
 * class's most specific package, and UtTest, which times Callables and logs the results. Levels
 * come from a PackageMap that a helper builds from alternating names and levels. Passing null to
 * setLevels restores the info default, and the @After hook does so after every test. Errors go to
 * standard error, other levels to standard output, and a Throwable argument adds its stack trace.
 */
package sneaky.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jme3.renderer.Camera;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

import sneaky.Headless;
import sneaky.jme.util.JmeInfo;
import sneaky.util.PackageMap;

public class UtLogTest {

    @After
    public void defaultLevels() {
        UtLog.setLevels(null);
    }

    /**
     * Reads the arguments as name, level pairs, so the count must be even, with a String before
     * each UtLog.
     */
    private static void levels(Object... packagesAndLevels) {
        PackageMap<UtLog> levels = new PackageMap<>();
        for (int i = 0; i < packagesAndLevels.length; i += 2) {
            levels.put((String) packagesAndLevels[i], (UtLog) packagesAndLevels[i + 1]);
        }
        UtLog.setLevels(levels);
    }

    @Test
    public void eachClassLogsAtTheLevelOfItsMostSpecificPackage() {
        // The test class itself is at fine, so finest is hidden while fine and above are shown.
        levels("", UtLog.warning, "sneaky.log", UtLog.error, "sneaky.log.UtLogTest", UtLog.fine);
        String out = Headless.output(() -> {
            UtLog.finest.log("hidden");
            UtLog.fine.log("shown %s", 1);
            UtLog.info.title("Title");
            UtLog.warning.title("Part %d", 2);
        });
        assertFalse(out, out.contains("hidden"));
        assertTrue(out, out.contains("[FINE]"));
        // Each line names the caller: the class plus the lambda's generated method name.
        assertTrue(out, out.contains("sneaky.log.UtLogTest.lambda"));
        assertTrue(out, out.contains(": shown 1"));
        assertTrue(out, out.contains(": ==== Title ===="));
        assertTrue(out, out.contains(": ==== Part 2 ===="));
        assertTrue(UtLog.fine.isLoggedByCallingMethod());
        assertFalse(UtLog.finest.isLoggedByCallingMethod());
        // The anonymous class has its own class name, yet it resolves to the outer test class's
        // fine level.
        new Runnable() {
            @Override
            public void run() {
                assertTrue("a nested class logs as its outer class", UtLog.fine.isLoggedByCallingMethod());
            }
        }.run();

        // UtTest sits in sneaky.log, which is set to error, so its start-timer message is dropped.
        assertEquals("UtTest sits in sneaky.log, at error", "", Headless.output(UtTest::startExecutionTimer));
        assertEquals("sneaky.jme.util takes the default, warning", "", Headless.output(() -> JmeInfo.camera(new Camera(8, 8))));

        levels("", UtLog.all);
        assertTrue(Headless.output(() -> UtLog.all.log("everything")).contains("[ALL]"));
        UtLog.setLevels(null);
        assertFalse(UtLog.fine.isLoggedByCallingMethod());
        assertTrue("info by default", UtLog.info.isLoggedByCallingMethod());
    }

    @Test
    public void errorsGoToStandardErrWithTheirStackTraces() {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(outBytes, true));
        System.setErr(new PrintStream(errBytes, true));
        try {
            UtLog.error.log("broken", new IllegalStateException("boom"));
            // A null Throwable just logs the message without a stack trace.
            UtLog.log(UtLog.warning, "careful", null);
            UtLog.info.log("with cause", new RuntimeException("cause"));
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        assertTrue(errBytes.toString().contains("[ERROR]"));
        assertTrue(errBytes.toString().contains(": broken"));
        assertTrue(errBytes.toString().contains("java.lang.IllegalStateException: boom"));
        assertTrue(outBytes.toString().contains(": careful"));
        assertTrue(outBytes.toString().contains("java.lang.RuntimeException: cause"));
        // Error output goes only to standard error, never to standard output.
        assertFalse(outBytes.toString().contains("broken"));
    }

    @Test
    public void utTestTimesCodeAndLogsTheTimes() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        Callable<Object> counted = calls::incrementAndGet;
        Callable<Object> failing = () -> {
            throw new Exception("no");
        };
        Callable<Object> slow = () -> {
            Thread.sleep(5);
            return null;
        };
        // Runs the callable 10 times and returns a non-negative duration.
        assertTrue(UtTest.testCodeExecutionTime(10, counted) >= 0);
        assertEquals(10, calls.get());
        // Any exception makes both timing methods return null.
        assertNull(UtTest.testCodeExecutionTime(10, failing));
        assertNull(UtTest.compareCodeExecutionTime(2, counted, failing));
        assertNotNull(UtTest.compareCodeExecutionTime(2, counted, counted));

        String out = Headless.output(() -> {
            UtTest.logCodeExecutionTime(3, counted);
            UtTest.logCodeExecutionTime(3, failing);
            // With the slow callable first, the second wins; the next line swaps them, so the
            // first wins.
            UtTest.logCodeComparisonExecutionTime(2, slow, counted);
            UtTest.logCodeComparisonExecutionTime(2, counted, slow);
            UtTest.logCodeComparisonExecutionTime(2, failing, counted);
        });
        assertTrue(out, out.contains("Execution Time: null (an exception was thrown from the Callable)"));
        assertTrue(out, out.contains("(callable 2 is more time efficient)"));
        assertTrue(out, out.contains("(callable 1 is more time efficient)"));
        assertTrue(out, out.contains("Execution Time Comparison: null (an exception was thrown from a Callable)"));

        // A one-element array lets the lambda hand the measured time back out.
        long[] duration = new long[1];
        out = Headless.output(() -> {
            UtTest.startExecutionTimer("load");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            duration[0] = UtTest.stopExecutionTimer();
        });
        assertTrue(out, out.contains("Start Execution Timer: load"));
        // The timer spans the 20 ms sleep, so the result is at least 20 and appears in the logged
        // line.
        assertTrue(duration[0] >= 20);
        assertTrue(out, out.contains("Execution Time: " + duration[0]));

        UtTest.disableTimer();
        out = Headless.output(() -> {
            UtTest.startExecutionTimer();
            duration[0] = UtTest.stopExecutionTimer();
        });
        // After disableTimer, stopping returns Long.MIN_VALUE and nothing is logged.
        assertEquals(Long.MIN_VALUE, duration[0]);
        assertEquals("", out);
    }
}
