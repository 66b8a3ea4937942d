/*
 * Builds H.264 MediaCodec encoders and decoders with fixed rate, bitrate and key-frame settings,
 * and reads which profiles and levels the device's encoder supports. formatParams rounds
 * dimensions down to multiples of 16 before they reach the codec formats. Each creating method
 * resets the shared MIME_TYPE to "video/avc" before use. The encoder method returns null on any
 * failure, while the decoder passes an IOException to its caller. The profile and level helpers
 * create an encoder only to read its MediaCodecInfo through CodecCapabilitiesReader, then release
 * it.
 */
package com.garsato.projectionlibrary;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MediaCodecFactory {
    /**
     * Used as KEY_I_FRAME_INTERVAL, which MediaFormat reads in seconds, so the encoder asks for a
     * key frame every 200 seconds.
     */
    public static final int KEY_I_FRAME_INTERVAL_int = 200;
    /**
     * 25 feeds the encoder's capture rate and both decoder rates, while Key_FRAME_RATE (30) is the
     * encoder's KEY_FRAME_RATE.
     */
    public static final int FRAME_RATE = 25;
    public static final int Key_FRAME_RATE = 30;
    public static final int BIT_RATE = 2500000;
    /**
     * Mutable, and reassigned to the same value by the creating methods before each use.
     */
    public static String MIME_TYPE = "video/avc"; // H.264 Advanced Video
    private static final String Tag = MediaCodecFactory.class.getSimpleName();

    public static Size formatParams(int width, int height) {
        // Rounds down to the 16-pixel H.264 macroblock size: 1080x2340 becomes 1072x2336, and any
        // side under 16 becomes 0.
        if (width % 16 != 0) width = (width / 16) * 16;
        if (height % 16 != 0) height = (height / 16) * 16;
        Log.e(Tag, "Final Width " + width + "|| Height " + height);
        return new Size(width, height);
    }

    /**
     * Returns null instead of throwing when creation or configuration fails, so callers must
     * check; the codec comes back configured but not started.
     */
    public static MediaCodec createVideoEncoder(Size displaySize) throws IOException {
        MediaCodec encoder;
        MIME_TYPE = "video/avc";

        final MediaFormat encoderFormat = MediaFormat.createVideoFormat(
                MediaCodecFactory.MIME_TYPE, displaySize.getWidth(), displaySize.getHeight());

        // Surface color format: frames are fed through an input Surface rather than byte buffers.
        encoderFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        encoderFormat.setInteger(MediaFormat.KEY_BIT_RATE,
                BIT_RATE);

        encoderFormat.setInteger(MediaFormat.KEY_FRAME_RATE,
                Key_FRAME_RATE);

        Logger.addRecordToLogCodec("Key_FRAME_RATE >>" + Key_FRAME_RATE);

        encoderFormat.setInteger(MediaFormat.KEY_CAPTURE_RATE,
                FRAME_RATE);

        // The value is in microseconds: if no new frame reaches the input surface for 40 ms, the
        // previous one is sent again.
        encoderFormat.setInteger(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER,
                40000);
        encoderFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT,
                1);

        encoderFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL,
                KEY_I_FRAME_INTERVAL_int);

        encoderFormat.setInteger(MediaFormat.KEY_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);

        encoderFormat.setInteger(MediaFormat.KEY_LEVEL,
                MediaCodecInfo.CodecProfileLevel.AVCLevel4);

        try {
            encoder = MediaCodec.createEncoderByType(MIME_TYPE);
            // CONFIGURE_FLAG_ENCODE makes this an encoder configuration; there is no output
            // surface or crypto.
            encoder.configure(encoderFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            MediaCodecInfo codecInfo = encoder.getCodecInfo();
            Log.e(
                    MediaCodecFactory.Tag, "Encoder codecInfo codecInfo "
                            + CodecCapabilitiesReader.getString(codecInfo));
            Logger.addRecordToLogCodec(Tag + "Encoder codecInfo codecInfo "
                    + CodecCapabilitiesReader.getString(codecInfo));

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return encoder;
    }

    // Create a MediaCodec decoder, with the given format.
    public MediaCodec createVideoDecoder(Surface surface, Size displaySize) throws IOException {

        // Instance method, unlike the others; decoded frames render to the given surface, and the
        // decoder is returned configured but not started.
        MediaCodec decoder;
        MIME_TYPE = "video/avc";
        final MediaFormat outputFormat = MediaFormat.createVideoFormat(MIME_TYPE,
                displaySize.getWidth(), displaySize.getHeight());
        outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE,
                BIT_RATE);
        outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE,
                FRAME_RATE);
        outputFormat.setInteger(MediaFormat.KEY_CAPTURE_RATE,
                FRAME_RATE);

        outputFormat.setInteger(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER,
                40000);
        outputFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT,
                1);

        // One second between key frames here, against 200 for the encoder.
        outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL,
                1);
        try {
            decoder = MediaCodec.createDecoderByType(MIME_TYPE);
            decoder.configure(outputFormat, surface, null, 0);
        } catch (IOException ex) {
            throw ex;
        }
        return decoder;
    }

    /**
     * Returns null when creating the encoder throws IOException; otherwise the encoder is released
     * after its profiles are read.
     */
    public static  ArrayList<CodecCapabilitiesReader.CodecProfileInfo> getProfileSet() {
        ArrayList<CodecCapabilitiesReader.CodecProfileInfo> profileset =null;
        MIME_TYPE = "video/avc";
        MediaCodec encoder;
        try {
            encoder = MediaCodec.createEncoderByType(MIME_TYPE);
            MediaCodecInfo codecinfo = encoder.getCodecInfo();
            profileset = CodecCapabilitiesReader.getProfiles(codecinfo, MIME_TYPE);
            encoder.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return profileset;
    }

    /**
     * Both blank helpers return a new mutable list holding the single entry "None".
     */
    public static  ArrayList<String> getBlankProfiles()
    {
        ArrayList<String> profilelist = new ArrayList<String>(Arrays.asList
                (new String("None")));
        return profilelist;
    }
    public static  ArrayList<String> getBlankLevels()
    {
        ArrayList<String> levellist = new ArrayList<String>(Arrays.asList
                (new String("None")));
        return levellist;
    }

    /**
     * profileset must be non-null; if a profile constant repeats, the last name wins.
     */
    public static  Map<Integer, String> getProfileListFromSet(ArrayList<CodecCapabilitiesReader.CodecProfileInfo> profileset)
    {
        Map<Integer, String> profileList  = new HashMap<Integer, String>();

        for (CodecCapabilitiesReader.CodecProfileInfo profileinfo:profileset)
        {
            profileList.put(profileinfo.profile,new String(profileinfo.profilename));
        }
        return profileList;
    }

    /**
     * Matches through CodecProfileInfo.equals against a probe carrying only profilename and copies
     * that entry's levels; returns an empty map when nothing matches and null if the encoder
     * cannot be created.
     */
    public static  Map<Integer, String> getLevelListFromSet(ArrayList<CodecCapabilitiesReader.CodecProfileInfo> profileset,String profilename)
    {
        Map<Integer, String>levellist = new HashMap<Integer, String>();
        MIME_TYPE = "video/avc";
        MediaCodec encoder;
        try {
            encoder = MediaCodec.createEncoderByType(MIME_TYPE);
            MediaCodecInfo codecinfo = encoder.getCodecInfo();
            CodecCapabilitiesReader.CodecProfileInfo dummy = new CodecCapabilitiesReader.CodecProfileInfo();
            dummy.profilename = profilename;
            if(profileset.contains(dummy)) {
                CodecCapabilitiesReader.CodecProfileInfo dummy1 =  profileset.get(profileset.indexOf(dummy));
                levellist.putAll(dummy1.levels);
            }
            encoder.release();
        } catch (IOException e) {
            e.printStackTrace();
            levellist = null;
        }

        return levellist;
    }
}
