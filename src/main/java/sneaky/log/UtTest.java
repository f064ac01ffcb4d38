package sneaky.log;

import java.util.concurrent.Callable;

/**
 * Static timing helpers. All the start and stop calls share one startTimer, so a second start
 * replaces the first one's start time.
 */
public class UtTest
{
	private static long startTimer = Long.MIN_VALUE;
	/**
	 * Only disableTimer writes this field, so once the timer is disabled it stays disabled for the
	 * rest of the run.
	 */
	private static boolean timerEnabled = true;
	
	/**
	 * Private, so the class is only used through its static methods.
	 */
	private UtTest()
	{
		// this is a peaceful class and will not be instantiated
	}
	
	/**
	 * Test the performance of code by executing it a certain number of times.
	 */
	public static Long testCodeExecutionTime(final Callable<?> block)
	{
		// The default run is 50000 calls, and the result is their total time, not the time of one
		// call.
		return testCodeExecutionTime(50000, block);
	}
	
	/**
	 * Test the performance of code by executing it a certain number of times.
	 */
	public static Long testCodeExecutionTime(final int numTrials, final Callable<?> block)
	{
		// This stays null when the block throws, and callers read null as "an exception was
		// thrown".
		Long l = null;
		try
		{	
			// The count is wall-clock milliseconds for all trials, loop included. For example,
			// 50000 trials at 0.02 ms each report about 1000.
			final long start = System.currentTimeMillis();
			for (int i = 0; i < numTrials; i++)
			{
				// The value returned by the block is thrown away; only its running time counts.
				block.call();
			}
			l = System.currentTimeMillis() - start;
		}
		catch (final Exception e) { }
		return l;
	}
	
	/**
	 * Compare the performance of two pieces of code by executing each of them a certain number of times.
	 * @return the difference of execution time of the first callable minus the second callable, or null
	 * if an exception was thrown by either of the two callables.
	 * <br/>
	 * <br/>Returned time should be positive if the second callable is faster than the first callable (a shorter execution time)
	 * <br/>Returned time should be negative if the first callable is faster than the second callable (a shorter execution time)
	 * <br/>Returned time should be 0 if the time is the same for both callables
	 */
	public static Long compareCodeExecutionTime(final Callable<?> block1, final Callable<?> block2)
	{
		return compareCodeExecutionTime(50000, block1, block2);
	}
	
	/**
	 * Compare the performance of two pieces of code by executing each of them a certain number of times.
	 * @return the difference of execution time of the first callable minus the second callable, or null
	 * if an exception was thrown by either of the two callables.
	 * <br/>
	 * <br/>Returned time should be positive if the second callable is faster than the first callable (a shorter execution time)
	 * <br/>Returned time should be negative if the first callable is faster than the second callable (a shorter execution time)
	 * <br/>Returned time should be 0 if the time is the same for both callables
	 */
	public static Long compareCodeExecutionTime(final int numTrials, final Callable<?> block1, final Callable<?> block2)
	{
		// The blocks run one after the other, block1 first, each for the full numTrials.
		final Long time1 = testCodeExecutionTime(numTrials, block1);
		final Long time2 = testCodeExecutionTime(numTrials, block2);
		// For example, 1200 - 900 = 300; a positive result means block2 took less time.
		return (time1 == null || time2==null) ? null : time1 - time2;
	}
	
	/**
	 * Test the performance of code by executing it and reporting the time to the log.
	 */
	public static Long logCodeExecutionTime(final Callable<?> block)
	{
		final Long time = testCodeExecutionTime(block);
		String feedbackString;
		if (time == null)
		{
			feedbackString = "an exception was thrown from the Callable";
			// time is always null here, so the log reads "Execution Time: null (...)".
			UtLog.log(UtLog.info, "Execution Time: "+time+" ("+feedbackString+") ", null);
		}
		else
			UtLog.log(UtLog.info, "Execution Time: "+time, null);
		return time;
	}
	
	/**
	 * Test the performance of code by executing it and reporting the time to the log.
	 */
	public static Long logCodeExecutionTime(final int numTrials, final Callable<?> block)
	{
		final Long time = testCodeExecutionTime(numTrials, block);
		String feedbackString;
		if (time == null)
		{
			feedbackString = "an exception was thrown from the Callable";
			// time is always null here, so the log reads "Execution Time: null (...)".
			UtLog.log(UtLog.info, "Execution Time: "+time+" ("+feedbackString+") ", null);
		}
		else
			UtLog.log(UtLog.info, "Execution Time: "+time, null);
		return time;
	}
	
	/**
	 * Compare the performance of two pieces of code by executing each of them and reporting
	 * the time comparison in a nicely readable manner to the log.
	 * Logs how much shorter the execution time of callable2 is in milliseconds compared to callable1.
	 * @param block1
	 * @param block2
	 * @return
	 * <br/>null (prints "an exception was thrown from a Callable")
	 * <br/>greater than 0 (prints "callable 2 is more time efficient")
	 * <br/>less than 0 (prints "callable 1 is more time efficient")
	 * <br/>0 (prints "both callables are equally time efficient")
	 */
	@SuppressWarnings("boxing")
	public static Long logCodeComparisonExecutionTime(final Callable<?> block1, final Callable<?> block2)
	{
		final Long time = compareCodeExecutionTime(block1, block2);
		String feedbackString;
		if (time == null)
			feedbackString = "an exception was thrown from a Callable";
		else if (time > 0)
			feedbackString = "callable 2 is more time efficient";
		else if (time < 0)
			feedbackString = "callable 1 is more time efficient";
		else
			feedbackString = "both callables are equally time efficient";
		
		// The logged number is block1's time minus block2's time, or "null" if either block threw.
		UtLog.log(UtLog.info, "Execution Time Comparison: "+time+" ("+feedbackString+")", null);
		return time;
	}

	/**
	 * Compare the performance of two pieces of code by executing each of them and reporting
	 * the time comparison in a nicely readable manner to the log.
	 * Logs how much shorter the execution time of callable2 is in milliseconds compared to callable1.
	 * @param numTrials
	 * @param block1
	 * @param block2
	 * @return
	 * <br/>null (prints "an exception was thrown from a Callable")
	 * <br/>greater than 0 (prints "callable 2 is more time efficient")
	 * <br/>less than 0 (prints "callable 1 is more time efficient")
	 * <br/>0 (prints "both callables are equally time efficient")
	 */
	@SuppressWarnings("boxing")
	public static Long logCodeComparisonExecutionTime(final int numTrials, final Callable<?> block1, final Callable<?> block2)
	{
		final Long time = compareCodeExecutionTime(numTrials, block1, block2);
		String feedbackString;
		if (time == null)
			feedbackString = "an exception was thrown from a Callable";
		else if (time > 0)
			feedbackString = "callable 2 is more time efficient";
		else if (time < 0)
			feedbackString = "callable 1 is more time efficient";
		else
			feedbackString = "both callables are equally time efficient";
		
		UtLog.log(UtLog.info, "Execution Time Comparison: "+time+" ("+feedbackString+")", null);
		return time;
	}

	/**
	 * Disables the execution timer, making startExecutionTimer() and stopExecutionTimer()
	 * have no effect.
	 */
	public static void disableTimer()
	{
		// No method in this class sets timerEnabled back to true.
		timerEnabled = false;
	}
	
	/**
	 * Starts an execution timer that will be used in the stopExecutionTimer(), to log how
	 * long a piece of code took to execute. The start of the timer itself is reported in the log.
	 */
	public static void startExecutionTimer()
	{
		if (timerEnabled)
		{
			UtLog.log(UtLog.info, "Start Execution Timer: ", null);
			// The clock is read after logging, so the log call's own cost is not in the measured
			// time.
			startTimer = System.currentTimeMillis();
		}
	}
	
	/**
	 * Starts an execution timer that will be used in the stopExecutionTimer(), to log how
	 * long a piece of code took to execute. The start of the timer itself is reported in the
	 * log along with the specified timerName.
	 */
	public static void startExecutionTimer(final String timerName)
	{
		if (timerEnabled)
		{
			UtLog.log(UtLog.info, "Start Execution Timer: "+timerName, null);
			startTimer = System.currentTimeMillis();
		}
	}
	
	/**
	 * Logs the duration of a timer the values of which are set by calling startExecutionTimer().
	 * @return the duration, or Long.MIN_VALUE if the timer is disabled
	 */
	@SuppressWarnings("boxing")
	public static long stopExecutionTimer()
	{
		long duration;
		// Long.MIN_VALUE marks a disabled timer, and nothing is logged in that case.
		if (!timerEnabled)
			duration = Long.MIN_VALUE;
		else
		{
			// This is the time since the most recent start call on any timer.
			duration = System.currentTimeMillis() - startTimer;
			UtLog.log(UtLog.info, "Execution Time: "+duration, null);	
		}
		
		return duration;
	}
}
