/*
 * Keeps a direct, native-order copy of one audio frame with its byte size and presentation time.
 * set copies a frame in, growing the buffer when needed, and both get methods copy the first size
 * bytes out.
 */
package com.serenegiant.media;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * MediaCodecで使用されているByteBufferへ
 * オーディオデータ1フレーム分のコピーを持つクラス
 */
public class AudioData {
	ByteBuffer mBuffer;
	int size;
	long presentationTimeUs;
	
	public AudioData(int maxSize) {
		mBuffer = ByteBuffer.allocateDirect(maxSize).order(ByteOrder.nativeOrder());
	}
	
	public void set(ByteBuffer buffer, int size, long presentationTimeUs) {
		this.presentationTimeUs = presentationTimeUs;
		this.size = size;
		if ((mBuffer == null) || (mBuffer.capacity() < size)) {
			// The buffer is reallocated only when its capacity is below size, so one sized by the
			// constructor's maxSize is reused for smaller frames.
			mBuffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
		}
		((Buffer) mBuffer).clear();
		// Copies all bytes remaining in the source. Setting position to size and then flipping
		// leaves position 0 and limit size.
		mBuffer.put(buffer);
		((Buffer) mBuffer).position(size);
		((Buffer) mBuffer).flip();
	}
	
	public void clear() {
		size = 0;
		((Buffer) mBuffer).clear();
	}
	
	public int size() { return size; }
	public long presentationTimeUs() { return presentationTimeUs; }
	/**
	 * 音声データをバッファにコピーする
	 * 容量が十分でない場合はArrayIndexOutOfBoundsExceptionを投げる
	 * @param buffer
	 */
	public void get(byte[] buffer) {
		// Both get methods first call clear to reset the position to 0, so the same frame can be
		// read more than once after one set.
		if ((buffer == null) || (buffer.length < this.size)) throw new ArrayIndexOutOfBoundsException("");
		((Buffer) mBuffer).clear();
		mBuffer.get(buffer, 0, size);
	}
	
	/**
	 * 音声データをByteBufferにコピーする
	 * 容量が十分でない場合はArrayIndexOutOfBoundsExceptionを投げる
	 * @param buffer
	 */
	public void get(ByteBuffer buffer) {
		// Limiting to size makes put copy exactly size bytes and advance the target's position by
		// that many.
		if ((buffer == null) || (buffer.remaining() < this.size)) throw new ArrayIndexOutOfBoundsException("");
		((Buffer) mBuffer).clear();
		((Buffer) mBuffer).limit(size);
		buffer.put(mBuffer);
	}
}
