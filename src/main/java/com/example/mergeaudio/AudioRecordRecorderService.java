/*
 * Records microphone PCM into a temporary file and echoes each chunk through AudioRecordPlayer,
 * while a merge thread passes the same file path to MergerMusic along with the background and
 * output paths. The expected order is constructor (recreates an empty PCM file), initMetaData
 * (builds the recorder and the player track), start, then stop. The volatile isRecording and
 * isPaused flags are shared between the caller and RecordThread. stop clears isRecording, joins
 * the record thread before releasing the recorder, then notifies the native merger.
 */
package com.example.mergeaudio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.channels.FileChannel;

/**
 * This service is the core modular that used to communicate with native module and manage the audio recorder
 */
public class AudioRecordRecorderService {

	/**
	 * Invoked on the merge thread once startMergeJava returns, not on the thread that called
	 * start.
	 */
	private OnMergeCallback mergeCallback;
	private AudioRecordPlayer player;
	private MergerMusic merger;
	private int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
	/**
	 * 录制采样频率。
	 *
	 * 该属性不能随意改变，不同的硬件设备有其自身最合适的采样率。
	 */
	public static  int SAMPLE_RATE_IN_HZ = 44100;
	// File channelConfig 录制通道描述   立体声(双声道) --单声道
	// AudioFormat.CHANNEL_IN_DEFAULT为默认，
	// CHANNEL_IN_MONO为单声道，
	// CHANNEL_IN_STEREO为立体声
	private static final int CHANNEL_CONFIGURATION = AudioFormat.CHANNEL_IN_MONO;

	/**
	 * 录制格式    PCM的字长为8位或16位
	 * ENCODING_PCM_8BIT:8bit --一个字节
	 * ENCODING_PCM_16BIT:16bit--两个字节
	 */
	private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

	// 缓冲区大小，在initMetaData中计算
	private int bufferSizeInBytes = 0;
	/**
	 * Each 16-bit sample takes two bytes, so a 3584-byte minimum buffer gives reads of 1792
	 * shorts.
	 */
	private int bufferSizeInShorts = 0;

	public interface OnMergeCallback {
		void onCompleteMerge();
	}

	protected AudioRecord audioRecord;
	private String mStorePcmFilePath;
	private String mBgMusicFilePath;
	private String mOutputMp3FilePath;
	private volatile boolean isRecording;
	private volatile boolean isPaused;

	public AudioRecordRecorderService(String tmpAudioPCMFilePath, String bgMusicFilePath,String outputMp3FilePath) {
		recordThread = null;
		mStorePcmFilePath = tmpAudioPCMFilePath;
		mBgMusicFilePath = bgMusicFilePath;
		mOutputMp3FilePath = outputMp3FilePath;
		player = new AudioRecordPlayer();
		merger = new MergerMusic();
		isRecording = false;
		isPaused = false;

		File audioFile = new File(
				tmpAudioPCMFilePath);
		// Deleting and recreating the file makes each session start from an empty file; a failed
		// create is ignored.
		audioFile.delete();
		try {
			audioFile.createNewFile();
		} catch (IOException e) {
		}
	}

	public void initMetaData() {
		if (audioRecord != null) {
			// An earlier recorder is released before it is replaced, so repeated calls do not keep
			// two recorders open.
			audioRecord.release();
		}
		try {
			//参数表示 采样的bit位范围
			bufferSizeInBytes = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,CHANNEL_CONFIGURATION, AUDIO_FORMAT);
			//参数–> 音频源( 此处是麦克风)，采样率，音频通道(单声道/立体声)，量化的位数，buffer大小
			audioRecord = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE_IN_HZ,
					CHANNEL_CONFIGURATION, AUDIO_FORMAT, bufferSizeInBytes);
		}catch (Exception e){
			e.printStackTrace();
		}
		bufferSizeInShorts = bufferSizeInBytes /2;
		// The player track is rebuilt here as well, so it must run before start for echo playback
		// to work.
		player.initAudioTrack();
	}

	public boolean isStart() {
		return isRecording;
	}
	public boolean isPaused() {
		return isPaused;
	}

	public void setOnMergeCallback(OnMergeCallback callback) {
		this.mergeCallback = callback;
	}

	private Thread recordThread = null;

	/**
	 * Start audio record.
	 */
	public void start() {
		Log.d("MergerMusic","enter start() record....");
		// Starting the track before recording begins means the first chunk written by RecordThread
		// can be played.
		player.start();
		if (audioRecord != null
				&& audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
			audioRecord.startRecording();
		}
		// The merge runs concurrently with recording and receives the same PCM file path that
		// RecordThread writes.
		Thread mergeThread = new Thread(new MergeThread());
		mergeThread.start();
		// The flag is set before RecordThread starts; otherwise its while loop could see false and
		// exit at once.
		isRecording = true;
		isPaused = false;
		recordThread = new Thread(new RecordThread(), "RecordThread");
		recordThread.start();
		Log.d("MergerMusic","leave start() record....");
	}

	/**
	 * Stop audio record.
	 * @param needMerge Whether to generate mp3 file
	 */
	public void stop(boolean needMerge) {
		Log.d("MergerMusic","enter stop() record....");
		try {
			if (audioRecord != null) {
				// Clearing the flag ends RecordThread's loop; the join then lets it close the file
				// before the recorder it reads from is released.
				isRecording = false;
				try {
					if (recordThread != null) {
						recordThread.join();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				releaseAudioRecord();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		player.stop();
		// The merger is always told recording is complete; when needMerge is false it is also told
		// the recording was interrupted.
		merger.notifyRecordComplete();
		if (!needMerge){
			merger.notifyRecordInterrupt();
		}
		Log.d("MergerMusic","leave stop() record....");
	}

	private void releaseAudioRecord() {
		// Only an initialized recorder is stopped, but it is released in either case.
		if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
			audioRecord.stop();
		}
		
		audioRecord.release();
		// Set audio record to null so that we would re-new it.
		audioRecord = null;
	}

	private int getAudioRecordBuffer(int scoringBufferMaxSize,
			short[] audioSamples) {
		// With no recorder this returns 0. A negative error code from read is also skipped by the
		// caller's greater-than-zero check.
		return audioRecord != null ? audioRecord.read(audioSamples, 0,
				scoringBufferMaxSize) : 0;
	}

	/**
	 * Write PCM data to file till pause to call method.
	 */
	private class RecordThread implements Runnable {
		@Override
		public void run() {
			int scoringBufferMaxSize = bufferSizeInShorts;
			short[] audioSamples = new short[scoringBufferMaxSize];
			File audioFile = new File(mStorePcmFilePath);

			// Start a loop to record audio data
			FileOutputStream fos = null;
			FileChannel audioData = null;
			try {
				fos = new FileOutputStream(audioFile);
				audioData = fos.getChannel();
				while (isRecording) {
					// While paused the loop keeps polling both flags without reading, so nothing
					// is written to the file or played.
					if(isPaused){
						//若外部暂停录音则跳过读取
						continue;
					}
					// Get audio record
					int audioSampleSize = getAudioRecordBuffer(
							scoringBufferMaxSize, audioSamples);
					Log.d("MergerMusic","RecordThread run audioSampleSize="+audioSampleSize);
					if (audioSampleSize > 0) {
						// 写出buffer
						ByteBuffer buffer = ByteBuffer.allocate(audioSampleSize * 2);
						buffer.order(ByteOrder.LITTLE_ENDIAN);
						ShortBuffer sb = buffer.asShortBuffer();
						sb.put(audioSamples, 0, audioSampleSize);
						audioData.write(buffer);

						// Play the audio
						player.write(audioSamples, 0, audioSampleSize);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("MergerMusic",e.getMessage(),e);
			}finally {
				if (audioData != null) {
					try {
						audioData.close();
					} catch (IOException e) {
						e.printStackTrace();
						Log.d("MergerMusic",e.getMessage(),e);
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
						Log.d("MergerMusic",e.getMessage(),e);
					}
				}
			}

		}
	}

	public void pauseRecord() {
		isPaused = true;
	}

	public void continueRecord() {
		isPaused = false;
	}

	public void startPlay() {
		// startPlay and stopPlay only change the monitor volume; recording and file output
		// continue.
		player.setVolume(1.0f);
	}

	public void stopPlay() {
		player.setVolume(0.0f);
	}

	public int getRecordState() {
		// Returns 0 when no recorder exists, a value distinct from AudioRecord's stopped (1) and
		// recording (3) states.
		return audioRecord != null ? audioRecord.getRecordingState() : 0;
	}

	/**
	 * Start mix audio in new thread.
	 */
	private class MergeThread implements Runnable {
		@Override
		public void run() {
			merger.startMergeJava(mStorePcmFilePath,mBgMusicFilePath,mOutputMp3FilePath);
			if (mergeCallback != null) {
				mergeCallback.onCompleteMerge();
			}
		}
	}
}
