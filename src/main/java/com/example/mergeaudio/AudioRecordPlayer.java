/*
 * Plays mono 16-bit PCM at 44100 Hz through a streaming AudioTrack. initAudioTrack must run before
 * write or setVolume, because both use the track without a null check. stop releases the track and
 * clears the field, so a later write needs another initAudioTrack first. start takes a class-wide
 * lock and ignores any failure from play.
 */
package com.example.mergeaudio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioRecordPlayer {
	private AudioTrack audioTrack = null;

	public void initAudioTrack() {
		// an earlier track is released before it is replaced
		stop();
		int streamType = AudioManager.STREAM_MUSIC;
		int sampleRateInHz = 44100;
		int channelConfig = AudioFormat.CHANNEL_OUT_MONO;//这里的AudioFormat和AudioRecord的channelConfig参数值是一一对应的，不为程序员自己定义的
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		int mode = AudioTrack.MODE_STREAM;
		
		// The track buffer is the platform minimum for this rate, channel and encoding, so in
		// stream mode the writer has to keep supplying samples.
		int minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz,channelConfig,audioFormat);
		audioTrack = new AudioTrack(streamType, sampleRateInHz, channelConfig,
				audioFormat, minBufferSize, mode);
	}
	
	public void write(short[] audioData,int offsetInShorts,int sizeInShorts){
		audioTrack.write(audioData, offsetInShorts, sizeInShorts);
	}

	public void start() {
		synchronized (AudioRecordPlayer.class) {
			try {
				if (audioTrack != null) {
					audioTrack.play();
				}
			} catch (Throwable t) {
			}
		}
	}

	// just last audio,actually to destroy
	public void stop() {
		if (audioTrack != null) {
			// AudioTrack.stop throws IllegalStateException on a track that never initialized, so
			// only initialized tracks are stopped.
			if (audioTrack != null && audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
				try {
					audioTrack.stop();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			// Release runs before the field is cleared, because closeAudioTrack reads the field to
			// find the track.
			closeAudioTrack();
			destroy();
		}
	}

	private void destroy() {
		audioTrack = null;
	}

	private void closeAudioTrack() {
		try {
			if (audioTrack != null && audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
				audioTrack.release();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	public void setVolume(float gain){
		// The same gain goes to left and right, so 0.0f mutes the monitor and 1.0f plays at full
		// level.
		audioTrack.setStereoVolume(gain, gain);
	}
}
