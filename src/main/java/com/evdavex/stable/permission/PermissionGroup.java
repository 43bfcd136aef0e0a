/*
 * Static registry that maps short group keys, such as camera or storage, to the Android permission
 * strings they request, a Chinese display label, and the lowest device API level at which the
 * group applies. Groups are built once in the static initializer and kept in ALL_GROUPS. Each
 * lookup walks that list in insertion order and returns the first match, so the order decides
 * which group wins when several share a permission or key. The manager uses these lookups to
 * expand keys into permission arrays, to find a permission's minimum API level and to build the
 * names shown in messages.
 */
package com.evdavex.stable.permission;

import android.os.Build;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

final class PermissionGroup {
    public static final PermissionGroup BLE_ADVERTISE;
    public static final PermissionGroup BLE_CONNECT;
    public static final PermissionGroup BLE_SCAN;
    public static final PermissionGroup CALENDAR;
    public static final PermissionGroup CALENDAR_READ;
    public static final PermissionGroup CALENDAR_WRITE;
    public static final PermissionGroup CAMERA;
    public static final PermissionGroup CONTACTS;
    public static final PermissionGroup CONTACTS_ACCOUNTS;
    public static final PermissionGroup CONTACTS_READ;
    public static final PermissionGroup CONTACTS_WRITE;
    /**
     * Search order for every static lookup; several groups share permissions or keys, so the first
     * entry containing a value wins.
     */
    private static final LinkedList<PermissionGroup> ALL_GROUPS;
    public static final PermissionGroup AUDIO_READ;
    public static final PermissionGroup IMAGES_READ;
    public static final PermissionGroup VIDEO_READ;
    public static final PermissionGroup LOCATION;
    public static final PermissionGroup LOCATION_ALWAYS;
    public static final PermissionGroup LOCATION_COARSE;
    public static final PermissionGroup MICROPHONE;
    public static final PermissionGroup NOTIFICATION;
    public static final PermissionGroup PHONE;
    public static final PermissionGroup PHONE_CALL;
    public static final PermissionGroup PHONE_OUT_CALL;
    public static final PermissionGroup PHONE_READ;
    public static final PermissionGroup PHONE_READ_LOG;
    public static final PermissionGroup PHONE_SIP;
    public static final PermissionGroup PHONE_VOICEMAIL;
    public static final PermissionGroup PHONE_WRITE_LOG;
    public static final PermissionGroup PHOTOS;
    public static final PermissionGroup PHOTOS_WRITE;
    public static final PermissionGroup SENSORS;
    public static final PermissionGroup SMS;
    public static final PermissionGroup SMS_SEND;
    public static final PermissionGroup SMS_READ;
    public static final PermissionGroup SMS_RECEIVE;
    public static final PermissionGroup SMS_RECEIVE_MMS;
    public static final PermissionGroup SMS_RECEIVE_WAP_PUSH;
    public static final PermissionGroup STORAGE;
    public static final PermissionGroup STORAGE_READ;
    public static final PermissionGroup STORAGE_WRITE;
    /**
     * Chinese display text; getLocalizedName returns it only when the locale language starts with
     * zh.
     */
    private final String localizedName;
    /**
     * Short key matched by matchesName and shown in place of localizedName for other locales; it
     * is not unique, since LOCATION and LOCATION_COARSE both use location.
     */
    private final String name;
    /**
     * Device API level below which results for this group's permissions are reported as granted
     * (see getMinSdkFor); 1 means no limit.
     */
    private final int minSdk;
    /**
     * Holds the constructor's permission first, then any added with addPermission; combined groups
     * such as CALENDAR carry two.
     */
    private final List<String> permissions;

    static {
        // Combined groups (CALENDAR, CONTACTS, PHONE, STORAGE) get their second permission right
        // after creation, before any lookup can run.
        CALENDAR = new PermissionGroup("android.permission.READ_CALENDAR", "访问日历", "calendar");
        CALENDAR.addPermission("android.permission.WRITE_CALENDAR");
        CALENDAR_READ = new PermissionGroup("android.permission.READ_CALENDAR", "读取日历", "calendar-r");
        CALENDAR_WRITE = new PermissionGroup("android.permission.WRITE_CALENDAR", "写入日历", "calendar-w");
        CAMERA = new PermissionGroup("android.permission.CAMERA", "相机", "camera");
        CONTACTS = new PermissionGroup("android.permission.READ_CONTACTS", "联系人", "contacts");
        CONTACTS.addPermission("android.permission.WRITE_CONTACTS");
        CONTACTS_READ = new PermissionGroup("android.permission.READ_CONTACTS", "读取联系人", "contacts-r");
        CONTACTS_WRITE = new PermissionGroup("android.permission.WRITE_CONTACTS", "写入/删除联系人", "contacts-w");
        CONTACTS_ACCOUNTS = new PermissionGroup("android.permission.GET_ACCOUNTS", "系统帐户", "contacts-a");
        LOCATION = new PermissionGroup("android.permission.ACCESS_FINE_LOCATION", "位置信息", "location");
        // Shares the location key with LOCATION, which is earlier in ALL_GROUPS, so
        // findByKeyOrPermission("location") resolves to LOCATION; this group is reached only
        // through ACCESS_COARSE_LOCATION.
        LOCATION_COARSE = new PermissionGroup("android.permission.ACCESS_COARSE_LOCATION", "位置信息", "location");
        // Same permission as LOCATION, so findByPermission of ACCESS_FINE_LOCATION returns
        // LOCATION; this group is reached only by its locationAlways key.
        LOCATION_ALWAYS = new PermissionGroup("android.permission.ACCESS_FINE_LOCATION", "位置信息", "locationAlways");
        MICROPHONE = new PermissionGroup("android.permission.RECORD_AUDIO", "麦克风", "microphone");
        PHONE = new PermissionGroup("android.permission.READ_PHONE_STATE", "获取手机信息/直接拨打电话", "phone");
        PHONE.addPermission("android.permission.CALL_PHONE");
        PHONE_READ = new PermissionGroup("android.permission.READ_PHONE_STATE", "获取手机信息", "phone-r");
        PHONE_CALL = new PermissionGroup("android.permission.CALL_PHONE", "直接拨打电话", "phone-call");
        PHONE_READ_LOG = new PermissionGroup("android.permission.READ_CALL_LOG", "读取通话记录", "phone-r-log");
        PHONE_WRITE_LOG = new PermissionGroup("android.permission.WRITE_CALL_LOG", "写入通话记录", "phone-w-log");
        PHONE_SIP = new PermissionGroup("android.permission.USE_SIP", "SIP电话", "phone-sip");
        PHONE_OUT_CALL = new PermissionGroup("android.permission.PROCESS_OUTGOING_CALLS", "电话", "phone-out-call");
        PHONE_VOICEMAIL = new PermissionGroup("com.android.voicemail.permission.ADD_VOICEMAIL", "电话", "phone-voice");
        SENSORS = new PermissionGroup("android.permission.BODY_SENSORS", "身体传感器", "sensor");
        SMS = new PermissionGroup("android.permission.SEND_SMS", "读取/发送短信", "sms");
        SMS_SEND = new PermissionGroup("android.permission.SEND_SMS", "发送短信", "sms-s");
        SMS_READ = new PermissionGroup("android.permission.READ_SMS", "读取短信", "sms-r");
        SMS_RECEIVE = new PermissionGroup("android.permission.RECEIVE_SMS", "接收短信", "sms-receive");
        SMS_RECEIVE_WAP_PUSH = new PermissionGroup("android.permission.RECEIVE_WAP_PUSH", "彩信", "sms-receive-wap");
        SMS_RECEIVE_MMS = new PermissionGroup("android.permission.RECEIVE_MMS", "彩信", "sms-receive-mms");
        STORAGE = new PermissionGroup("android.permission.READ_EXTERNAL_STORAGE", "读写手机存储", "storage");
        STORAGE.addPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        STORAGE_READ = new PermissionGroup("android.permission.READ_EXTERNAL_STORAGE", "读手机存储", "storage-r");
        STORAGE_WRITE = new PermissionGroup("android.permission.WRITE_EXTERNAL_STORAGE", "写手机存储", "storage-w");
        // Media groups apply from API 33; on older devices getMinSdkFor still reports 33 for these
        // permissions, so their results count as granted.
        IMAGES_READ = new PermissionGroup("android.permission.READ_MEDIA_IMAGES", "读手机存储中图片", "image-r", 33);
        VIDEO_READ = new PermissionGroup("android.permission.READ_MEDIA_VIDEO", "读手机存储中视频", "video-r", 33);
        AUDIO_READ = new PermissionGroup("android.permission.READ_MEDIA_AUDIO", "读手机存储中音频", "audio-r", 33);
        // Evaluated once at class load: from API 33 (TIRAMISU) the photos groups switch to media
        // permissions. On such a device PHOTOS holds READ_MEDIA_IMAGES and READ_MEDIA_VIDEO with
        // minSdk 33 and PHOTOS_WRITE holds READ_MEDIA_IMAGES; below it they hold the external
        // storage permissions with minSdk 1.
        boolean isCreateLargeMedia = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
        String readPermission = isCreateLargeMedia ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE";
        String writePermission = isCreateLargeMedia ? "android.permission.READ_MEDIA_VIDEO" : "android.permission.WRITE_EXTERNAL_STORAGE";
        String readLabel = isCreateLargeMedia ? "读写手机多媒体库" : "读写手机存储";
        int minSdk = isCreateLargeMedia ? 33 : 1;
        String photosWritePermission = isCreateLargeMedia ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.WRITE_EXTERNAL_STORAGE";
        String writeLabel = isCreateLargeMedia ? "写手机多媒体库" : "写手机存储";
        PHOTOS = new PermissionGroup(readPermission, readLabel, "photos", minSdk);
        PHOTOS.addPermission(writePermission);
        PHOTOS_WRITE = new PermissionGroup(photosWritePermission, writeLabel, "photos-w", minSdk);
        // OP_POST_NOTIFICATION is not an Android permission string; the manager recognises it and
        // checks notification state through NotificationPermissions instead.
        NOTIFICATION = new PermissionGroup("OP_POST_NOTIFICATION", "发布状态栏通知", "notification");
        // Bluetooth permissions apply from API 31; below that their results are reported as
        // granted.
        BLE_SCAN = new PermissionGroup("android.permission.BLUETOOTH_SCAN", "发现和配对附近的蓝牙设备", "ble-scan", 31);
        BLE_ADVERTISE = new PermissionGroup("android.permission.BLUETOOTH_ADVERTISE", "向附近的蓝牙设备发布广告", "ble-ad", 31);
        BLE_CONNECT = new PermissionGroup("android.permission.BLUETOOTH_CONNECT", "连接到配对的蓝牙设备", "ble-connect", 31);
        ALL_GROUPS = new LinkedList<>();
        // Combined groups come before their read and write parts, so a lookup of READ_CALENDAR
        // returns CALENDAR with both calendar permissions.
        ALL_GROUPS.add(CALENDAR);
        ALL_GROUPS.add(CALENDAR_WRITE);
        ALL_GROUPS.add(CALENDAR_READ);
        ALL_GROUPS.add(CAMERA);
        ALL_GROUPS.add(CONTACTS);
        ALL_GROUPS.add(CONTACTS_WRITE);
        ALL_GROUPS.add(CONTACTS_READ);
        ALL_GROUPS.add(CONTACTS_ACCOUNTS);
        ALL_GROUPS.add(LOCATION);
        ALL_GROUPS.add(LOCATION_COARSE);
        ALL_GROUPS.add(LOCATION_ALWAYS);
        ALL_GROUPS.add(MICROPHONE);
        ALL_GROUPS.add(PHONE);
        ALL_GROUPS.add(PHONE_READ);
        ALL_GROUPS.add(PHONE_CALL);
        ALL_GROUPS.add(PHONE_READ_LOG);
        ALL_GROUPS.add(PHONE_WRITE_LOG);
        ALL_GROUPS.add(PHONE_SIP);
        ALL_GROUPS.add(PHONE_OUT_CALL);
        ALL_GROUPS.add(PHONE_VOICEMAIL);
        ALL_GROUPS.add(SENSORS);
        ALL_GROUPS.add(SMS);
        ALL_GROUPS.add(SMS_SEND);
        ALL_GROUPS.add(SMS_READ);
        ALL_GROUPS.add(SMS_RECEIVE);
        ALL_GROUPS.add(SMS_RECEIVE_WAP_PUSH);
        ALL_GROUPS.add(SMS_RECEIVE_MMS);
        ALL_GROUPS.add(STORAGE);
        ALL_GROUPS.add(STORAGE_WRITE);
        ALL_GROUPS.add(STORAGE_READ);
        // Below API 33 PHOTOS repeats the storage permissions, but STORAGE is earlier, so those
        // permissions resolve to STORAGE with minSdk 1.
        ALL_GROUPS.add(PHOTOS);
        ALL_GROUPS.add(PHOTOS_WRITE);
        ALL_GROUPS.add(IMAGES_READ);
        ALL_GROUPS.add(VIDEO_READ);
        ALL_GROUPS.add(AUDIO_READ);
        ALL_GROUPS.add(NOTIFICATION);
        ALL_GROUPS.add(BLE_SCAN);
        ALL_GROUPS.add(BLE_ADVERTISE);
        ALL_GROUPS.add(BLE_CONNECT);
    }

    public PermissionGroup(String permission, String localizedName, String name) {
        this(permission, localizedName, name, 1);
    }

    /**
     * Returns the first group in ALL_GROUPS that holds this exact permission string, or null for
     * null or unknown input.
     */
    public static PermissionGroup findByPermission(String permission) {
        if (permission == null) {
            return null;
        }
        for (PermissionGroup group : ALL_GROUPS) {
            if (group.containsPermission(permission)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Accepts either a group key or a permission string, testing both against each group in order,
     * so one pass resolves either form; returns null when nothing matches.
     */
    public static PermissionGroup findByKeyOrPermission(String key) {
        if (key == null) {
            return null;
        }
        for (PermissionGroup group : ALL_GROUPS) {
            if (!group.matchesName(key) && !group.containsPermission(key)) {
                continue;
            }
            return group;
        }
        return null;
    }

    public void addPermission(String permission) {
        this.permissions.add(permission);
    }

    public boolean matchesName(String key) {
        return this.name.equals(key);
    }

    /**
     * Returns the group's own list, not a copy, so a caller that adds to it changes the group for
     * every later lookup.
     */
    public List<String> getPermissions() {
        return this.permissions;
    }

    /**
     * Exact, case-sensitive comparison; a null argument never matches, because equals on a
     * non-null item returns false.
     */
    public boolean containsPermission(String permission) {
        for (String item : this.permissions) {
            if (item.equals(permission)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return this.localizedName + "|" + this.name + "|" + this.permissions;
    }

    public PermissionGroup(String permission, String localizedName, String name, int minSdk) {
        this.localizedName = localizedName;
        this.name = name;
        this.minSdk = minSdk;
        this.permissions = new ArrayList<>();
        addPermission(permission);
    }

    /**
     * Returns the minSdk of the first group holding the permission, or 1 for null or unknown
     * permissions. For example, BLUETOOTH_SCAN gives 31, so on an API 30 device
     * onRequestPermissionsResult forces its result to granted.
     */
    public static int getMinSdkFor(String permission) {
        if (permission == null) {
            return 1;
        }
        for (PermissionGroup group : ALL_GROUPS) {
            if (group.containsPermission(permission)) {
                return group.getMinSdk();
            }
        }
        return 1;
    }

    public final int getMinSdk() {
        return this.minSdk;
    }

    /**
     * For non-Chinese locales the short key, for example camera, is returned instead of an English
     * label.
     */
    public String getLocalizedName() {
        if (PermissionMessages.isChinese()) {
            return this.localizedName;
        }
        return this.name;
    }

    /**
     * Expands keys or permission strings into a flat permission array; unknown names are skipped
     * and duplicates are kept. For example, ["storage", "camera"] gives READ_EXTERNAL_STORAGE,
     * WRITE_EXTERNAL_STORAGE, CAMERA.
     */
    public static String[] getPermissionsFor(List<String> names) {
        List<String> result = new ArrayList<>();
        for (String groupName : names) {
            PermissionGroup group = findByKeyOrPermission(groupName);
            if (group != null) {
                result.addAll(group.getPermissions());
            }
        }
        return PermissionUtils.toArray(result);
    }

    /**
     * Concatenates the display names of the groups these permissions belong to, each padded by
     * spaces; permissions with no group are skipped.
     */
    public static String joinLocalizedNames(List<String> permissionList) {
        String names = "";
        for (String item : permissionList) {
            PermissionGroup group = findByPermission(item);
            if (group != null) {
                String label = group.getLocalizedName();
                // Deduplicates by substring, so a label already contained in the text is not added
                // again. For labels A then B the result is " A  B ": a space before each label and
                // one after it.
                if (!names.contains(label)) {
                    names = names + " ";
                    String show = names + label;
                    names = show + " ";
                }
            }
        }
        return names;
    }

    public static String joinLocalizedNames(String... permissionArray) {
        return joinLocalizedNames(PermissionUtils.toList(permissionArray));
    }
}
