/*
 * Stores elements in ArrayList slots so that each keeps a stable index. Removal nulls a slot
 * instead of shifting later elements, add(Object) refills the lowest null slot, and the inner
 * iterator walks the list and skips null slots.
 */
package mellano.epi.proxy.util;

import mellano.epi.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * This class implements SparseArray in terms of ArrayList.
 * Removed elements leave a null slot, which the next add(Object)
 * reuses; the iterator skips empty slots.
 */
public class SparseArrayCls implements SparseArray
{
  private List elements;
  
  public SparseArrayCls() {
    elements = new ArrayList();
  }

  public SparseArrayCls(int initialCapacity) {
    elements = new ArrayList(initialCapacity);
  }

  public int add(Object elem)
    throws IndexOutOfBoundsException
  {
    // The first null slot is reused, so removed positions are refilled lowest first; with slots
    // [a, null, c], adding d returns 1.
    int elemIndex = elements.indexOf(null);
    if(elemIndex >= 0)
    {
      elements.set(elemIndex, elem);
      return elemIndex;
    }
    else
    {
      elements.add(elem);
      return elements.size() - 1;
    }
  }

  public void add(int position, Object elem)
  {
    int lastIndex = elements.size();
    if(position == lastIndex)
    {
      elements.add(elem);
    }
    else if(position > lastIndex)
    {
      for(int i = lastIndex; i < position; i++)
      {
        elements.add(null);
      }
      elements.add(elem);
    }
    else
    {
      elements.set(position, elem);
    }
  }

  public void clear() {
    elements.clear();
  }

  public Object get(int position)
    throws IndexOutOfBoundsException
  {
    return elements.get(position);
  }

  public int indexOf(Object element) {
    return elements.indexOf(element);
  }

  public Iterator iterator() {
    return new Iter();
  }

  public Object remove(int position) 
    throws IndexOutOfBoundsException
  {
    // The slot stays in place, so size() is unchanged and other indexes stay valid.
    return elements.set(position, null);
  }

  /**
   * Counts slots, including empty ones, not just live elements.
   */
  public int size() {
    return elements.size();
  }

  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    Iterator iter = iterator();
    while(iter.hasNext())
    {
      // Each element is followed by ", ", including the last one.
      buf.append(iter.next().toString());
      buf.append(", ");
    }
    return buf.toString();
  }

  private class Iter implements Iterator
  {
    int cursor;
    Iter() { cursor = 0; }
    
    public boolean hasNext() {
      // Moves the cursor past null slots, so a call to next() returns the following non-null
      // element.
      while(cursor < size())
      {
        if(get(cursor) == null)
          cursor++;
        else
          return true;
      }
      return false;
    }

    public Object next() {
      
      try 
      {
        if(!hasNext())
          throw new NoSuchElementException();
      
        return get(cursor++);
      }
      catch (IndexOutOfBoundsException e) {
        // Wraps the index failure so callers only see the standard Iterator exception.
        throw ExceptionUtil.initCause(new NoSuchElementException(), e);
      }
    }

    public void remove() { 
      throw new UnsupportedOperationException(); 
    }
    
  }
}
