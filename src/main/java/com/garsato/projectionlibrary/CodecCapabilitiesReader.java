/*
 * Static helper that turns a MediaCodecInfo into readable capability data. getProfiles walks the
 * profile-level pairs of one mime type and folds them into one CodecProfileInfo per profile name,
 * using the two AVC tables built once in the static block. getString calls it for every supported
 * type to build one log line. Nothing here changes the codec or keeps state between calls.
 */
package com.garsato.projectionlibrary;

import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads what a codec reports about itself: its types, colour formats and, per type, the profiles
 * with the levels each one reaches. AVC profiles and levels get their names, other types their
 * numbers.
 */
public class CodecCapabilitiesReader {

    /**
     * Looked up by profile constant only; a profile missing here is shown by its number.
     */
    private static final Map<Integer, String> AvcProfileNames = new LinkedHashMap<Integer, String>();
    /**
     * A TreeMap keeps the levels in ascending constant order, which getProfiles relies on when it
     * copies every level up to a reported one.
     */
    private static final Map<Integer, String> AvcLevelNames = new TreeMap<Integer, String>();

    static {
        AvcProfileNames.put(CodecProfileLevel.AVCProfileBaseline, "Baseline");
        AvcProfileNames.put(CodecProfileLevel.AVCProfileConstrainedBaseline, "ConstrainedBaseline");
        AvcProfileNames.put(CodecProfileLevel.AVCProfileMain, "Main");
        AvcProfileNames.put(CodecProfileLevel.AVCProfileExtended, "Extended");
        AvcProfileNames.put(CodecProfileLevel.AVCProfileHigh, "High");
        AvcProfileNames.put(CodecProfileLevel.AVCProfileConstrainedHigh, "ConstrainedHigh");
        AvcProfileNames.put(CodecProfileLevel.AVCProfileHigh10, "High10");
        AvcProfileNames.put(CodecProfileLevel.AVCProfileHigh422, "High422");
        AvcProfileNames.put(CodecProfileLevel.AVCProfileHigh444, "High444");

        // The level constants grow with the level, so "up to a level" is a comparison of values.
        AvcLevelNames.put(CodecProfileLevel.AVCLevel1, "1");
        AvcLevelNames.put(CodecProfileLevel.AVCLevel1b, "1b");
        AvcLevelNames.put(CodecProfileLevel.AVCLevel11, "1.1");
        AvcLevelNames.put(CodecProfileLevel.AVCLevel12, "1.2");
        AvcLevelNames.put(CodecProfileLevel.AVCLevel13, "1.3");
        AvcLevelNames.put(CodecProfileLevel.AVCLevel2, "2");
        AvcLevelNames.put(CodecProfileLevel.AVCLevel21, "2.1");
        AvcLevelNames.put(CodecProfileLevel.AVCLevel22, "2.2");
        AvcLevelNames.put(CodecProfileLevel.AVCLevel3, "3");
        AvcLevelNames.put(CodecProfileLevel.AVCLevel31, "3.1");
        AvcLevelNames.put(CodecProfileLevel.AVCLevel32, "3.2");
        AvcLevelNames.put(CodecProfileLevel.AVCLevel4, "4");
        AvcLevelNames.put(CodecProfileLevel.AVCLevel41, "4.1");
        AvcLevelNames.put(CodecProfileLevel.AVCLevel42, "4.2");
        AvcLevelNames.put(CodecProfileLevel.AVCLevel5, "5");
        AvcLevelNames.put(CodecProfileLevel.AVCLevel51, "5.1");
        AvcLevelNames.put(CodecProfileLevel.AVCLevel52, "5.2");
        AvcLevelNames.put(CodecProfileLevel.AVCLevel6, "6");
        AvcLevelNames.put(CodecProfileLevel.AVCLevel61, "6.1");
        AvcLevelNames.put(CodecProfileLevel.AVCLevel62, "6.2");
    }

    /**
     * One profile of a codec type. Two entries are equal when their profile names are.
     */
    public static class CodecProfileInfo {
        public int profile;
        public String profilename;
        /**
         * Every level the codec reaches in this profile, level constant to level name.
         */
        public Map<Integer, String> levels = new TreeMap<Integer, String>();

        public CodecProfileInfo() {
        }

        @Override
        public boolean equals(Object obj) {
            // Matching by name lets getProfiles find, through indexOf, an entry already made for
            // the same profile; profile and levels play no part.
            if (!(obj instanceof CodecProfileInfo))
                return false;
            String otherName = ((CodecProfileInfo) obj).profilename;
            return profilename == null ? otherName == null : profilename.equals(otherName);
        }

        @Override
        public int hashCode() {
            return profilename == null ? 0 : profilename.hashCode();
        }
    }

    /**
     * One line naming the codec, encoder or decoder, and for each type its colour formats and
     * profiles with their levels.
     */
    public static String getString(MediaCodecInfo codecInfo) {
        StringBuilder sb = new StringBuilder();
        // For an AVC encoder reporting High up to level 3 the line reads like: name encoder |
        // video/avc colorFormats=[...] High[1, 1b, 1.1, 1.2, 1.3, 2, 2.1, 2.2, 3].
        sb.append(codecInfo.getName()).append(codecInfo.isEncoder() ? " encoder" : " decoder");
        for (String type : codecInfo.getSupportedTypes()) {
            MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(type);
            sb.append(" | ").append(type);
            sb.append(" colorFormats=").append(Arrays.toString(capabilities.colorFormats));
            for (CodecProfileInfo profileInfo : getProfiles(codecInfo, type)) {
                sb.append(" ").append(profileInfo.profilename).append(profileInfo.levels.values());
            }
        }
        return sb.toString();
    }

    /**
     * The profiles the codec reports for mime. A profile listed more than once is merged into one
     * entry holding all its levels.
     */
    public static ArrayList<CodecProfileInfo> getProfiles(MediaCodecInfo codecInfo, String mime) {
        ArrayList<CodecProfileInfo> profiles = new ArrayList<CodecProfileInfo>();
        // The mime match ignores case, so VIDEO/AVC also gets names.
        boolean isAvc = "video/avc".equalsIgnoreCase(mime);
        for (CodecProfileLevel profileLevel : codecInfo.getCapabilitiesForType(mime).profileLevels) {
            CodecProfileInfo profileInfo = new CodecProfileInfo();
            profileInfo.profile = profileLevel.profile;
            // Non-AVC types, and AVC profiles missing from the table, get the decimal profile
            // number as their name.
            profileInfo.profilename = isAvc && AvcProfileNames.containsKey(profileLevel.profile)
                    ? AvcProfileNames.get(profileLevel.profile) : String.valueOf(profileLevel.profile);
            // A profile already seen reuses its entry and the new object is dropped, so its levels
            // merge into the first one. A codec listing High at 3.1 and again at 4.1 ends with one
            // High entry.
            int index = profiles.indexOf(profileInfo);
            if (index >= 0) {
                profileInfo = profiles.get(index);
            } else {
                profiles.add(profileInfo);
            }
            if (isAvc) {
                for (Map.Entry<Integer, String> level : AvcLevelNames.entrySet()) {
                    // Every named level whose constant is at most the reported one is added. A
                    // report of level 3 fills 1 through 3, and a higher constant without a name
                    // still fills all the named ones below it.
                    if (level.getKey() <= profileLevel.level)
                        profileInfo.levels.put(level.getKey(), level.getValue());
                }
            } else {
                // Other types record only the reported level, keyed and named by its number, with
                // no lower levels filled in.
                profileInfo.levels.put(profileLevel.level, String.valueOf(profileLevel.level));
            }
        }
        return profiles;
    }
}
