package com.welviren.mkx.recorder;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

/**
 * The recorder of the video screen, one per output file. Images are NV21 camera frames; each is
 * cut to imageWidth x imageHeight from its top left, turned into a JPEG and written as a frame
 * record: the timestamp (microseconds, long), the JPEG's length (int) and the JPEG. Audio samples
 * are written as 16-bit PCM. VideoUtils.combineVideoAndAudio puts a video file and an audio file
 * together, and reads the pictures back.
 */
public class FFmpegFrameRecorder extends FrameRecorder {

	private static final int JPEG_QUALITY = 80;

	private DataOutputStream out;

	public FFmpegFrameRecorder(String filename, int imageWidth, int imageHeight, int audioChannels) {
		super(filename, imageWidth, imageHeight, audioChannels);
	}

	@Override
	public synchronized void start() throws Exception {
		try {
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(filename)));
		} catch (IOException e) {
			throw new Exception("cannot create " + filename, e);
		}
	}

	/**
	 * Writes the image as one frame record at the current timestamp.
	 */
	@Override
	public synchronized void record(opencv_core.IplImage image) throws Exception {
		int width = image.width();
		int height = image.height();
		ByteBuffer buffer = image.getByteBuffer();
		byte[] nv21 = new byte[Math.min(buffer.remaining(), width * height * 3 / 2)];
		buffer.get(nv21);
		// YuvImage.compressToJpeg gives no bytes on some devices: the picture is made from the
		// NV21 samples here (BT.601), then compressed by Bitmap.
		int frameWidth = Math.min(imageWidth, width);
		int frameHeight = Math.min(imageHeight, height);
		int[] argb = new int[frameWidth * frameHeight];
		for (int y = 0; y < frameHeight; y++) {
			for (int x = 0; x < frameWidth; x++) {
				int luma = nv21[y * width + x] & 0xff;
				int chroma = width * height + y / 2 * width + (x & ~1);
				int v = (nv21[chroma] & 0xff) - 128;
				int u = (nv21[chroma + 1] & 0xff) - 128;
				argb[y * frameWidth + x] = Color.rgb(clamp(luma + 1.402f * v), clamp(luma - 0.344f * u - 0.714f * v),
						clamp(luma + 1.772f * u));
			}
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(argb, frameWidth, frameHeight, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG,
				JPEG_QUALITY, jpeg);
		try {
			DataOutputStream stream = output();
			stream.writeLong(timestamp);
			stream.writeInt(jpeg.size());
			jpeg.writeTo(stream);
		} catch (IOException e) {
			throw new Exception("cannot write " + filename, e);
		}
	}

	@Override
	public synchronized void record(ShortBuffer samples) throws Exception {
		ShortBuffer data = samples.duplicate();
		try {
			DataOutputStream stream = output();
			while (data.hasRemaining()) {
				stream.writeShort(data.get());
			}
		} catch (IOException e) {
			throw new Exception("cannot write " + filename, e);
		}
	}

	@Override
	public synchronized void stop() throws Exception {
		if (out == null) {
			return;
		}
		try {
			out.close();
		} catch (IOException e) {
			throw new Exception("cannot close " + filename, e);
		} finally {
			out = null;
		}
	}

	private static int clamp(float sample) {
		return Math.max(0, Math.min(255, (int) sample));
	}

	private DataOutputStream output() throws Exception {
		if (out == null) {
			throw new Exception("not started: " + filename, null);
		}
		return out;
	}
}
