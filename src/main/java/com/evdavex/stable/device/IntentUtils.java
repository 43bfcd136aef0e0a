/*
 * Builds and launches Android intents for common system actions: opening a local file, the
 * app-details, permission and notification settings pages, uninstalling a package, picking
 * contacts or media, capturing photos or video, dialing, and composing email. Methods that call
 * startActivity themselves mostly catch failures and return false or print them. The builder
 * methods return an Intent for the caller to launch, and createMediaPickIntent checks through
 * canResolveIntent that some activity will handle it. File URIs for opened files and camera output
 * come from DataProvider, which takes the Context. getReferrer and isBlankIntent inspect an
 * incoming intent rather than building one.
 */
package com.evdavex.stable.device;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.evdavex.stable.animation2.ToastHelper;
import com.evdavex.stable.context.AppContext;
import com.evdavex.stable.context.LocaleStrings;
import com.evdavex.stable.permission.SettingsLauncher;
import com.evdavex.stable.util.MimeUtil;
import com.evdavex.stable.util.StringUtils;
import com.uzmap.pkg.uzapp.DataProvider;

import java.io.File;

public class IntentUtils {

    public static boolean openFile(Context context, String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath.replace("file://", ""));
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DataProvider.setIntentDataAndType(context, intent, MimeUtil.mimeTypeForPath("apk"), file, false);
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns true whenever the string is one of the two recognised URIs, even if the launch
     * failed (a toast is shown then). It returns false for any other string, including null.
     */
    public static boolean handleSettingsUri(Context context, String uri) {
        if ("permission-setting:".equals(uri)) {
            try {
                // startActivityForResult needs an Activity, so the top one is looked up; if there
                // is none, nothing opens and no toast appears.
                Activity activity = ActivityUtil.getTopActivity(context);
                if (activity != null) {
                    startPermissionSettings(activity);
                }
            } catch (Exception e) {
                ToastHelper.showMessage(LocaleStrings.noApplicationFound);
            }
            return true;
        }
        if ("app-settings:".equals(uri)) {
            try {
                openAppDetailsSettings(context);
            } catch (Exception e) {
                ToastHelper.showMessage(LocaleStrings.noApplicationFound);
            }
            return true;
        }
        return false;
    }

    /**
     * ACTION_DELETE with a "package:" URI brings up the system uninstall prompt outside the
     * recents list; a launch failure is only printed.
     */
    public static void uninstallPackage(Context context, String pkgName) {
        Uri packageURI = Uri.parse("package:" + pkgName);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The phone-data URI makes the picker return a phone-number row; below API 11 the data is
     * replaced with the contacts URI. MediaSaver.resolveContact branches on the same API level
     * when reading the result.
     */
    public static Intent createContactPickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            intent.setData(ContactsContract.Contacts.CONTENT_URI);
        }
        return intent;
    }

    /**
     * The result comes back to the activity's onActivityResult with request code 30102. Launch
     * exceptions propagate; handleSettingsUri catches them.
     */
    public static final boolean startPermissionSettings(Activity activity) throws Exception {
        activity.startActivityForResult(SettingsLauncher.createPermissionIntent(activity), 30102);
        return true;
    }

    /**
     * MediaStore defines EXTRA_VIDEO_QUALITY as 0 for low and 1 for high quality. With a null
     * videoFile no output URI is set, and the camera app chooses where to store the clip.
     */
    public static Intent createVideoCaptureIntent(int quality, Context context, File videoFile) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, quality);
        if (videoFile != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, DataProvider.getFileUri(context, videoFile));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        return intent;
    }

    /**
     * Three paths by API level. 26 and up use the public EXTRA_APP_PACKAGE key, 21 to 25 pass the
     * "app_package" and "app_uid" extras, and older versions fall back to the app-details page.
     * Any failure returns false.
     */
    public static final boolean openAppNotificationSettings(Context context) {
        try {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            } else {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse("package:" + context.getPackageName()));
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * pickType 2 picks images and videos by MIME type, 1 picks from the video store, and any other
     * value picks images. If no activity resolves, setData replaces the data and also clears any
     * type, so the fallback intent carries only the images URI.
     */
    public static Intent createMediaPickIntent(int pickType) {
        Uri mediaUri;
        String mediaType;
        Intent intent = new Intent(Intent.ACTION_PICK);
        if (pickType == 2) {
            intent.setType(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? "*/*;image/*;video/*"
                    : "image/*,video/*");
        } else {
            mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            mediaType = "vnd.android.cursor.dir/image";
            if (pickType == 1) {
                mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                mediaType = "vnd.android.cursor.dir/video";
            }
            intent.setDataAndType(mediaUri, mediaType);
        }
        if (!canResolveIntent(intent)) {
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        return intent;
    }

    /**
     * True for null, for an intent that has neither extras nor data, and for any intent carrying a
     * "profile" extra.
     */
    public static boolean isBlankIntent(Intent intent) {
        if (intent == null) {
            return true;
        }
        if (intent.getExtras() == null && intent.getData() == null) {
            return true;
        }
        if (intent.hasExtra("profile")) {
            return true;
        }
        return false;
    }

    /**
     * The output URI from DataProvider tells the camera app where to write the photo; the caller
     * launches the intent, usually for a result.
     */
    public static Intent createImageCaptureIntent(Context context, File imageFile) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                DataProvider.getFileUri(context, imageFile));
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        return intent;
    }

    /**
     * ACTION_CALL places the call directly and needs the CALL_PHONE permission, while ACTION_DIAL
     * only opens the dialer with the number filled in.
     */
    public static Intent createCallIntent(String phone, boolean actualCall) {
        Intent intent = new Intent();
        if (actualCall) {
            intent.setAction(Intent.ACTION_CALL);
        } else {
            intent.setAction(Intent.ACTION_DIAL);
        }
        intent.setData(Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent createEmailIntent(String[] attachments, String[] recipients, String body, String subject) {
        Intent intent;
        if (attachments == null || attachments.length <= 0) {
            intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
        } else {
            // Only the first attachment is sent
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            intent.putExtra(android.content.Intent.EXTRA_STREAM, parseUri(attachments[0]));
        }
        if (recipients != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        }
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        return intent;
    }

    /**
     * Throws on any launch failure; handleSettingsUri catches it and shows a toast.
     */
    public static final boolean openAppDetailsSettings(Context context) throws Exception {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
        return true;
    }

    public static String getReferrer(Activity activity) {
        try {
            Intent intent = activity.getIntent();
            String referrer = intent.getStringExtra("android.intent.extra.REFERRER");
            if (referrer != null) {
                return referrer;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                Uri referrerUri = activity.getReferrer();
                if (referrerUri != null) {
                    return referrerUri.getAuthority();
                }
                return referrerUri != null ? referrerUri.toString() : null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Uri referrerUri = (Uri) intent.getParcelableExtra("android.intent.extra.REFERRER");
                if (referrerUri != null) {
                    return referrerUri.toString();
                }
            }
            String callingPackage = activity.getCallingPackage();
            if (callingPackage != null) {
                return callingPackage;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Three checks against the application's PackageManager, in order. The third accepts an intent
     * with an explicit package whenever that package has a launch intent, even if the launch
     * activity would not handle this action.
     */
    public static boolean canResolveIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        PackageManager packageManager = AppContext.getAppContext().getPackageManager();
        ComponentName componentName = intent.resolveActivity(packageManager);
        if (componentName != null) {
            return true;
        }
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
        if (resolveInfo != null) {
            return true;
        }
        String packageName = intent.getPackage();
        if (packageName != null) {
            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
            if (launchIntent == null) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Any parse exception becomes null, which createEmailIntent passes on as the stream extra.
     */
    static Uri parseUri(String uriString) {
        try {
            return Uri.parse(uriString);
        } catch (Exception e) {
            return null;
        }
    }

}
