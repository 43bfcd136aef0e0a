/*
 * Reads and writes media-store and contacts data through a ContentResolver. resolveContact turns a
 * picked contact URI into a name and phone number, getDataPath looks up the file path stored for a
 * media URI, and saveToGallery copies a file into the shared image or video collection.
 * saveToGallery first inserts a row built by buildImageValues or buildVideoValues, streams the
 * file into it, then sets IS_PENDING to 0; if the copy fails it deletes the row so no empty entry
 * is left. The contact and path lookups use the global AppContext rather than a Context argument.
 */
package com.evdavex.stable.device;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.evdavex.stable.context.AppContext;
import com.evdavex.stable.util.IoUtils;
import com.evdavex.stable.util.MimeUtil;
import com.evdavex.stable.util.StringUtils;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public final class MediaSaver {

    /**
     * complete is true when both name and phone are non-empty, and also when resolveContact got a
     * null URI, in which case both fields are empty.
     */
    public static class ContactInfo {
        public String name;
        public String phone;
        public boolean complete;
    }

    /**
     * Never returns null; failed lookups leave empty strings and complete set to false.
     */
    public static ContactInfo resolveContact(Uri uri) {
        String name = "";
        String phone = "";
        Cursor cursor;
        ContentResolver resolver;
        boolean isComplete = true;
        Context context = AppContext.getAppContext();
        if (uri != null) {
            if (uri != null) {
                resolver = context.getContentResolver();
                // Below API 11 the whole row is read with no projection. Otherwise the last path
                // segment is taken as the row id, e.g. ".../phones/42" selects _ID "42", and only
                // _ID, name and number are requested.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    cursor = resolver.query(uri, null, null, null, null);
                } else {
                    String contactId = uri.getLastPathSegment();
                    String[] projection = new String[] {ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
                    String where = ContactsContract.Contacts._ID + "=?";
                    String[] selection = new String[] {contactId};
                    cursor = resolver.query(uri, projection, where, selection, null);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    int idIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
                    int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    // A column is used only when its index is positive; otherwise the name stays
                    // empty, and the phone is looked up by contact id instead.
                    name = nameIndex > 0 ? cursor.getString(nameIndex) : "";
                    if (phoneIndex > 0) {
                        phone = cursor.getString(phoneIndex);
                    } else {
                        // No number column in the picked row, look it up by contact id
                        String contactId = cursor.getString(idIndex);
                        // The first Phone row returned for this contact_id supplies the number, so
                        // a contact with several numbers yields whichever one the provider lists
                        // first.
                        String where = "contact_id=" + contactId;
                        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, where, null, null);
                        if (phoneCursor != null && phoneCursor.moveToFirst()) {
                            phone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }
                        if (phoneCursor != null) {
                            phoneCursor.close();
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Computed only when a URI was given; with a null URI the initial true is kept.
            isComplete = !StringUtils.isEmpty(name) && !StringUtils.isEmpty(phone);
        }
        ContactInfo contactInfo = new ContactInfo();
        contactInfo.name = name;
        contactInfo.phone = phone;
        contactInfo.complete = isComplete;
        return contactInfo;
    }

    /**
     * Reads the _data column of the newest row by DATE_ADDED. It returns null when the query
     * returns no cursor, when the column is missing, or when the result is empty, because
     * getString then throws and the catch swallows it.
     */
    public static String getDataPath(Uri uri) {
        Context context = AppContext.getAppContext();
        String[] projection = new String[] {MediaStore.MediaColumns.DATA};
        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, sortOrder);
        String path = null;
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
                cursor.close();
            } catch (Exception e) {

            }
        }
        return path;
    }

    public static boolean saveToGallery(Context context, String path, String mimeType) {
        Uri fileUri;
        // Only a MIME type containing "video" selects the video collection; null or any other type
        // goes to images.
        boolean isVideoFile = mimeType != null && mimeType.contains("video");
        String storageState = StoragePaths.getStorageState();
        // Mounted external storage selects the EXTERNAL_CONTENT_URI collection; any other state
        // falls back to INTERNAL_CONTENT_URI.
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            fileUri = isVideoFile ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            fileUri = isVideoFile ? MediaStore.Video.Media.INTERNAL_CONTENT_URI : MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        }
        ContentValues values = isVideoFile ? buildVideoValues(context, path, mimeType) : buildImageValues(context, path, mimeType);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(fileUri, values);
        // A null insert result means the provider created no row, so the source file is never
        // opened.
        if (uri == null) {
            return false;
        }
        OutputStream os = null;
        InputStream is = null;
        try {
            os = resolver.openOutputStream(uri);
            is = IoUtils.openStream(path);
            IoUtils.copy(is, os);
            // Clearing the values makes the update change only IS_PENDING instead of writing the
            // names and dates again.
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
            return true;
        } catch (Exception e) {
            // Remove the half-written entry
            resolver.delete(uri, null, null);
            e.printStackTrace();
            return false;
        } finally {
            // Runs on both success and failure, closing each stream that was opened.
            IoUtils.closeQuietly(os);
            IoUtils.closeQuietly((Closeable) is);
        }
    }

    private static ContentValues buildVideoValues(Context context, String path, String mimeType) {
        String finalMimeType = mimeType == null || !mimeType.contains("video") ? "video/*" : mimeType;
        long nowMillis = System.currentTimeMillis();
        String videoName = MimeUtil.generateFilename(path, null, finalMimeType);
        // The clip is placed in a Camera folder under StoragePaths.dcimDirectory.
        String relativePath = StoragePaths.dcimDirectory + File.separator + "Camera";
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        values.put(MediaStore.MediaColumns.TITLE, videoName);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, videoName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, finalMimeType);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, nowMillis);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, nowMillis);
        values.put(MediaStore.MediaColumns.DATE_ADDED, nowMillis);
        return values;
    }

    private static ContentValues buildImageValues(Context context, String path, String mimeType) {
        // Any type without "image", e.g. null or "application/octet-stream", becomes "image/jpeg";
        // "image/png" is kept.
        String finalMimeType = mimeType == null || !mimeType.contains("image") ? "image/jpeg" : mimeType;
        long nowMillis = System.currentTimeMillis();
        String photoName = MimeUtil.generateFilename(path, null, finalMimeType);
        String relativePath = StoragePaths.dcimDirectory + File.separator + "Camera";
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, photoName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, finalMimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        // IS_PENDING 1 hides the new row from other apps until saveToGallery sets it to 0 after
        // the copy.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, nowMillis);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, nowMillis);
        values.put(MediaStore.MediaColumns.DATE_ADDED, nowMillis);
        return values;
    }

}
