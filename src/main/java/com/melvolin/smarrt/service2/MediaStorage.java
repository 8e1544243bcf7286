/*
 * Resolves file-system paths for app media. A map of directory ids, filled in the background by
 * initialize, holds the cache directory under id 4, and that entry is the fallback for any unknown
 * id. getPathFromUri turns document, content and file URIs into paths, querying the _data column
 * through getDataColumn when a content provider holds the path. The class also names new video
 * files, in the public Movies directory or in the cache directory when read permission is missing,
 * and asks the media scanner to index files by broadcast.
 */
package com.melvolin.smarrt.service2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.network.ApiLifecycle;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class MediaStorage implements ApiLifecycle {
    private static final String logTag = MediaStorage.class.getSimpleName();

    /**
     * Null until initialize's background task calls setDirectories, so getDirectory depends on
     * that task having finished.
     */
    private HashMap<Integer, File> directories = null;
    private static volatile MediaStorage instance;

    private MediaStorage(Context context) {
    }

    public static MediaStorage getInstance() {
        return instance;
    }

    /**
     * Looks up itemId and, if it has no entry, falls back to id 4, the cache directory that
     * initialize stores; getDirectory(7) thus returns the same folder as getDirectory(4). A
     * missing directory is created, creation errors are ignored, and the File is returned whether
     * or not it exists.
     */
    public File getDirectory(int itemId) {
        File file = directories.get(itemId);

        if (file == null && itemId != 4) {
            file = directories.get(4);
        }
        try {
            if (file != null && !file.isDirectory()) {
                file.mkdirs();
            }
        } catch (Exception e) {
        }
        return file;
    }

    public String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column);

                String result = cursor.getString(index);

                if (!result.startsWith("content://") && (result.startsWith("/") || result.startsWith("file://"))) {
                    // Eliminating false content://media/external/images/media URIs.
                    return result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE for uri. A null uri does nothing, and errors while
     * sending are printed rather than thrown.
     */
    public void scanMediaFile(Uri uri) {
        if (uri == null) {
            return;
        }

        try {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(uri);

            Application.getInstance().sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scanFilePath(String path) {
        if (path == null) {
            return;
        }

        File file = new File(path);

        scanMediaFile(Uri.fromFile(file));
    }

    public void setDirectories(HashMap<Integer, File> directories) {
        this.directories = directories;
    }

    /**
     * NewApi is suppressed because the DocumentsContract calls run only behind the KitKat check.
     */
    @SuppressLint("NewApi")
    public String getPathFromUri(Uri uri) {
        String path = null;
        try {
            final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

            // The order of these branches matters. A document URI takes this branch even when its
            // scheme is content, so the generic content branch below handles only non-document
            // URIs.
            if (isKitKat && DocumentsContract.isDocumentUri(Application.getInstance().getApplicationContext(), uri)) {
                if (isExternalStorageUri(uri)) {
                    final String docId = DocumentsContract.getDocumentId(uri);
                    // A document id such as "primary:DCIM/a.jpg" splits into type "primary" and
                    // the relative path "DCIM/a.jpg", which is appended to the external storage
                    // root. Any other volume type falls out of the branch and returns the null
                    // path.
                    final String[] split = docId.split(":");
                    final String type = split[0];

                    if ("primary".equalsIgnoreCase(type)) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }

                } else if (isDownloadsDocument(uri)) {
                    final String id = DocumentsContract.getDocumentId(uri);
                    // The document id is parsed as a long. A non-numeric id throws, and the outer
                    // catch prints it before null is returned.
                    final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                    path = getDataColumn(Application.getInstance().getApplicationContext(), contentUri, null, null);
                } else if (isMediaDocument(uri)) {
                    final String docId = DocumentsContract.getDocumentId(uri);
                    final String[] split = docId.split(":");
                    // An id like "image:42" selects the image table and looks up row 42 by _id. A
                    // type other than image, video or audio leaves contentUri null, and that null
                    // is passed on to getDataColumn as is.
                    final String type = split[0];

                    Uri contentUri = null;

                    switch (type) {
                        case "image":
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case "video":
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case "audio":
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            break;
                    }

                    final String selection = "_id=?";
                    final String[] selectionArgs = new String[] { split[1] };

                    path = getDataColumn(Application.getInstance().getApplicationContext(), contentUri, selection, selectionArgs);
                }
            }
            else if ("content".equalsIgnoreCase(uri.getScheme())) {
                return getDataColumn(Application.getInstance().getApplicationContext(), uri, null, null);
            }
            else if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Null for unmatched schemes and for document URIs that resolved to nothing.
        return path;
    }

    @Override
    public void initialize() {
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                HashMap<Integer, File> directories = new HashMap<>();
                File videos = AppUtils.getCacheDirectory();

                if (!videos.isDirectory()) {
                    try {
                        videos.mkdirs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Add a .nomedia file so media scanners skip this directory
                try {
                    // createNewFile returns false without error when the marker already exists, so
                    // repeated start-ups leave a single marker.
                    new File(videos, ".nomedia").createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Id 4 is the key getDirectory falls back to, so every unknown id resolves to this
                // cache directory.
                directories.put(4, videos);

                // The map is published only after it is complete, so readers never see it without
                // id 4.
                MediaStorage.this.setDirectories(directories);
            }
        });
    }

    private File getVideoDirectory() {
        // On Marshmallow and later, if read permission has not been granted, the method falls back
        // to the app cache directory instead of the public Movies folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Application.getInstance().getApplicationContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return MediaStorage.getInstance().getDirectory(4);
            }
        }

        String state = Environment.getExternalStorageState();
        File mediaStorageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "ExampleMedia");

            // mkdirs returns false when the folder already exists, so the exists check stops an
            // existing folder from counting as a failure. Null is returned only when the folder
            // still does not exist.
            if (!mediaStorageDir.mkdirs() && !mediaStorageDir.exists()) {
                Logger.debug(logTag, "failed to create directory");

                return null;
            }
        }
        else {
            Logger.debug(logTag, "external storage is not mounted READ/WRITE");

            return null;
        }

        return mediaStorageDir;
    }

    /**
     * Names the file VID_ followed by a yyyyMMdd_HHmmss timestamp and .mp4, formatted in Locale.US
     * so the digits are ASCII. Two calls within the same second give the same name, and the file
     * itself is not created. If the directory is null, the File(null, name) constructor yields a
     * bare relative name.
     */
    public File getNewVideoFile() {
        try {
            File directory = getVideoDirectory();

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());

            return new File(directory, "VID_" + timeStamp + ".mp4");
        }
        catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * This check and the two after it compare only the URI authority with a platform provider's
     * authority string.
     */
    public boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    static {
        // Created at class load and registered with the Application object through addObject.
        instance = new MediaStorage(Application.getInstance().getApplicationContext());

        Application.getInstance().addObject(instance);
    }
}
