/*
 * Shows the shop in a Tencent SDK WebView and hands all behaviour to MainPresenter, acting only as
 * the MainView that the presenter drives. onCreate binds the views, builds the presenter with this
 * activity in all three of its roles, asks for permissions and only then calls initView. Activity
 * results, restarts and destruction are forwarded to the presenter, so the presenter sees every
 * lifecycle step the page depends on.
 */
package com.evtavo.shop.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.evtavo.shop.R;
import com.evtavo.shop.ui.presenter.MainPresenter;
import com.evtavo.shop.ui.view.MainView;
import com.tencent.smtt.sdk.WebView;

public class MainActivity extends FragmentActivity implements MainView {
    private MainPresenter presenter;
    private WebView webView;
    private View errorView;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The views are bound before the presenter exists, because webView(), showError and
        // hideStatueView read these fields.
        webView = findViewById(R.id.web_view);
        errorView = findViewById(R.id.error_view);
        presenter = new MainPresenter(this, this, this);
        presenter.requestPermissions();
        presenter.initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        presenter.onRestart();
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before super.onDestroy, while the activity and its views
        // still exist.
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoadingDialog(String text) {
        // One dialog is created lazily and then reused, so later calls only change its message and
        // show it again.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setMessage(text);
        loadingDialog.show();
    }

    @Override
    public void dismissLoadingDialog() {
        // Does nothing if no dialog has been shown yet.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showError() {
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideStatueView() {
        // Hides the error view again once a page has loaded without error.
        errorView.setVisibility(View.GONE);
    }

    @Override
    public WebView webView() {
        // Returns the SDK WebView. The tests call getView on it to reach the system WebView that
        // Robolectric shadows.
        return webView;
    }
}
