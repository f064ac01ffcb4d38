/*
 * Colours terminal text by wrapping it in an escape code; UtLog paints its level tags with it.
 */
package sneaky.log;

/**
 * ANSI escape codes for coloured terminal output.
 */
public enum AnsiColor
{
	RESET("\u001B[0m"),
	RED("\u001B[31m"),
	GREEN("\u001B[32m"),
	YELLOW("\u001B[33m"),
	CYAN("\u001B[36m"),
	WHITE("\u001B[37m");
	
	private final String code;
	
	AnsiColor(final String code)
	{
		this.code = code;
	}
	
	/**
	 * @return the text wrapped in this colour and a reset
	 */
	public String paint(final String text)
	{
		// The trailing reset keeps the colour from spilling into later output.
		return code + text + RESET.code;
	}
}
