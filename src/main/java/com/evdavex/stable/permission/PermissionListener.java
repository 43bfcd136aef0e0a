package com.evdavex.stable.permission;

import java.util.List;

/**
 * Told of every permission result, whichever request it answers.
 */
public interface PermissionListener {

    void onGranted(int requestCode, List<String> granted);

    void onDenied(int requestCode, List<String> denied);
}
