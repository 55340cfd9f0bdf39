/*
 * STAND-IN for the GL and MediaCodec re-encoder, which needs a device's renderer and codecs. It
 * always reports that re-encoding is not available, so AudioVideoMagic takes its mp4parser path.
 */
package com.zaltavan.nakalappindia;

import android.content.Context;

public class ExtractDecodeEditEncodeMuxTest {

	public ExtractDecodeEditEncodeMuxTest(String videoPath, String audioPath, String outputPath) {
	}

	public void testExtractDecodeEditEncodeMuxAudioVideo(Context context, boolean frontCamera, int frameCount) {
		throw new UnsupportedOperationException("re-encoding is not available");
	}
}
