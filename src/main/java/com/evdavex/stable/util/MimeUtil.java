package com.evdavex.stable.util;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MimeUtil {

  private static MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
  private static final Pattern attachmentPattern;
  static final List<String> webExtensions;
  
  static {
    attachmentPattern = Pattern.compile("attachment;\\s*filename\\*?=['\"]?(?:UTF-\\d['\"]*)?([^;\\r\\n\"']*)['\"]?;?",
        Pattern.CASE_INSENSITIVE);
    webExtensions = new ArrayList<>();
    webExtensions.add("js");
    webExtensions.add("css");
    webExtensions.add("html");
  }

  public static String extensionForMimeType(String ext) {
    if (StringUtils.isEmpty(ext)) {
        return "bin";
    }
    String result = mimeTypeMap.getExtensionFromMimeType(ext);
    return result != null ? result : "bin";
  }

  public static String getFileExtension(String path) {
    if (!StringUtils.isEmpty(path)) {
      int chopPos = path.lastIndexOf('#');
      if (chopPos > 0) {
        path = path.substring(0, chopPos);
      }
      chopPos = path.lastIndexOf('?');
      if (chopPos > 0) {
        path = path.substring(0, chopPos);
      }
      chopPos = path.lastIndexOf('/');
      if (chopPos >= 0) {
        path = path.substring(chopPos + 1);
      }
      if (!path.isEmpty()) {
        chopPos = path.lastIndexOf('.');
        if (chopPos >= 0)
          return path.substring(chopPos + 1);
      }
    }
    return "";
  }

  public static String mimeTypeForExtension(String extension) {
    if (extension.equals("3ga")) {
      return "audio/3gpp";
    }
    if (extension.equals("js")) {
      return "text/javascript";
    }
    return mimeTypeMap.getMimeTypeFromExtension(extension);
  }

  public static String mimeTypeForPath(String pathOrExtension) {
    if (StringUtils.isEmpty(pathOrExtension)) {
      return null;
    }
    String ext = getFileExtension(pathOrExtension);
    if (StringUtils.isEmpty(ext)) {
      ext = pathOrExtension;
    }
    ext = ext.toLowerCase(Locale.ROOT);
    return mimeTypeForExtension(ext);
  }

  public static boolean isWebExtension(String extension) {
      if (webExtensions.contains(extension)) {
          return true;
      }
    return false;
  }

  public static String parseDispositionFilename(String disposition) {
    try {
      Matcher dispositionMatcher = attachmentPattern.matcher(disposition);
      if (dispositionMatcher.find()) {
        return dispositionMatcher.group(1);
      }
    } catch (IllegalStateException e) {
      // ignored, falls through to null
    }
    return null;
  }

  public static boolean hasKnownExtension(String url) {
    int end = url.lastIndexOf('.');
    if (end > 0) {
      return !StringUtils.isEmpty(mimeTypeForExtension(url.substring(end + 1)));
    }
    return false;
  }

  public static final String generateFilename(String url, String curContentDisposition, String mimeType) {
    String disposition = null;
    String filename = null;

    if (curContentDisposition != null) {
      disposition = MimeUtil.parseDispositionFilename(curContentDisposition);
      if (disposition != null) {

        int index = disposition.lastIndexOf('/') + 1;
        if (index > 0) {
          filename = disposition.substring(index);
        } else {
          filename = disposition;
        }
      }
    }

    if (filename == null) {
      String decodedUrl = Uri.decode(url);
      if (decodedUrl != null) {
        int queryIndex = decodedUrl.indexOf('?');
        if (queryIndex > 0) {
          decodedUrl = decodedUrl.substring(0, queryIndex);
        }
        if (!decodedUrl.endsWith("/")) {
          int index = decodedUrl.lastIndexOf('/') + 1;
          if (index > 0) {
            filename = decodedUrl.substring(index);
          }
        }
      }
    }

    if (filename == null) {
        filename = "downloadfile";
    }

    String extension = null;

    int dotIndex = filename.indexOf('.');

    if (dotIndex < 0) {

      if (mimeType != null) {
        extension = extensionForMimeType(mimeType);
        if (extension != null) {
          extension = "." + extension;
        }
      }
      if (extension == null) {
        if (mimeType != null && mimeType.toLowerCase(Locale.ROOT).startsWith("text/")) {
          if (mimeType.equalsIgnoreCase("text/html")) {
            extension = ".html";
          } else {
            extension = ".txt";
          }
        } else {
          extension = ".bin";
        }
      }
    } else {

      if (mimeType != null) {
        String typeFromExt = mimeTypeForExtension(filename.substring(filename.lastIndexOf('.') + 1));

        if (typeFromExt != null && !typeFromExt.equalsIgnoreCase(mimeType)) {
          String mimeExtension = extensionForMimeType(mimeType);
          if (mimeExtension != null) {
            if (!"bin".equals(mimeExtension)) {
              extension = "." + mimeExtension;
            }
          }
        }

      }

      if (extension == null) {
        extension = filename.substring(dotIndex);
      }
      filename = filename.substring(0, dotIndex);
    }

    return filename + extension;
  }

}
