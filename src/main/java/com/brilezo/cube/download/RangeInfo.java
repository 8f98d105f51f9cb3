/*
 * One piece of a split download; DownloadTask adds offset to start and end for absolute positions.
 */
package com.brilezo.cube.download;

public final class RangeInfo {
	public int end;
	public int index;
	public long offset;
	public int pieceCount;
	public int start;

	public RangeInfo() {
	}
}
