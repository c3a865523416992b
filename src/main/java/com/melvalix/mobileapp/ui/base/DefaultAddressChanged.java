/*
 * Event value that carries one flag, fixed at construction, saying whether the default address
 * changed.
 */
package com.melvalix.mobileapp.ui.base;

/**
 * 默认地址更改的事件
 * 
 */
public class DefaultAddressChanged {

    private boolean isChange = false;

    public DefaultAddressChanged(boolean isChange) {
        this.isChange = isChange;
    }

    public boolean isChange() {
        return isChange;
    }

}
