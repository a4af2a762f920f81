/*
 * Stand-in for the GPUImage renderer, which no registry serves: a tone-curve filter. It reads the
 * curves of a Photoshop .acv file (big-endian shorts: version, curve count, then per curve a
 * point count and its output/input pairs) and keeps them; the stand-in renders no filter.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GPUImageToneCurveFilter extends GPUImageFilter {

	private PointF[][] curves = new PointF[0][];

	public void setFromCurveFileInputStream(InputStream input) throws IOException {
		DataInputStream in = new DataInputStream(input);
		in.readShort();
		int count = in.readShort();
		PointF[][] read = new PointF[count][];
		for (int i = 0; i < count; i++) {
			int points = in.readShort();
			read[i] = new PointF[points];
			for (int j = 0; j < points; j++) {
				float y = in.readShort() / 255f;
				float x = in.readShort() / 255f;
				read[i][j] = new PointF(x, y);
			}
		}
		curves = read;
	}
}
