/*
 * Listener contract with a single onDismiss() notification, typed under BaseListener.
 */
package com.melvolin.smarrt.network;

public interface DismissListener extends BaseListener {
    void onDismiss();
}
