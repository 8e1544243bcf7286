// Shrunk name of Volley's toolbox.Volley (served volley 1.2.1): builds the real queue over HurlStack
// (Volley.newRequestQueue also links the legacy Apache client, which SDK 35 lacks).
package com.a.a.a;

import android.content.Context;

import com.a.a.m;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class l {
    public static m a(Context context) {
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        queue.start();
        return new m(queue);
    }
}
