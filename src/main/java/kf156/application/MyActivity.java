/*
 * Base activity that owns two ProgressDialogs, each created on its first show and reused for the
 * activity's life. The loading and progress dialogs are independent and may show at the same time.
 * Each hide dismisses only its own dialog and does nothing when that dialog is absent or already
 * hidden. Show calls are ignored while the activity is finishing.
 */
package kf156.application;

import android.app.Activity;
import android.app.ProgressDialog;

import com.xd.sdk.R;

/**
 * Base of the app's screens. Two waiting dialogs: "loading" (content being fetched; the user may
 * back out of it) and "progress" (an operation that must finish; it cannot be cancelled).
 */
public class MyActivity extends Activity {

    private ProgressDialog loadingDialog;
    private ProgressDialog progressDialog;

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getText(R.string.sdk_loading));
            // Cancelable, so the back key dismisses the dialog without hideLoading being called.
            loadingDialog.setCancelable(true);
        }
        // The dialog object is still created while finishing; only showing it is skipped.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    public void showLoadingDialog() {
        showLoading();
    }

    /** The dialog that showLoading shows, or null before the first showLoading. */
    public ProgressDialog getLoadingDialog() {
        return loadingDialog;
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showProgress() {
        showProgressDialog();
    }

    public void hideProgress() {
        dismissProgressDialog();
    }

    public void showProgressDialog() {
        showProgressDialog(null);
    }

    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // Not cancelable: only dismissProgressDialog closes it.
            progressDialog.setCancelable(false);
        }
        // The message is set on every call, so a null message clears any text left from an earlier
        // call.
        progressDialog.setMessage(message);
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
