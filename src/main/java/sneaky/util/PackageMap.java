package sneaky.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Keys are dotted package names. A lookup gives the value of the longest stored prefix, or the
 * value stored under "".
 */
public final class PackageMap<T> extends ConcurrentHashMap<String,T>
{
	public PackageMap()
	{
		super(8,0.9F,1);
	}

	public PackageMap(int initialCapacity)
	{
		super(initialCapacity,0.9F,1);
	}
	
	public PackageMap(int initialCapacity, float loadFactor)
	{
		super(initialCapacity,loadFactor,1);
	}
	
	public PackageMap(int initialCapacity, float loadFactor, int concurrencyLevel)
	{
		super(initialCapacity,loadFactor,concurrencyLevel);
	}
	
	
	public PackageMap(Map<? extends String, ? extends T> m)
	{
		super(8,0.9F,1);
		putAll(m);
	}
	
	@Override
	public T put(String key, T value)
	{		
		// This removes the key's sub-keys, so put("a.b") also drops "a.b.c", and put("") drops all.
		remove(key);
		return super.put(key,value);
	}
	
	@Override
	public T get(Object key)
	{
		T value = null;
		try
		{
			// A null key makes toString throw, which is caught, and the result is null.
			value = get(key.toString());
		}
		catch (NullPointerException e) { }
		
		return value;
	}
	
	@Override
	public boolean containsKey(Object key)
	{
		// This is true whenever any prefix of the key or "" is stored. With "" stored, every key
		// is contained.
		return get(key) != null;
	}
	
	/**
	 * Finds the value of the most specific stored package prefix of the key,
	 * falling back to the value stored under "".
	 */
	private T get(String key)
	{
		// For "com.foo.Bar", the keys "com", "com.foo" and "com.foo.Bar" are checked in turn, and
		// the last one found wins.
		String[] split = key.split("\\.");
		T value = null;
		String buildingKeyString = null;
		
		for(String s : split)
		{
			if (buildingKeyString == null)
				buildingKeyString = s;
			else
				buildingKeyString += "." + s;
			
			T checkLevel = super.get(buildingKeyString);
			if (checkLevel != null)
				value = checkLevel;
		}
		
		if (value == null)
			return super.get("");
		else
			return value;
	}
	
	@Override
	public void putAll(Map<? extends String, ? extends T> m)
	{
		// Sorting puts a prefix before its longer keys, so putting "a.b" later does not remove
		// "a". A null key makes the skip-list set throw.
		ConcurrentSkipListSet<String> cset = new ConcurrentSkipListSet<String>(m.keySet());
		for(String key : cset)
			put(key, m.get(key));
	}	
	
	@Override
	public T putIfAbsent(String key, T value)
	{
		return (!(super.containsKey(key))) ?		
				(put(key, value)) :
				(super.get(key));
	}
	
	@Override
	public T remove(Object key)
	{
		// The key goes with its sub-keys, "a.b" with "a.b.c" but not "a.bc" or "xa.b"; "" takes all.
		final String prefix = ""+key;
		final T removed = super.remove(prefix);
		for(Entry<String,T> entry : super.entrySet())
			if (prefix.isEmpty() || entry.getKey().startsWith(prefix + "."))
				super.remove(entry.getKey());
		return removed;
	}
	
	@Override
	public boolean remove(Object key, Object value)
	{
		boolean result = false;
		try
		{
			if (super.containsKey(key) &&
					get(key).equals(value))
			{
				remove(key);
				result = true;
			}
		}
		catch (NullPointerException e) { }
		
		return result;
	}
}
