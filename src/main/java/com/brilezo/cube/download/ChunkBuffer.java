/*
 * Collects bytes from repeated small reads into one array so they can be written out in larger
 * blocks; length counts the bytes held, and remaining reports the space left before a flush is
 * needed.
 */
package com.brilezo.cube.download;

public final class ChunkBuffer {
	private int capacity = 2048;
	private byte[] data = new byte[this.capacity];

	public ChunkBuffer() {
		this((byte) 0);
	}

	public ChunkBuffer(byte reserved) {
	}

	public final int remaining() {
		return this.capacity - this.length;
	}
	
	public final boolean append(byte[] bytes, int length) {
		boolean ret = false;
		if (this.length == 0)
			this.offset = 0;
		// Appends that would take the held total past 20480 bytes copy nothing and return false.
		if (this.length + length <= 20480) {
			if (this.length + length <= this.data.length) {
				System.arraycopy(bytes, 0, this.data, this.length, length);
				this.length += length;
				ret = true;
			} else {
				// Growth sizes the array to exactly what is needed plus 1024, e.g. 2000 held and
				// 100 new gives 3124, and capacity follows so remaining stays correct.
				byte[] tmp = new byte[this.length + length + 1024];
				if (this.length > 0)
					System.arraycopy(this.data, 0, tmp, 0, this.length);
				System.arraycopy(bytes, 0, tmp, this.length, length);
				this.length += length;
				this.data = null;
				this.data = tmp;
				this.capacity = this.data.length;
				ret = true;
			}
		}
		return ret;
	}

	public final byte[] getData() {
		return this.data;
	}

	public int length;
	public int offset;
}
