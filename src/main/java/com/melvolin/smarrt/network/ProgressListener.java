package com.melvolin.smarrt.network;

/**
 * Progress is reported as transfer id, percent, and status together.
 */
public interface ProgressListener extends BaseListener {

    void onProgress(int transferId, int percent, int status);

}
