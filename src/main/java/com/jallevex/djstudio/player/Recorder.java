/*
 * Writes the mixed blocks into a WAV file while recording is on; the first toggle opens the file
 * and the next one closes it. Both methods are synchronized because write runs on the mixer thread
 * while toggle is called from the screen or from the service's shutdown.
 */
package com.jallevex.djstudio.player;

import android.os.Environment;
import android.os.Message;
import android.util.Log;

import com.jallevex.djstudio.service.TurnTableService;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Records the mix into a 16-bit stereo WAV file under the Music folder. */
public class Recorder {
	private final TurnTableService service;
	private RandomAccessFile out;
	private File file;

	public Recorder(TurnTableService service) {
		this.service = service;
	}

	public synchronized boolean isRecording() {
		return out != null;
	}

	/** Starts recording, or stops it and sends the saved file's path through the service's messenger. */
	public synchronized void toggle() {
		try {
			if (out == null) {
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
				dir.mkdirs();
				file = new File(dir, "mix_" + System.currentTimeMillis() + ".wav");
				out = new RandomAccessFile(file, "rw");
				// Reserves the 44-byte header, which is filled in on stop once the data length is
				// known.
				out.write(new byte[44]);
				return;
			}
			// The byte rate is rate * 4 and the block align 4 because each frame holds two 16-bit
			// samples.
			int data = (int) out.length() - 44, rate = TurnTableService.RATE;
			ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
			header.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16)
					.putShort((short) 1).putShort((short) 2).putInt(rate).putInt(rate * 4)
					.putShort((short) 4).putShort((short) 16).put("data".getBytes()).putInt(data);
			out.seek(0);
			out.write(header.array());
			out.close();
			out = null;
			if (service.messenger != null) {
				// The message carries the saved path as its obj, with what set to 0.
				service.messenger.send(Message.obtain(null, 0, file.getPath()));
			}
		} catch (Exception e) {
			Log.e("Recorder", "recording failed", e);
		}
	}

	/** Takes each block of stereo samples that the mixer writes, scaled by volume (0..100). */
	public synchronized void write(short[] mix, int volume) {
		if (out == null) {
			return;
		}
		ByteBuffer block = ByteBuffer.allocate(mix.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		for (short sample : mix) {
			// At volume 50 a sample of 16384 is written as 8192.
			block.putShort((short) (sample * volume / 100));
		}
		try {
			out.write(block.array());
		} catch (Exception e) {
			Log.e("Recorder", "recording failed", e);
		}
	}
}
