package mellano.epi.proxy.util;

/**
 * An implementation of the BufferSizePolicy interface that uses a simple multiplicative increase in
 * size after every growth.
 */
class MultiplicativeBufferSizePolicy implements BufferSizePolicy {

	/**
	 * The initial size of the buffer to allocate (without the prefix size).
	 */
	private int m_InitialSize;

	/**
	 * The multiplicative factor by which to increase size on every growth. This value can be like
	 * 1.5 for a 50% increase or 2 for a duplication etc.
	 */
	private float m_GrowthFactor;

	/**
	 * Creates a new MultiplicativeBufferSizePolicy with specified parameters.
	 *
	 * @param initialSize  the initial size of the buffer to allocate (without the prefix size).
	 * @param growthFactor the multiplicative factor by which to increase size on every growth.
	 */
	MultiplicativeBufferSizePolicy(int initialSize, float growthFactor) {
		m_InitialSize=initialSize;
		m_GrowthFactor=growthFactor;
	} // constructor

	/**
	 * Implement BufferSizePolicy interface method.
	 */
	public int getInitialSize(int prefixSize) {
		// The prefix is added on top of the configured size, so the data area starts at full
		// initialSize.
		return m_InitialSize+prefixSize;
	} // getInitialSize

	/**
	 * Implement BufferSizePolicy interface method.
	 */
	public int getNewSize(int currentCount, int currentMaxCount, int requestSize) {
		// The minimum leaves room for the request plus one extra byte. For example, a count of 90
		// and a request of 100 give 191.
		int minimumretval = currentCount+requestSize+1;
		// With capacity 99 and factor 1.5, the result is (99+1)*1.5 = 150. When this is below the
		// minimum, the minimum wins, which also covers factors at or below 1.
		int retval = (int)((currentMaxCount+1)*m_GrowthFactor);
		if (retval < minimumretval)
			retval = minimumretval;
		return retval;
	} // getNewSize

}
