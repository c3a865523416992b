/*
 * Generic callback that passes a chosen value of type T to whoever registered it.
 */
package com.melvalix.mobileapp.ui.interfaces;

/**
 * 回调
 */
public interface OnSelectedListener<T> {
    public void selectedValue(T t);
}
