package com.evdavex.stable.recording;

import android.media.CamcorderProfile;

/**
 * Picks the encoding profile for recording from a camera: the high profile when it has one,
 * else the low one.
 */
final class CamcorderProfiles {
    private CamcorderProfiles() {
    }

    static CamcorderProfile getProfile(Object cameraId) {
        int id = 0;
        try {
            id = Integer.parseInt(String.valueOf(cameraId));
        } catch (NumberFormatException e) {
            // camera2 ids that are not numbers use the first camera's profiles
        }
        if (CamcorderProfile.hasProfile(id, CamcorderProfile.QUALITY_HIGH)) {
            return CamcorderProfile.get(id, CamcorderProfile.QUALITY_HIGH);
        }
        if (CamcorderProfile.hasProfile(id, CamcorderProfile.QUALITY_LOW)) {
            return CamcorderProfile.get(id, CamcorderProfile.QUALITY_LOW);
        }
        return CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
    }
}
