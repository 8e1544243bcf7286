package com.melvolin.smarrt.util.album;

import java.io.File;

/**
 * Where the camera stores a new photo: the album directory of the given name.
 */
public interface AlbumDirProvider {
    File getDirectory(String albumName);
}
