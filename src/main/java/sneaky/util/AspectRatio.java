package sneaky.util;

import java.util.LinkedList;
import java.util.List;

public class AspectRatio
{
	
	public static final AspectRatio ratio1_1 = new AspectRatio("1:1",1.0d);
	/**
	 * Ratios are height over width, so 4:3 is stored as 0.75.
	 */
	public static final AspectRatio ratio4_3 = new AspectRatio("4:3",calculateRatio(4,3));
	public static final AspectRatio ratio5_4 = new AspectRatio("5:4",calculateRatio(5,4));
	public static final AspectRatio ratio16_9 = new AspectRatio("16:9",calculateRatio(16,9));
	public static final AspectRatio ratio16_10 = new AspectRatio("16:10",calculateRatio(16,10));
	
	private final double ratio;
	private final String ratioName;
	
	public AspectRatio(final String ratioName, final double ratio)
	{
		this.ratio = ratio;
		this.ratioName = ratioName;
	}
	
	public double getRatio()
	{
		return ratio;
	}
	
	public String getName()
	{
		return ratioName;
	}
	
	@Override
	public String toString()
	{
		return ratioName;
	}
	
	public int calculateHeight(final int width)
	{
		// For example, 1920 * 0.5625 rounds to 1080.
		return (int) Math.round(width * ratio);
	}
	
	public int calculateWidth(final int height)
	{		
		// For example, 1080 / 0.5625 rounds to 1920.
		return (int) Math.round(height / ratio);
	}
	
	@Override
	public int hashCode()
	{
		// The hash comes only from ratio, matching equals, which ignores the name.
		return (int) ( Double.doubleToLongBits(ratio) ^ ( Double.doubleToLongBits(ratio) >>> 32 ) ) + 679;
	} 	
	
	/**
	 * Test whether the other AspectRatio has the same ratio name (literally just tests if the
	 * names that identify each ratio are the same, but this can also mean that the other
	 * AspectRatio references this very AspectRatio, it is just however, not required).
	 * <p>WARNING: This does not test whether they have the same ratio double associated with
	 * each AspectRatio</p>
	 * @param ar - the AspectRatio to test that name.equals(ratioName) is true
	 * @return whether the name of the specified AspectRatio equals the ratioName of this one
	 */
	public boolean hasSameRatioName(final AspectRatio ar)
	{
		return ratioName.equals(ar.ratioName);
	}
	
	@Override
	@SuppressWarnings("boxing")
	public boolean equals(final Object o)
	{
		boolean result = false;
		if (o != null)
		{
			if (this == o)
				result = true;
			else if (o instanceof AspectRatio)
			{
				AspectRatio ar = (AspectRatio) o;
				// Names are ignored and the doubles are compared with ==, so a NaN ratio is equal
				// only to the very same object.
				result = (ratio == ar.getRatio()); 
			}
		}
		return result;
	}
	
	public static double calculateRatio(final int width, final int height)
	{
		// A width of 0 gives an infinite ratio, or NaN when the height is also 0.
		return height / (double) width;
	}
	
	public static AspectRatio getAspectRatio(final int width, final int height)
	{
		final double ratio = calculateRatio(width, height);
		// The match must be exact. 1920x1080 gives 0.5625 and finds 16:9, but 1366x768 differs
		// slightly and gets a new "Custom".
		for (AspectRatio ar : values())
			if (ar.getRatio() == ratio)
				return ar;
		return new AspectRatio("Custom", ratio);
	}
	
	/**
	 * Get the AspectRatio object with the specified string name.
	 * @param name - the name that identifies the AspectRatio object that will be found.
	 * @return The AspectRatio with the specified name, or a new AspectRatio with the name
	 * "Custom" and a ratio of Double.NaN.
	 */
	public static AspectRatio getAspectRatio(final String name)
	{
		List<AspectRatio> vals = values();
		for (AspectRatio ar : vals)
			if (ar.getName().equals(name))
				return ar;
		return new AspectRatio("Custom", Double.NaN);
	}
	
	public static List<AspectRatio> values()
	{
		// A new list is built on each call, so callers can change it without touching the
		// constants.
		List<AspectRatio> list = new LinkedList<AspectRatio>();
		list.add(ratio1_1);
		list.add(ratio4_3);
		list.add(ratio5_4);
		list.add(ratio16_9);
		list.add(ratio16_10);
		return list;
	}
	
}
