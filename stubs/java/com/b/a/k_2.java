// Shrunk form of Glide's RequestManager (served glide 3.7.0): delegates to the real one; a(...) = load.
package com.b.a;

import com.bumptech.glide.RequestManager;

import java.io.File;

public class k_2 {
    private final RequestManager manager;

    k_2(RequestManager manager) {
        this.manager = manager;
    }

    public e_2 a(String url) {
        return new e_2(manager.load(url));
    }

    public e_2 a(File file) {
        return new e_2(manager.load(file));
    }
}
