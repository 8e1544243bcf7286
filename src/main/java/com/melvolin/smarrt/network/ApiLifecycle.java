/*
 * Callback contract for one-time setup through initialize(); ApiManager implements it by logging.
 */
package com.melvolin.smarrt.network;

public interface ApiLifecycle extends BaseCallback {

    void initialize();

}
