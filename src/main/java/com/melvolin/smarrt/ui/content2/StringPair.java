package com.melvolin.smarrt.ui.content2;

import java.io.Serializable;

/**
 * Two strings kept together, such as a file extension and its mime type. Serializable because
 * UploadMenu, which holds a list of them, travels in intents.
 */
public class StringPair implements Serializable {

    private String first;
    private String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
