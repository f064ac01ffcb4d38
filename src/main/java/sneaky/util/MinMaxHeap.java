/*
 * A list type whose three constructors pass their arguments unchanged to ArrayList and add nothing
 * else.
 */
package sneaky.util;

import java.util.ArrayList;
import java.util.Collection;

public class MinMaxHeap<T> extends ArrayList<T>
{

	public MinMaxHeap(int initialCapacity)
	{
		super(initialCapacity);
	}

	public MinMaxHeap()
	{
		super();
	}

	public MinMaxHeap(Collection<? extends T> c)
	{
		super(c);
	}
}
