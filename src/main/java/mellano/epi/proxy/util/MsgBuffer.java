package mellano.epi.proxy.util;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

/**
 * This is a byte buffer used to serialize objects in a protocol message. Bytes are appended
 * with <code>writeByte()</code> and <code>writeBytes()</code>; <code>toBytes()</code> returns a copy
 * of the written bytes. The underlying array is held through a soft reference between uses.
 */
class MsgBuffer {

	/**
	 * The strategy to use when calculating the allocation size to grow a buffer.
	 */
	private BufferSizePolicy m_SizePolicy;

	/**
	 * The size of the prefix to add to the internal byte array on creation and when extended.
	 */
	private int m_PrefixSize;

	/**
	 * Strong reference to the byte array while the buffer is in use.
	 */
	 private byte[] m_StrongBufferRef;

	/**
	 * Soft reference to the byte array, so it can be reclaimed between uses.
	 */
	 private Reference m_BufferRef;

	/**
	 * The number of data bytes written to the buffer.
	 */
	 private int m_Count;
	 /**
	  * Index of the next byte to write. It always equals m_PrefixSize + m_Count.
	  */
	 private int m_WriteOffset;

	/**
	 * Constructs a new MsgBuffer.
	 *
	 * @param sizePolicy the strategy to use when calculating the allocation size to grow this
	 *                   buffer.
	 * @param prefixSize the size of the prefix to add to the internal byte array.
	 */
	MsgBuffer(BufferSizePolicy sizePolicy, int prefixSize) {
		 m_SizePolicy = sizePolicy;
		m_PrefixSize = prefixSize;
		// The initial array is held only through the soft reference. reset() then leaves the
		// strong reference empty, so the first write picks the array up again.
		initSoftReference(null);
		reset();
	} // constructor


	/**
	 * Turns the content of this buffer to a byte array.
	 *
	 * @return the byte array representing this buffer's content, with the prefix size preallocated.
	 */
	byte[] toPrefixedBytes() {
		// This recovers or reallocates the array. The result is the internal array itself: prefix
		// bytes first, data after them, and possibly unused space at the end.
		ensureCapacity(0);
		return m_StrongBufferRef;
	} // toPrefixedBytes


	/**
	 * Returns a copy of the given range of this buffer's data.
	 *
	 * @return the byte array holding the requested part of this buffer's content.
	 */
	byte[] toBytes(int off, int len) {
		// The check (off+len) < 0 catches int overflow that would otherwise pass the upper-bound
		// test.
		if ((off < 0) || (len < 0) || ((off+len) > m_Count) || ((off+len)<0))
				throw new IndexOutOfBoundsException();
		ensureCapacity(0);
		byte newbuf[] = new byte[len];
		// Data starts after the prefix, so the source offset is shifted by m_PrefixSize.
		System.arraycopy(m_StrongBufferRef, off+m_PrefixSize, newbuf, 0, len);
		return newbuf;
	}

	/**
	 * Resets this buffer to an empty state so that it can be reused after this.
	 */
	void reset() {
		m_Count=0;
		m_WriteOffset = m_PrefixSize;
		// Dropping the strong reference lets the collector reclaim the array under memory
		// pressure. While it survives, the soft reference lets it be reused.
		m_StrongBufferRef = null;
	} // reset


	/**
	 * Returns the number of bytes written to this buffer.
	 *
	 * @return the size of this buffer without the prefix size.
	 */
	int getCount() {
		return m_Count;
	} // getCount


	void writeByte(int b)  {
		ensureCapacity(1);
		m_StrongBufferRef[m_WriteOffset++] = (byte) b;
		m_Count++;
	}

	void writeBytes(byte b[]) {
		ensureCapacity(b.length+1);
		if (b.length > 0) {
			System.arraycopy(b, 0, m_StrongBufferRef, m_WriteOffset, b.length);
			m_WriteOffset += b.length;
			m_Count += b.length;
		}
	}

	private byte[] initSoftReference(byte buf[]) {
		if (buf == null)
			buf = new byte[m_SizePolicy.getInitialSize(m_PrefixSize)];
		m_BufferRef = new SoftReference(buf);
		return buf;
	}

	private void ensureCapacity(int newRequestLength) {
			if (m_StrongBufferRef == null) {
				// The strong reference is only null after reset() or construction, when m_Count is
				// 0. A cleared soft reference therefore never loses written data.
				m_StrongBufferRef = (byte[]) m_BufferRef.get();
				if (m_StrongBufferRef == null)
					m_StrongBufferRef = initSoftReference(null);
			}

			if (m_WriteOffset+newRequestLength > m_StrongBufferRef.length) {
				int newCapacity = m_SizePolicy.getNewSize(m_WriteOffset, m_StrongBufferRef.length, newRequestLength);
				byte[] tmpBuf = new byte[newCapacity];
				if (m_Count > 0)
					System.arraycopy(m_StrongBufferRef, m_PrefixSize, tmpBuf, m_PrefixSize, m_Count);
				// The grown array also replaces the soft reference, so a later reset() reuses the
				// larger array.
				m_StrongBufferRef = initSoftReference(tmpBuf);
			}
	} // ensureCapacity

} // MsgBuffer
