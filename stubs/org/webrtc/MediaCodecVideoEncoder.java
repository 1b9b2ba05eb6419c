/* Stand-in for WebRTC's encoder probe (not served): asks MediaCodec for an H.264 encoder. */
package org.webrtc;

import android.media.MediaCodecList;
import android.media.MediaFormat;

public class MediaCodecVideoEncoder {
    public static boolean isH264HwSupported() {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480);
        return new MediaCodecList(MediaCodecList.REGULAR_CODECS).findEncoderForFormat(format) != null;
    }
}
