package sneaky.util;

import java.util.Collection;

/**
 * A Circular LinkedList implementation of a LinkedList.<br/><br/>
 * 
 * This is what one looks like<br/><br/>
 * o&lt;-------o<br/>
 * |         ^<br/>
 * |         |<br/>
 * v----------<br/><br/>
 * 
 * A single node has a one-way circular link, such that the next reference points to itself.<br/><br/>
 *
 * <p><code>class CircularLinkedList&lt;E&gt;</code></p>
 */
public class CircularLinkedList<E>{
	
	private E data;
	/**
	 * An empty list is one node whose data is null and whose next points to itself. Because of
	 * this, null cannot be stored as an element.
	 */
	private CircularLinkedList<E> next;
	
	public CircularLinkedList()
	{
		data = null;
		next = this;
		// set the reference to point to the current element
	}
	
	public CircularLinkedList(Collection<? extends E> c)
	{
		data = null;
		next = this;
		addAll(c);
	}
	
	private CircularLinkedList(E data)
	{
		this.data = data;
		next = this;
		// set the reference to point to the current element
	}
	
	public final void addAll(Collection<? extends E> c)
	{
		CircularLinkedList<E> n = this;
		for (E cData : c)
		{
			// Each element goes right after the node added before it. This keeps the collection's
			// order just after this node, ahead of this node's former next.
			n = n.addNext(cData);
		}
	}
	
	public final void addAll(CircularLinkedList<? extends E> c)
	{
		CircularLinkedList<? extends E> n = c;
		do
		{
			addLast(n.data);
			n = n.next();
		} while(n != c);
	}
	
	public CircularLinkedList<E> addNext(E data)
	{
		CircularLinkedList<E> n = this;
		// A null value here means the node is empty, so the value is stored in place instead of a
		// new node being linked.
		if (this.data == null)
		{
			this.data = data;
		}
		else
		{
			n = new CircularLinkedList<E>(data);
			// The new node must take the old next before this node is relinked, or the rest of the
			// ring is lost.
			n.next = next;
			next = n;
		}
		return n;
	}
	
	public CircularLinkedList<E> addLast(E data)
	{
		CircularLinkedList<E> n = this;
		if (this.data == null)
			this.data = data;
		else
		{
			// last() walks the whole ring, so each addLast takes time proportional to the size.
			CircularLinkedList<E> last = last();
			n = last.addNext(data);
		}
		return n;
	}
	
	public void deleteNext()
	{
		if (data == null)
		{
			throw new UnsupportedOperationException("Can't delete the only node in a Circular Linked List");
		}
		
		// A single node cannot unlink itself, so it is cleared to the empty state instead.
		if (next == this)
		{
			data = null;
		}
		else
		{
			next = next.next;
		}
	}
	
	public int size()
	{
		int nodes;
		if (data == null)
			nodes = 0;
		else
		{
			nodes = 0;
			// The walk counts nodes until it gets back to this node.
			CircularLinkedList<E> node = this;
			do
			{
				nodes++;
				node = node.next;
			} while (node != this);
		}
		return nodes;
	}
	
	/**
	 * Gets the Nth element in the list, counting from the element you called this method on.
	 * Returns null if the list wraps around before reaching it.
	 */
	public E get(int n)
	{		
		E result = data;
		CircularLinkedList<E> current = this;
		// Counting starts at this node, so get(0) is this node's data. With 3 elements, get(2) is
		// the third and get(3) is null; a negative n also walks the full ring and gives null.
		for(int i = 0; i != n; i++)
		{
			current = current.next;
			if (current == this)
			{
				result = null;
				break;
			}
			else		
				result = current.data;
		}
		return result;
	}
	
	public int indexOf(Object o)
	{
		int n = 0;
		CircularLinkedList<E> current = this;
		// Elements are compared by identity, not equals, so an equal but different object gives
		// -1.
		while(current.data != o)
		{
			n++;
			current = current.next;
		
			if (current == this)
			{
				n = -1;
				break;
			}
		}
		return n;
	}
	
	public boolean isEmpty()
	{
		return data == null;
	}
	
	public boolean contains(Object o)
	{
		boolean result = true;
		CircularLinkedList<E> current = this;
		// Elements are compared by identity. On an empty list, contains(null) is true because the
		// empty node's data is null.
		while (current.data != o)
		{
			current = current.next;
			if (current == this)
			{
				result = false;
				break;
			}
			else
				result = true;
		}
		
		return result;
	}
	
	public void clear()
	{
		data = null;
		next = this;
	}
	
	public CircularLinkedList<E> next()
	{
		return next;
	}
	
	public CircularLinkedList<E> last()
	{
		CircularLinkedList<E> last = this;
		while (last.next != this)
			last = last.next;
		return last;
	}
	
	public E data()
	{
		return data;
	}
	
	@Override
	public String toString()
	{
		String result;
		final int size = size();
		if (size == 0)
			result = "CircularLinkedList{}";
		else
		{
			String output = "CircularLinkedList{";
			CircularLinkedList<E> node = this;
			do
			{
				output = output + node.data.toString();
				if (node.next != this)
				{
					output = output + ", ";
				}
				node = node.next();
			} while (node != this);
			result = output+"}";
		}
		
		return result;
	}
}
