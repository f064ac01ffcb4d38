package sneaky.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>A class for interpreting commands and arguments
 * in a format similar to a GNU/UNIX command line.
 * <br/><br/>Has a Map style interface<br/>(keys are arguments, values are argument parameters)
 * 
 * <p>The first item in the command is the command name. Each following item that starts with a
 * tack ("-") is an argument, and every other item is a parameter of the argument before it.
 * The leading tack is ignored in keys, so "-foo" and "foo" address the same argument.
 * <p>For example: "build -verbose -output /root/bin/afile.class foo"
 * <p><li>"build" is the command</li>
 * <li>"-verbose" and "-output" are the arguments</li>
 * <li>"/root/bin/afile.class" and "foo" are parameters of the "-output" argument</li></p>
 * 
 * <p>
 * <br/>NOTE: All string match searches performed on the keys and values stored in this class
 * are case sensitive.
 * </p>
 */
public final class ArgumentStringParser extends LinkedHashMap<String,List<String>>
{
	/**
	 * Keys are stored without this marker, so "-foo" and "foo" reach the same entry.
	 */
	private static final String argumentMarker = "-";
	private static final String separator = "\\s+";
	private String command = null;
	
	/**
	 * This constructor simply calls parseArray() for you...
	 * @param commandArray
	 */
	public ArgumentStringParser(String[] commandArray)
	{
		super(2, 0.75F);
		parseArray(commandArray);
	}
	
	/**
	 * This constructor simply calls parseArray() for you after splitting
	 * the commandString that is provided into its pieces by whitespace (for details on
	 * the format, please see the class description).
	 */
	public ArgumentStringParser(String commandString)
	{
		super(2, 0.75F);
		// A null or empty string leaves the map empty and the command null.
		if (commandString != null && commandString.length() > 0)
		{		
			// Leading whitespace makes the first piece "". For example, " build -x" splits into
			// "", "build", "-x", so the command becomes "" and "build" becomes its parameter.
			String[] pieces = commandString.split(separator);
			parseArray(pieces);
		}
	}
	
	/**
	 * parse an array of string pieces that have already been split up. Parse the array
	 * in an argument->parameter(s) fashion when encountering arguments and adding
	 * string parameters to the argument.<br/><br/>
	 * 
	 * In other words: add each argument found along with each string parameter following it.
	 * The first string in the array is always treated as the command and is stored as a key
	 * with the parameters that follow it before the first argument.
	 * 
	 * @param pieces
	 */
	private void parseArray(String[] pieces)
	{
		String arg = null;
		List<String> params = null;
		
		// Every element after the first must be non-empty, because substring(0,1) is taken on it.
		for(int i = 0; i < pieces.length; i++)
		{
			// this is the program name in the posix style, so it becomes the command key
			if (i == 0)
			{
				arg = pieces[i];
				// The command name is kept without its marker, matching the key that put will
				// store.
				command = stripArgumentMarker(arg);
				params = new LinkedList<String>();
			}
			// make sure the argument marker is the very first character in the argument (put it in its list of parameters if the test returns false)
			else if ((pieces[i].substring(0,1).equals(argumentMarker)))
			{
				// The previous argument is stored before a new one starts. A repeated argument
				// replaces its earlier parameters: "-a x -a y" leaves a = [y].
				put(arg,params);
				arg = pieces[i];
				params = new LinkedList<String>();
			}
			else
			{
				// Parameters that come before the first argument belong to the command key.
				params.add(pieces[i]);
			}
		}
		
		// be sure to put the last updated arg
		if (arg != null && params != null)
			this.put(arg,params);
	}


	/**
	 * 
	 * @return the argument without its leading argument marker, or the argument unchanged
	 * if it is null, empty or does not start with the marker
	 */
	private String stripArgumentMarker(String argument)
	{
		// Only one marker is removed, so "--foo" becomes "-foo".
		return ((argument == null || argument.length() == 0 || !(argument.substring(0,1).equals(argumentMarker))) ?
				(argument) :
				(argument.substring(1)));
	}
	
	public String getCommand()
	{
		return command;
	}
	
	public List<String> get()
	{
		// These are the parameters between the command and the first argument.
		return get(getCommand());
	}

	public String getAllParameters()
	{
		return getAllParameters(getCommand());
	}
	
	
	@Override
	public List<String> get(Object key)
	{
		// String.valueOf turns a null key into "null", so get(null) looks up the key "null".
		return super.get(stripArgumentMarker(String.valueOf(key)));
	}

	
	
	/**
	 * Get all the parameters of the specified argument/key/property, seperating them
	 * with a single space character.
	 * @param key
	 * @return all parameters of an argument seperated by spaces, or null if the argument is not found or has no parameters
	 */
	public String getAllParameters(String key)
	{
		List<String> params = get(key);
		String valueString;
		// An argument with no parameters also gives null here, just like a missing argument; use
		// containsKey to tell them apart.
		if (params == null || params.size() < 1)
			valueString = null;
		else
		{
			valueString = null;
			for (String param : params)
				if (valueString != null)
					valueString = valueString + " " + param;
				else
					valueString = param;
		}
		
		return valueString;
	}
	
	
	@Override
	public boolean containsKey(Object key)
	{
		return super.containsKey(stripArgumentMarker(String.valueOf(key)));
	}

	/**
	 * Test whether the argument exists in the current ArgumentStringParser and whether all
	 * of the specified parameters are among its parameters, the specified command being separated by
	 * whitespace into many tokens not just one.
	 * 
	 * <p>The first token is the argument; each following token is tested to be present within the
	 * parameters of that argument. With a single token only the argument itself is tested.</p>
	 * 
	 * @param commandWithArgumentsAndParameters the command with parameters to test for within this ArgumentStringParser
	 * @return true if this ArgumentStringParser contains the argument with all of the specified parameters
	 */
	public boolean contains(String commandWithArgumentsAndParameters)
	{
		boolean result = false;
		// The input must not be null.
		String[] inPieces = commandWithArgumentsAndParameters.split(separator);
		if (inPieces.length > 1)
		{
			List<String> actualParameters = get(inPieces[0]);
			
			// continue if it is not null
			if (actualParameters != null)
			{
				List<String> inParameters = new ArrayList<String>((inPieces.length - 1));
				inParameters.addAll(Arrays.asList(inPieces));
				inParameters.remove(0); // this is the command...
				
				final int before = inParameters.size();
				// Query parameters are matched by equals, in any order. Duplicates are not
				// counted: "-o a a" passes if "a" appears once.
				inParameters.retainAll(actualParameters);
				final int after = inParameters.size();
				// For example, "-output foo" against [/root/bin/afile.class, foo] gives before 1
				// and after 1, so the result is true.
				result = (before == after); // if the number of items were not reduced, then all parameters are present
			}
		}
		else
		{
			// With a single token, only the presence of the argument is tested, not its
			// parameters.
			result = this.containsKey(commandWithArgumentsAndParameters);
		}
		return result;
	}	
	
	@Override
	public List<String> put(String key, List<String> value)
	{
		// Stripping here makes every stored key marker-free, whichever put path added it.
		return super.put(stripArgumentMarker(key),value);
	}
	

	@Override
	public List<String> remove(Object key)
	{
		return super.remove(stripArgumentMarker(String.valueOf(key)));
	}
}
