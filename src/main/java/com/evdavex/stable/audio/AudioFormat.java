/*
 * Maps file extensions to the three supported audio formats, falling back to AMR for anything it
 * does not recognise.
 */
package com.evdavex.stable.audio;

public enum AudioFormat {
    AMR("amr"),
    WAV("wav"),
    PCM("pcm");

    private final String extension;

    AudioFormat(String ext) {
        this.extension = ext;
    }

    public static final AudioFormat fromExtension(String extension) {
        //默认为AMR
        AudioFormat format = AMR;
        // Matching is exact and case-sensitive, so "WAV" or null stays AMR.
        for (AudioFormat f : AudioFormat.values()) {
            if (f.extension.equals(extension)) {
                format = f;
                break;
            }
        }
        return format;
    }
}
