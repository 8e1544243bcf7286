package com.melvolin.smarrt.network;

/**
 * addToStack takes no argument, so the implementer supplies whatever is stacked.
 */
public interface ActionListener extends BaseListener {
    void addToStack();
}
