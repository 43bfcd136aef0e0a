package com.evdavex.stable.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.evdavex.stable.animation2.CompatHelper;
import com.evdavex.stable.device.SystemServices;
import com.evdavex.stable.permission.PermissionManager;
import com.evdavex.stable.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class DeviceIdUtil {
    static final String idKey = StringUtils.decode("");
    static final String legacyIdKey = StringUtils.decode("");
    private static String cachedId = null;
    private static final String defaultMac = StringUtils.decode("");
    private static final String zeroMac = StringUtils.decode("");

    private static boolean isValidId(String id) {
        if (StringUtils.isEmpty(id)) {
            return false;
        }
        if (id.toLowerCase().contains("unknown")) {
            return false;
        }
        if (defaultMac.equals(id)) {
            return false;
        }
        if (zeroMac.equals(id)) {
            return false;
        }

        id = id.replace(":", "");
        int length = id.length();
        char first = id.charAt(0);

        for (int n = 1; n < length; ++n) {
            if (id.charAt(n) != first) {
                return true;
            }
        }
        return false;
    }

    private static String getSerial(final Context context) {
        String serial = null;
        try {
            serial = Build.class.getField("SERIAL").get(null).toString();
        } catch (Exception ignored) {
        }
        return serial;
    }

    private static String getAndroidId(final Context context) {
        if (!PermissionManager.hasReadPhoneStatePermission(context)) {
            return null;
        }
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        return androidId;
    }

    private static String getImei2(final Context context) {
        if (!PermissionManager.hasReadPhoneStatePermission(context)) {
            return null;
        }
        String deviceId = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                deviceId = SystemServices.getTelephonyManager(context)
                        .getImei();
            } catch (Exception ignored) {
            }
        }
        if (deviceId == null) {
            try {
                deviceId = SystemServices.getTelephonyManager(context)
                        .getDeviceId();
            } catch (Exception ignored) {
            }
        }
        return deviceId;
    }

    public static String getPhoneNumber(final Context context) {
        if (!PermissionManager.hasReadPhoneStatePermission(context)) {
            return null;
        }
        String phoneNumber = null;
        try {
            phoneNumber = SystemServices
                    .getTelephonyManager(context).getLine1Number();
        } catch (Exception ignored) {
        }

        return phoneNumber;
    }

    private static String getMacAddress2(final Context context) {
        if (!PermissionManager.hasReadPhoneStatePermission(context)) {
            return null;
        }
        String macAddress = null;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                macAddress = SystemServices
                        .getWifiManager(context).getConnectionInfo()
                        .getMacAddress();
            }
        } catch (Exception e) {
        }
        if (StringUtils.isEmpty(macAddress)) {
            macAddress = getFallbackMac(context);
        } else {
            if (StringUtils.isEqual(macAddress, defaultMac)) {
                macAddress = getFallbackMac(context);
            }
        }
        return macAddress;
    }

    private static String getFallbackMac(final Context context) {
        String macAddress = null;
        return macAddress;
    }

    public static class InstanceIdStore {
        private static String cachedInstanceId;

        public synchronized static String getInstanceId(final Context context) {
            if (cachedInstanceId == null) {
                final File idFile = new File(context.getFilesDir(),
                        "APICLOUD_INSTANCE_ID");
                try {
                    if (!idFile.exists()) {
                        writeIdFile(idFile);
                    }
                    cachedInstanceId = readIdFile(idFile);
                } catch (Exception ex) {

                }
            }
            return cachedInstanceId;
        }

        private static void writeIdFile(File idFile) throws IOException {
            FileOutputStream output = new FileOutputStream(idFile);
            String instanceId = UUID.randomUUID().toString();
            instanceId = instanceId.replaceAll("-", "");
            output.write(instanceId.getBytes());
            output.close();
        }

        private static String readIdFile(File idFile) throws IOException {
            RandomAccessFile randomAccessFile = new RandomAccessFile(idFile,
                    "r");
            byte[] bytes = new byte[(int) randomAccessFile.length()];
            randomAccessFile.readFully(bytes);
            randomAccessFile.close();
            return new String(bytes);
        }
    }

    private static String getInstallationId(final Context context) {
        return InstanceIdStore.getInstanceId(context);
    }

    private static String getStoredId(final Context context) {
        final SharedPreferences preferences = context
                .getSharedPreferences("UzAppStorage",
                        CompatHelper.PREFERENCES_MODE);
        String id = preferences.getString(idKey, null);
        if (id == null) {
            id = preferences.getString(legacyIdKey, null);
            if (id != null) {
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putString(idKey, id);
                editor.remove(legacyIdKey);
                editor.commit();
            }
        }
        return id;
    }

    private static void storeId(final Context context, final String id) {
        if (!StringUtils.isEmpty(id)) {
            final SharedPreferences.Editor editor = context.getSharedPreferences("UzAppStorage",
                    CompatHelper.PREFERENCES_MODE).edit();
            editor.putString(idKey, id).commit();
        }
    }

    public static String getDeviceId2(final Context context) {
        if (!StringUtils.isEmpty(cachedId)) {
            return cachedId;
        }

        final String imei = getImei2(context);
        if (!StringUtils.isEmpty(imei)) {
            return cachedId = imei;
        }
        String id = getStoredId(context);
        if (!isValidId(id)) {
            id = resolveDeviceId(context);
            storeId(context, id);
        }
        return id;
    }

    private static String resolveDeviceId(final Context context) {
        String id = getImei2(context);
        if (isValidId(id)) {
            return id;
        }
        id = getAndroidId(context);
        if (isValidId(id)) {
            return id;
        }
        id = getSerial(context);
        if (isValidId(id)) {
            return id;
        }
        id = getMacAddress2(context);
        if (isValidId(id)) {
            return id;
        }
        id = getInstallationId(context);
        return id;
    }
}
