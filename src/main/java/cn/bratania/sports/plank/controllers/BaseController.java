/*
 * Holds the context and root view for subclasses, both fixed in the constructor.
 */
package cn.bratania.sports.plank.controllers;

import android.content.Context;
import android.view.View;

public class BaseController {

    protected Context mContext;
    protected View mView;

    public BaseController(Context context, View view) {
        mContext = context;
        mView = view;
    }
}
