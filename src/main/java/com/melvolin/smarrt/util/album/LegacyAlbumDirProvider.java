package com.melvolin.smarrt.util.album;

import android.os.Environment;

import java.io.File;

/**
 * Below API 8: the album under DCIM on the external storage.
 */
public class LegacyAlbumDirProvider implements AlbumDirProvider {

    @Override
    public File getDirectory(String albumName) {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/" + albumName);
    }
}
