package com.melvolin.smarrt.network;

/**
 * onIncomingCall takes no argument, so the implementer decides what to pause.
 */
public interface ActionListener extends BaseListener {
    void onIncomingCall();
}
