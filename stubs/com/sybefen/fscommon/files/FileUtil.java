// Stand-in for the host's local file lister (com.sybefen.fscommon.files): videos (type 10) or audio
// (type 11) that MediaStore knows, plus such files in the given folder; plug-in's callers only.
package com.sybefen.fscommon.files;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.mibetra.fs.pluginapi.file.beans.FileInfo;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class FileUtil {
    public static final int TYPE_MEDIA = 10;
    public static final int TYPE_AUDIO = 11;

    /** Files of the type, newest first; null for an unknown type. */
    public static ArrayList<FileInfo> getFileDatas(Context context, int type, String dirPath) {
        Uri uri;
        String mimePrefix;
        if (type == TYPE_MEDIA) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            mimePrefix = "video/";
        } else if (type == TYPE_AUDIO) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            mimePrefix = "audio/";
        } else {
            return null;
        }
        ArrayList<FileInfo> files = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED};
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, projection, null, null,
                    MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                if (path == null || !seen.add(path)) {
                    continue;
                }
                FileInfo fi = new FileInfo();
                fi.Path = path;
                fi.localName = c.getString(1) != null ? c.getString(1) : new File(path).getName();
                fi.Size = c.getLong(2);
                fi.lastModified = c.getLong(3) * 1000L;
                files.add(fi);
            }
        } catch (RuntimeException e) {
            // no media provider or no permission: only the folder below is listed
        } finally {
            if (c != null) {
                c.close();
            }
        }
        File[] local = dirPath != null ? new File(dirPath).listFiles() : null;
        if (local != null) {
            for (File f : local) {
                if (f.isFile() && seen.add(f.getPath()) && isType(f.getName(), mimePrefix)) {
                    FileInfo fi = new FileInfo();
                    fi.Path = f.getPath();
                    fi.localName = f.getName();
                    fi.Size = f.length();
                    fi.lastModified = f.lastModified();
                    files.add(fi);
                }
            }
        }
        Collections.sort(files, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo a, FileInfo b) {
                return Long.compare(b.lastModified, a.lastModified);
            }
        });
        return files;
    }

    private static boolean isType(String name, String mimePrefix) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
        if (mime == null) {
            mime = URLConnection.guessContentTypeFromName(name);
        }
        return mime != null && mime.startsWith(mimePrefix);
    }
}
