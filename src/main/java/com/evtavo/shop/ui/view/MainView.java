/*
 * Lists what the presenter may ask of its screen: toasts, a loading dialog, the error view and the
 * WebView.
 */
package com.evtavo.shop.ui.view;

import com.tencent.smtt.sdk.WebView;

public interface MainView {
    void showToast(String text);

    void showLoadingDialog(String text);

    void dismissLoadingDialog();

    void showError();

    void hideStatueView();

    WebView webView();
}
