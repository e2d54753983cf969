/*
 * Decides a buffer's starting capacity and the larger capacity it grows to.
 */
package mellano.epi.proxy.util;

interface BufferSizePolicy {
    int getInitialSize(int prefixSize);

    int getNewSize(int currentCount, int currentMaxCount, int requestSize);
}
