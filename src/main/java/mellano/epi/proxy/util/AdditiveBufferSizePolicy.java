/*
 * Grows buffers linearly. The start size is a fixed base plus the prefix, and each growth adds the
 * request and a fixed increment to the current maximum.
 */
package mellano.epi.proxy.util;

class AdditiveBufferSizePolicy implements BufferSizePolicy {
    private int m_InitialSize;
    private int m_Increment;

    AdditiveBufferSizePolicy(int initialSize, int increment) {
        m_InitialSize = initialSize;
        m_Increment = increment;
    }

    public int getInitialSize(int prefixSize) {
        return m_InitialSize + prefixSize;
    }

    public int getNewSize(int currentCount, int currentMaxCount, int requestSize) {
        return currentMaxCount + requestSize + m_Increment;
    }
}
