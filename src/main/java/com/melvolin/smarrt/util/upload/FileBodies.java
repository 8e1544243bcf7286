package com.melvolin.smarrt.util.upload;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a file whole, as the body of a multipart file part.
 */
public class FileBodies {

    /**
     * A file that cannot be read throws an unchecked exception, which Volley reports to the
     * request's error listener.
     */
    public static byte[] readFile(String path) {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(data);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return data;
    }
}
