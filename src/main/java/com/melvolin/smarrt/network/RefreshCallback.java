/*
 * Callback contract with one no-argument refresh() method, typed under BaseCallback.
 */
package com.melvolin.smarrt.network;

public interface RefreshCallback extends BaseCallback {

    void refresh();

}
