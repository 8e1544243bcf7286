// Shrunk name of material-dialogs' MaterialDialog (served core 0.9.6.0): extends the real dialog;
// a_2 = its Builder (a title, b content, c positiveText, d negativeText, a onPositive, b onNegative, c() show),
// j = SingleButtonCallback with a(dialog, which) = onClick.
package com.afollestad.materialdialogs;

public class f_2 extends MaterialDialog {

    protected f_2(a_2 builder) {
        super(builder);
    }

    public interface j {
        void a(f_2 dialog, b_2 which);
    }

    public static class a_2 extends MaterialDialog.Builder {

        public a_2(android.content.Context context) {
            super(context);
        }

        public a_2 a(String title) {
            title(title);
            return this;
        }

        public a_2 b(String content) {
            content(content);
            return this;
        }

        public a_2 c(String text) {
            positiveText(text);
            return this;
        }

        public a_2 d(String text) {
            negativeText(text);
            return this;
        }

        public a_2 a(final j callback) {
            onPositive(new SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // Unlike the library's DialogAction, an enum with single constant instances,
                    // each click here wraps the action in a new b_2, so b_2 values for the same
                    // button are never ==.
                    callback.a((f_2) dialog, b_2.of(which));
                }
            });
            return this;
        }

        public a_2 b(final j callback) {
            onNegative(new SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    callback.a((f_2) dialog, b_2.of(which));
                }
            });
            return this;
        }

        @Override
        public MaterialDialog build() {
            return new f_2(this);
        }

        public f_2 c() {
            return (f_2) show();
        }
    }
}
