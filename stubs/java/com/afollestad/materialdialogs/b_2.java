// Shrunk name of material-dialogs' DialogAction (served core 0.9.6.0): carries the real action.
package com.afollestad.materialdialogs;

public final class b_2 {
    public final DialogAction action;

    private b_2(DialogAction action) {
        this.action = action;
    }

    static b_2 of(DialogAction action) {
        return new b_2(action);
    }
}
