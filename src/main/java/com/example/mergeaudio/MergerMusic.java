/*
 * Connects to the native library musicmerger. startMergeJava opens the recorded PCM file into the
 * shared channel field, calls native startMerge with the background and output paths, then closes
 * the channel and the stream. It returns -1 when opening or merging throws. readFromNative decodes
 * little-endian 16-bit samples from that channel, so it only works while startMergeJava holds the
 * channel open.
 */
package com.example.mergeaudio;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/**
 * Audio mix adapter in Java layer.
 */
class MergerMusic {
	
	private FileChannel channel;

	static {
		// The library loads once, when the class initializes, before any native method can be
		// called.
		System.loadLibrary("musicmerger");
	}
	//1.读取filepath的文件流2.设置channel
	public int startMergeJava(String tmpAudioPCMFilePath,
			String bgMusicFilePath,String outputMp3FilePath){
		int ret = -1;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(tmpAudioPCMFilePath);
			channel = fis.getChannel();
			ret = startMerge(bgMusicFilePath,outputMp3FilePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (channel != null){
			try {
				channel.close();
			} catch (Exception e) {
			}
		}
		if (fis != null){
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}
	
	private native int startMerge(String bgMusicFilePath,
			String outputMp3FilePath);
	public native void notifyRecordComplete();
	public native void notifyRecordInterrupt();
	
	/**
	 * Read buffer.
	 * @param length buffer length
	 * @param samples Buffer to hold the result data
	 * @return Actual read length
	 */
	private int readFromNative(int length, short[] samples){
		ByteBuffer buf = ByteBuffer.allocate(length * 2);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		int ret = -1;//读取出错返回-1，否则返回实际读取的长度
		try {
			//如果已经读到文件尾则返回-1,否则返回读出的字节数。
			ret = channel.read(buf) / 2;
		} catch (Exception e) {
		}
		if (ret > 0){
			for(int i=0;i<ret;i++){
				// Absolute reads at i*2 are used because channel.read moved the buffer's position.
				// Little-endian order matches how RecordThread wrote the file.
				short val = buf.getShort(i*2);
				samples[i] = val;
			}
		}
		return ret;
	}
}
