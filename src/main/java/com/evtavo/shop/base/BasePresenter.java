/*
 * Holds one view for a presenter. getBaseView returns null until attachView has been called.
 */
package com.evtavo.shop.base;

public class BasePresenter<V> {
    private V baseView;

    public void attachView(V baseView) {
        this.baseView = baseView;
    }

    public V getBaseView() {
        return baseView;
    }
}
