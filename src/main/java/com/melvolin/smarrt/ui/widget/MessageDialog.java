package com.melvolin.smarrt.ui.widget;

/**
 * The content of an alert: its title and message, for Application.showDialog to show in a
 * Dialog2. The type is 1 at every call.
 */
public class MessageDialog {

    public int type;
    public String title;
    public String message;

    public MessageDialog(int type, String title, String message) {
        this.type = type;
        this.title = title;
        this.message = message;
    }
}
