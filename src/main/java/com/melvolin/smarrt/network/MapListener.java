/*
 * Listener that receives one result as a raw, untyped Map through onResult().
 */
package com.melvolin.smarrt.network;

import java.util.Map;

public interface MapListener extends BaseListener {

    void onResult(Map result);

}
