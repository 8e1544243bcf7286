/*
 * Holder built with no item view that always reports itself actionable.
 */
package com.melvolin.smarrt.ui.adapter2;

public class EmptyHolder extends BaseHolder {

    protected EmptyHolder() {
        super(null);
    }

    /**
     * to have click
     */
    @Override
    public boolean isActionable() {
        return true;
    }

}
