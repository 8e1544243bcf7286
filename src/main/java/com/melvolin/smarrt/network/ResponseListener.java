/*
 * Listener that receives an Availability object from service2 through onResponse().
 */
package com.melvolin.smarrt.network;

import com.melvolin.smarrt.service2.Availability;

public interface ResponseListener extends BaseListener {

    void onResponse(Availability response);

}
