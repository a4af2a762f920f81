package com.welviren.mkx.recorder;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Surface;

import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.ImageUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 视频工具: camera sizes and orientation, the recording's files, turning preview frames upright,
 * and pictures out of videos.
 *
 * A recorded video is the file combineVideoAndAudio writes: MAGIC, the audio sample rate (int),
 * the length of the frame part (long), the frame records of FFmpegFrameRecorder, then the 16-bit
 * PCM audio. Its pictures come from those frames; any other video's come from the platform's
 * decoder.
 */
public class VideoUtils {

	public static final int AUDIO_SAMPLE_RATE = 44100;

	private static final byte[] MAGIC = "MKXVIDEO".getBytes();

	public static List<Camera.Size> getResolutionList(Camera camera) {
		return camera.getParameters().getSupportedPreviewSizes();
	}

	public static List<Camera.Size> getPictureList(Camera camera) {
		return camera.getParameters().getSupportedPictureSizes();
	}

	/**
	 * Smaller heights first, then smaller widths.
	 */
	public static class ResolutionComparator implements Comparator<Camera.Size> {
		@Override
		public int compare(Camera.Size lhs, Camera.Size rhs) {
			if (lhs.height != rhs.height) {
				return lhs.height - rhs.height;
			}
			return lhs.width - rhs.width;
		}
	}

	/**
	 * The rotation that shows the camera's picture upright on the screen as it is turned now.
	 */
	public static int determineDisplayOrientation(Activity activity, int cameraId) {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, cameraInfo);
		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		default:
			break;
		}
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// The front camera's picture is mirrored, so it turns the other way.
			return (360 - (cameraInfo.orientation + degrees) % 360) % 360;
		}
		return (cameraInfo.orientation - degrees + 360) % 360;
	}

	/**
	 * Resolution 0 is low, 1 medium and anything else high.
	 */
	public static RecorderParameters getRecorderParameter(int resolution) {
		RecorderParameters parameters = new RecorderParameters();
		switch (resolution) {
		case 0:
			parameters.setVideoQuality(20);
			parameters.setVideoBitrate(300000);
			break;
		case 1:
			parameters.setVideoQuality(12);
			parameters.setVideoBitrate(600000);
			break;
		default:
			parameters.setVideoQuality(5);
			parameters.setVideoBitrate(1000000);
			break;
		}
		return parameters;
	}

	/**
	 * Microseconds of audio in sampleCount samples: 44100 samples are 1000000.
	 */
	public static int getTimeStampInNsFromSampleCounted(int sampleCount) {
		return (int) (sampleCount * 1000000L / AUDIO_SAMPLE_RATE);
	}

	public static File createTempFile(File folder) {
		return new File(folder, "temp_" + System.currentTimeMillis() + "_" + System.nanoTime() % 1000 + ".tmp");
	}

	public static File createFinalPath(File folder) {
		return new File(folder, "video_" + System.currentTimeMillis() + ".mp4");
	}

	/**
	 * Deletes the files in the folder.
	 */
	public static void clearFiles(String dirPath) {
		File[] files = new File(dirPath).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Writes the recorded video: the frames of videoPath and the audio of audioPath. Returns false
	 * when writing it failed.
	 */
	public static boolean combineVideoAndAudio(Context context, String videoPath, String audioPath, String finalPath) {
		File videoFile = new File(videoPath);
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(finalPath)));
			out.write(MAGIC);
			out.writeInt(AUDIO_SAMPLE_RATE);
			out.writeLong(videoFile.length());
			copy(videoFile, out);
			copy(new File(audioPath), out);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void copy(File file, OutputStream out) throws IOException {
		if (!file.exists()) {
			return;
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
	}

	/**
	 * The picture of the video at timeMs (milliseconds), or null. A path without a scheme that is
	 * not absolute is taken from the root, as the device's working folder is.
	 */
	public static Bitmap getSnapShotBitmap(ContentResolver resolver, String path, long timeMs) {
		if (path == null) {
			return null;
		}
		if (path.startsWith("content://")) {
			return getPlatformFrame(resolver, Uri.parse(path), null, timeMs);
		}
		if (path.startsWith("file://")) {
			path = Uri.parse(path).getPath();
		}
		File file = new File(path);
		if (!file.isAbsolute()) {
			file = new File("/", path);
		}
		if (!file.exists()) {
			return null;
		}
		if (isRecordedVideo(file)) {
			return getRecordedFrame(file, timeMs);
		}
		return getPlatformFrame(resolver, null, file.getAbsolutePath(), timeMs);
	}

	/**
	 * Saves the picture of the video at timeMs to outPath as JPEG; false when there is none.
	 */
	public static boolean getSnapShotFile(ContentResolver resolver, String path, String outPath, long timeMs) {
		Bitmap bitmap = getSnapShotBitmap(resolver, path, timeMs);
		return bitmap != null && ImageUtil.saveBitmapToCache(bitmap, outPath, 90, false);
	}

	/**
	 * Takes the video's first picture on a worker thread and saves it. The handler then gets
	 * message what with the picture as obj and its path as "imgUrl"; both are null when there is
	 * none.
	 */
	public static void getCapture(final String videoPath, final Context context, final Handler handler, final int what) {
		new Thread() {
			@Override
			public void run() {
				String imgPath = FileUtil.generateImgPath();
				Bitmap bitmap = getSnapShotBitmap(context.getContentResolver(), videoPath, 0);
				if (bitmap == null || !ImageUtil.saveBitmapToCache(bitmap, imgPath, 90, false)) {
					bitmap = null;
					imgPath = null;
				}
				Message msg = handler.obtainMessage(what, bitmap);
				Bundle data = new Bundle();
				data.putString("imgUrl", imgPath);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}.start();
	}

	private static boolean isRecordedVideo(File file) {
		byte[] head = new byte[MAGIC.length];
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(file));
			in.readFully(head);
			return Arrays.equals(head, MAGIC);
		} catch (IOException e) {
			return false;
		} finally {
			close(in);
		}
	}

	/**
	 * The first frame at or after timeMs, or the last one when the video is shorter.
	 */
	private static Bitmap getRecordedFrame(File file, long timeMs) {
		DataInputStream in = null;
		try {
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			in.skipBytes(MAGIC.length);
			in.readInt();
			long remaining = in.readLong();
			byte[] jpeg = null;
			while (remaining > 0) {
				long timestamp = in.readLong();
				int length = in.readInt();
				jpeg = new byte[length];
				in.readFully(jpeg);
				remaining -= 12 + length;
				if (timestamp >= timeMs * 1000) {
					break;
				}
			}
			return jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	private static Bitmap getPlatformFrame(ContentResolver resolver, Uri uri, String path, long timeMs) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		ParcelFileDescriptor fd = null;
		try {
			if (uri != null) {
				fd = resolver.openFileDescriptor(uri, "r");
				retriever.setDataSource(fd.getFileDescriptor());
			} else {
				retriever.setDataSource(path);
			}
			return retriever.getFrameAtTime(timeMs * 1000);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			close(fd);
		}
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Media store values for a video file.
	 */
	public static ContentValues getFileContentValue(File file, String mimeType) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.TITLE, file.getName());
		values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
		values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
		values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
		values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
		return values;
	}

	/**
	 * Turns an NV21 frame of width x height a quarter turn clockwise (the back camera held
	 * upright); the result is height x width.
	 */
	public static byte[] rotateYUV420Degree90(byte[] data, int width, int height) {
		byte[] out = new byte[width * height * 3 / 2];
		int frameSize = width * height;
		for (int y = 0; y < width; y++) {
			for (int x = 0; x < height; x++) {
				out[y * height + x] = data[(height - 1 - x) * width + y];
			}
		}
		for (int cy = 0; cy < width / 2; cy++) {
			for (int cx = 0; cx < height / 2; cx++) {
				int src = frameSize + (height / 2 - 1 - cx) * width + cy * 2;
				int dst = frameSize + cy * height + cx * 2;
				out[dst] = data[src];
				out[dst + 1] = data[src + 1];
			}
		}
		return out;
	}

	/**
	 * Turns an NV21 frame of width x height a quarter turn counter-clockwise (the front camera
	 * held upright); the result is height x width.
	 */
	public static byte[] rotateYUV240SP(byte[] data, int width, int height) {
		byte[] out = new byte[width * height * 3 / 2];
		int frameSize = width * height;
		for (int y = 0; y < width; y++) {
			for (int x = 0; x < height; x++) {
				out[y * height + x] = data[x * width + (width - 1 - y)];
			}
		}
		for (int cy = 0; cy < width / 2; cy++) {
			for (int cx = 0; cx < height / 2; cx++) {
				int src = frameSize + cx * width + (width / 2 - 1 - cy) * 2;
				int dst = frameSize + cy * height + cx * 2;
				out[dst] = data[src];
				out[dst + 1] = data[src + 1];
			}
		}
		return out;
	}
}
