// Stand-in for the shrunk markdown renderer's configuration and its builder (not served): hands on to com.midezo's MarkdownConfig; link colour/underline, the d/e/f colours, image loader and image size have no com.midezo rule and are taken but not used.
package com.f.a;

import android.content.Context;

import com.midezo.core.MarkdownConfig;

public class a_2 {

    final MarkdownConfig config;

    a_2(MarkdownConfig config) {
        this.config = config;
    }

    /** The builder; T is the builder's own type, so each name form's chain keeps its type. */
    public static class a_3<T extends a_3<T>> {

        private final MarkdownConfig.Builder builder = new MarkdownConfig.Builder();
        private final float[] headings = {1.6f, 1.5f, 1.4f, 1.3f, 1.2f, 1.1f};

        public a_3(Context context) {
        }

        @SuppressWarnings("unchecked")
        private T self() {
            return (T) this;
        }

        /** Theme: the code block style. */
        public T a(com.f.a.i.b_2 theme) {
            builder.codeStyle(theme);
            return self();
        }

        /** Link colour. */
        public T g(int color) {
            return self();
        }

        /** Link underline. */
        public T a(boolean underline) {
            return self();
        }

        /** Quote colour. */
        public T a(int color) {
            builder.quoteColor(color);
            return self();
        }

        /** Relative sizes of headings 1 to 6. */
        public T a(float h1) {
            headings[0] = h1;
            return self();
        }

        public T b(float h2) {
            headings[1] = h2;
            return self();
        }

        public T c(float h3) {
            headings[2] = h3;
            return self();
        }

        public T d(float h4) {
            headings[3] = h4;
            return self();
        }

        public T e(float h5) {
            headings[4] = h5;
            return self();
        }

        public T f(float h6) {
            headings[5] = h6;
            return self();
        }

        /** Horizontal rule colour. */
        public T b(int color) {
            builder.ruleColor(color);
            return self();
        }

        /** Inline code colour. */
        public T c(int color) {
            builder.inlineCodeColor(color);
            return self();
        }

        public T d(int color) {
            return self();
        }

        public T e(int color) {
            return self();
        }

        public T f(int color) {
            return self();
        }

        /** Image loader. */
        public T a(com.f.a.e.a_2 loader) {
            return self();
        }

        /** Default image size. */
        public T a(int width, int height) {
            return self();
        }

        public a_2 a() {
            builder.headingScales(headings[0], headings[1], headings[2], headings[3], headings[4],
                    headings[5]);
            return new a_2(builder.build());
        }
    }
}
