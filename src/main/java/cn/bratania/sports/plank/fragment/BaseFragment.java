/*
 * Base class for the app's fragments. It provides a toast helper and one lazily created spinner
 * progress dialog that is reused by every show call. It also registers a Handler with the UIEvent
 * singleton in onCreate and removes it in onDestroy; the handler comes from the overridable
 * initHandler hook, which returns null unless a subclass returns its own handler.
 */
package cn.bratania.sports.plank.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.bratania.sports.plank.utils.UIEvent;

public abstract class BaseFragment extends Fragment {

    private ProgressDialog mProgressDialog;

    protected void showToast(String toast) {
        Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog is built on the first call only, but cancelable and message are applied again on
     * every call, so each show reflects its latest arguments.
     */
    protected void showProgressDialog(String msg, boolean cancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setIndeterminate(false);
        }
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    protected void showProgressDialog(String msg) {
        showProgressDialog(msg, false);
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIEvent.getInstance().register(initHandler());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // initHandler is called again here, so the handler removed matches the one registered only
        // if the hook returns the same object each time, as a field does.
        UIEvent.getInstance().remove(initHandler());
    }

    protected Handler initHandler() {
        return null;
    }
}
