/*
 * Extends ArrayList with random selection driven by the shared FastMath.rand generator. shuffle
 * reorders the list in place and returns its first element, random picks an index uniformly, and
 * the weighted form can limit the pick to a leading part of the list. numOccurrences and
 * setOccurrences count and adjust copies of an element, so adding copies raises that element's
 * chance under random().
 */
package sneaky.util;

import com.jme3.math.FastMath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class RandomList<E> extends ArrayList<E>
{

	public RandomList()
	{
		super();
	}

	public RandomList(int initialCapacity)
	{
		super(initialCapacity);
	}

	public RandomList(Collection<? extends E> c)
	{
		super(c);
	}
	
	public RandomList(E[] e)
	{
		super(e.length);
		addAll(e);
	}
	
	public final void addAll(E[] e)
	{
		for(E element : e)
		{
			add(element);
		}
	}
	
	/**
	 * Needs a non-empty list, since getTopElement calls get(0), which throws on an empty one.
	 */
	public E shuffle()
	{
		Collections.shuffle(this,FastMath.rand);
		return getTopElement();
	}
	
	public E getTopElement()
	{
		return get(0);
	}
	
	/**
	 * nextFloat lies in [0,1), so truncation yields min..max inclusive; e.g. min 0, max 4, float
	 * 0.99 gives (int)4.95 = 4.
	 */
	private static int nextRandomInt(int min, int max)
	{
		return (int)(FastMath.rand.nextFloat() * (max - min + 1)) + min;
	}
	
	public E random()
	{
		return size() < 1 ? null : get(nextRandomInt(0,size()-1));
	}
	
	/**
	 * With probability chanceForWeight the index is limited to 0..round((size-1)*weight); e.g.
	 * size 11, weight 0.5 allows indices 0..5.
	 */
	public E random(float weight, float chanceForWeight)
	{
		return size() < 1 ?
				(null) :
				(chanceForWeight > FastMath.rand.nextFloat() ? 
					(get(nextRandomInt(0, Math.round((size()-1) * weight)))) : 
					(get(nextRandomInt(0, size()-1)))
				);
	}
	
	public int numOccurrences(E e)
	{
		int num = 0;
		for (E element : this)
		{
			// Occurrences are counted by equality, as remove(Object) finds them.
			if(e == null ? element == null : e.equals(element))
				num++;
		}
		return num;
	}
	
	/**
	 * Missing copies are appended at the end; surplus ones are removed one at a time from the
	 * front, e.g. three copies with occ 1 gives offset -2 and two removals.
	 */
	public void setOccurrences(E e, int occ)
	{
		int numOccurrences = numOccurrences(e);
		int offset = occ - numOccurrences;
		if (offset > 0)
		{
			for (int i = 0; i < offset; i++)
				add(e);
		}
		else if (offset < 0)
		{
			offset = -offset;
			for (int i = 0; i < offset; i++)
				remove(e);
		}
	}
	
	/**
	 * @return a nice representation of this RandomList's contents in String format.
	 * e.g. "RandomList{item1, item2, item3, ...}"
	 */
	@Override
	public String toString()
	{
		String result;
		if (isEmpty())
			result = "RandomList{}";
		else
		{
			String output = "RandomList{";
			int cur = 0;
			for(E element : this)
			{
				output += element;
				cur++;
				// Comparing against size() leaves out the separator after the last element.
				if(cur < size())
				{
					output += ", ";
				}
			}
			result = output+"}"; 
		}
		return result;
	}
}
