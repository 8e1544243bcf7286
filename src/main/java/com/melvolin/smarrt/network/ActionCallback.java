/*
 * Callback contract with a single no-argument run() action, typed under BaseCallback.
 */
package com.melvolin.smarrt.network;

public interface ActionCallback extends BaseCallback {
    void run();
}
