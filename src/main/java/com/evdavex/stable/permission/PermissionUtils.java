package com.evdavex.stable.permission;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class PermissionUtils {

    static String[] toArray(List<String> list) {
        return list.toArray(new String[0]);
    }

    static List<String> toList(String[] array) {
        return new ArrayList<>(Arrays.asList(array));
    }

    /**
     * The label names the permission's group (its key outside Chinese locales) followed by
     * suffix; a permission of no group is named as it is.
     */
    static RationaleDialog createRationale(Context context, String permission, String suffix) {
        PermissionGroup group = PermissionGroup.findByPermission(permission);
        String name = group != null ? group.getLocalizedName() : permission;
        return new RationaleDialog(name + suffix, PermissionMessages.getRationaleText());
    }

    /**
     * A zero grant result means granted. The requested names (group keys or permissions) are not
     * needed: the entries are the permissions the system answered for.
     */
    static PermissionResult createResult(int requestCode, String[] permissions, int[] grantResults, List<String> requested) {
        PermissionResult result = new PermissionResult(requestCode);
        for (int i = 0; i < permissions.length; i++) {
            result.add(permissions[i], i < grantResults.length && grantResults[i] == 0);
        }
        return result;
    }
}
