/*
 * Each constant is both a level and a logger. A call walks the stack to the first frame outside
 * UtLog, looks up the level configured for that frame's class in the shared PackageMap, and prints
 * only if this level's rank reaches it. The map is volatile and replaced whole by setLevels, so a
 * lookup sees either the old or the new configuration. Printing holds the stream's lock, so a
 * message and its stack trace are not interleaved with other UtLog output on that stream.
 */
package sneaky.log;

import java.io.PrintStream;

import sneaky.util.PackageMap;

/**
 * A logging level. A message prints when its level is at or above the level configured for the
 * class of the calling method, looked up in a PackageMap by package or class name ("" holds the
 * default, info). Lines go to standard out, error lines to standard err.
 */
public final class UtLog
{
	/**
	 * Ranks rise from 0 to 5; a message passes when its rank is at least the configured rank, so a
	 * package set to warning lets warning and error through.
	 */
	public static final UtLog all = new UtLog("ALL", 0, AnsiColor.WHITE);
	public static final UtLog finest = new UtLog("FINEST", 1, AnsiColor.WHITE);
	public static final UtLog fine = new UtLog("FINE", 2, AnsiColor.CYAN);
	public static final UtLog info = new UtLog("INFO", 3, AnsiColor.GREEN);
	public static final UtLog warning = new UtLog("WARNING", 4, AnsiColor.YELLOW);
	public static final UtLog error = new UtLog("ERROR", 5, AnsiColor.RED);
	
	private static volatile PackageMap<UtLog> levels = defaultLevels();
	
	private final String name;
	private final int rank;
	private final AnsiColor color;
	
	private UtLog(final String name, final int rank, final AnsiColor color)
	{
		this.name = name;
		this.rank = rank;
		this.color = color;
	}
	
	/**
	 * A new map on every call, so restoring the default never hands out a map that someone else
	 * holds.
	 */
	private static PackageMap<UtLog> defaultLevels()
	{
		final PackageMap<UtLog> map = new PackageMap<UtLog>();
		map.put("", info);
		return map;
	}
	
	/**
	 * Sets the levels by package or class name; "" holds the default. Null restores the default
	 * of info for everything.
	 */
	public static void setLevels(final PackageMap<UtLog> packageLevels)
	{
		levels = packageLevels == null ? defaultLevels() : packageLevels;
	}
	
	/**
	 * Logs the message at the level, with the throwable's stack trace when it is not null.
	 */
	public static void log(final UtLog level, final String message, final Throwable throwable)
	{
		// The caller is found once and passed on, so the level check and the printed source name
		// come from the same frame.
		final StackWalker.StackFrame caller = caller();
		if (level.isLoggedBy(caller))
			level.print(caller, message, throwable);
	}
	
	/**
	 * Lets a caller skip building a costly message; caller() passes over UtLog's own frames, so
	 * the check uses the class that calls this.
	 */
	public boolean isLoggedByCallingMethod()
	{
		return isLoggedBy(caller());
	}
	
	public void log(final String message)
	{
		log(this, message, null);
	}
	
	public void log(final String format, final Object... args)
	{
		log(this, String.format(format, args), null);
	}
	
	public void log(final String message, final Throwable throwable)
	{
		log(this, message, throwable);
	}
	
	public void title(final String title)
	{
		final StackWalker.StackFrame caller = caller();
		if (isLoggedBy(caller))
			print(caller, "==== " + title + " ====", null);
	}
	
	public void title(final String format, final Object... args)
	{
		title(String.format(format, args));
	}
	
	private boolean isLoggedBy(final StackWalker.StackFrame caller)
	{
		// a nested or anonymous class takes the level of the class it is declared in
		final UtLog configured = levels.get(caller == null ? "" : caller.getClassName().replaceFirst("\\$.*", ""));
		// When the map gives no level the message prints; otherwise info (rank 3) under a warning
		// (rank 4) setting is dropped while error (rank 5) prints.
		return configured == null || rank >= configured.rank;
	}
	
	private void print(final StackWalker.StackFrame caller, final String text, final Throwable throwable)
	{
		final PrintStream out = this == error ? System.err : System.out;
		// A null caller, when no frame outside UtLog exists, prints with no source prefix.
		final String source = caller == null ? "" : caller.getClassName() + "." + caller.getMethodName() + ": ";
		synchronized (out)
		{
			out.println(color.paint("[" + name + "]") + " " + source + text);
			if (throwable != null)
				throwable.printStackTrace(out);
		}
	}
	
	/**
	 * The first frame outside this class.
	 */
	private static StackWalker.StackFrame caller()
	{
		// Frames are compared by class name only, so every UtLog overload between the public call
		// and here is skipped and the first other class becomes the source.
		return StackWalker.getInstance().walk(frames -> frames
				.filter(frame -> !frame.getClassName().equals(UtLog.class.getName()))
				.findFirst().orElse(null));
	}
}
