package com.melvolin.smarrt.util.album;

import android.os.Environment;

import java.io.File;

/**
 * API 8 and above: the album under the shared pictures directory.
 */
public class ExternalAlbumDirProvider implements AlbumDirProvider {

    @Override
    public File getDirectory(String albumName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
    }
}
