package mellano.epi.proxy.util;

import java.util.Iterator;

/**
 * Classes implementing this interface hold an array of elements
 * that may contain empty positions.
 * The class SparseArrayCls is a reference implementation of this interface 
 */
public interface SparseArray 
{
    /**
     * Add element to next available location
     * @return array position of added element
     * @param elem the element to add
     * @exception IndexOutOfBoundsException if array is full
     */
    public int add(Object elem) throws IndexOutOfBoundsException;

    /**
     * Add element to specified location
     * @param position in array to add element
     * @param elem the element to add
     */
    public void add(int position, Object elem);

    /**
     * Removes all elements
     */
    public void clear();

    /**
     * Gets an element from the array
     * @param position in array to get element
     * @return element at position in array
     * @exception IndexOutOfBoundsException if position in array is invalid
     */
    public Object get(int position) throws IndexOutOfBoundsException;

    /**
     * Returns the index of the first occurrence of the given element or -1 if 
     * the element does not belong to the array
     * @param element to find position of
     * @return position of element in array
     */
    public int indexOf(Object element);

    /**
     * Gets an iterator for the array
     * @return an iterator for the array
     */
    public Iterator iterator();

    /**
     * Removes an element from the array
     * @param position in array to remove element
     * @return removed element from position specified
     * @exception IndexOutOfBoundsException if position in array is invalid
     */
    public Object remove(int position) throws IndexOutOfBoundsException;
    
    /**
     * Gets number of elements in array
     * @return number of elements in array
     */
    public int size();
    
    /**
     * Printable representation of array
     */
    public String toString();
}
