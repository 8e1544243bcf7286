// Shrunk name of isoparser's com.googlecode.mp4parser.util.Path (served isoparser 1.1.22).
package com.c.a.c;

import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.util.Path;

import java.util.List;

public class h {
    public static <T extends Box> List<T> b(Container container, String path) {
        return Path.getPaths(container, path);
    }

    public static <T extends Box> T a(Container container, String path) {
        return Path.getPath(container, path);
    }
}
