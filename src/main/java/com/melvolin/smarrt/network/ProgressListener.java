package com.melvolin.smarrt.network;

/**
 * Progress is reported as block count, current block, and current length together.
 */
public interface ProgressListener extends BaseListener {

    void onProgress(int totalBlockCount, int currentBlock, int currentLength);

}
