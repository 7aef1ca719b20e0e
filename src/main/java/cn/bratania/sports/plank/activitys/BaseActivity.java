/*
 * Base for the app's activities. It registers a subclass's UIEvent handler for the activity's
 * lifetime and offers a reusable progress dialog and toasts. It also runs GET requests whose JSON
 * replies all end in one parseJson hook. Subclasses override initHandler to take UIEvent messages
 * and parseJson to handle replies, telling requests apart by the tag they passed to getNetwork.
 */
package cn.bratania.sports.plank.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import cn.bratania.sports.plank.R;
import cn.bratania.sports.plank.common.network.MyAsyncHttpClient;
import cn.bratania.sports.plank.common.network.NetworkCallback;
import cn.bratania.sports.plank.utils.UIEvent;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity implements NetworkCallback {

    /**
     * Made on the first showProgressDialog and reused afterwards, so only its message changes
     * between calls.
     */
    private ProgressDialog mProgressDialog;

    protected void showToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

    protected void showProgressDialog(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable: the spinner stays until dismissProgressDialog is called, so every
            // path that shows it must also dismiss it.
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As in BaseFragment: subclasses receive UIEvent messages by returning a handler field.
        UIEvent.getInstance().register(initHandler());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // initHandler is called a second time here, so it must return the same object it returned
        // in onCreate for the removal to concern the registered handler.
        UIEvent.getInstance().remove(initHandler());
    }

    protected Handler initHandler() {
        // Default for activities without a handler: null is then registered and removed.
        return null;
    }

    /**
     * GETs url and hands the reply and its code to parseJson with tag; a failed request arrives
     * with code -1.
     */
    @Override
    public void getNetwork(final String url, final String tag) {
        MyAsyncHttpClient.createClient(this).get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The reply's own "code" field becomes resultCode, or -1 when that field is
                // absent.
                callParseJson(response.optInt("code", -1), response, tag);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                callParseJson(-1, errorResponse, tag);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A reply that is not JSON gives no object, so parseJson gets null here.
                callParseJson(-1, null, tag);
            }
        });
    }

    private void callParseJson(int code, JSONObject json, String tag) {
        try {
            // typeCode is always 0 and obj null on this path; a JSONException thrown by the
            // override is printed and dropped.
            parseJson(code, json, tag, 0, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void parseJson(int resultCode, JSONObject jsonObject, String resultString, int typeCode, Object obj) throws JSONException {
    }

    /**
     * Gives the shown dialog's title divider the app's divider colour.
     */
    protected void dialogTitleLineColor(Dialog dialog) {
        // The divider is looked up by name among the platform's ids, and the null check covers
        // dialogs whose layout has no such view.
        View divider = dialog.findViewById(getResources().getIdentifier("titleDivider", "id", "android"));
        if (divider != null) {
            divider.setBackgroundColor(getResources().getColor(R.color.divide));
        }
    }
}
