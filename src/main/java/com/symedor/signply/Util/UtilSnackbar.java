/*
 * Shows long-duration snackbars, either with a given text or with a message chosen from an
 * exception, after setting their view's layout width to MATCH_PARENT.
 */
package com.symedor.signply.Util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.symedor.signply.Exception.ExceptionSignply;
import com.symedor.signply.R;
import com.google.android.material.snackbar.Snackbar;

public class UtilSnackbar {
    public static void show(View view, String msg) {
        // If either the view or the message is null, nothing is shown.
        if(view != null && msg != null) {
            Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG);
            View load_view = snackbar.getView();
            ViewGroup.LayoutParams parameters  = load_view.getLayoutParams();
            parameters.width = ViewGroup.LayoutParams.MATCH_PARENT;
            snackbar.show();
        }
    }

    /**
     * An ExceptionSignply supplies its own text through getMsg. Any other exception shows the
     * generic snackbar_error string, never its getMessage. context is used only in that generic
     * case.
     */
    public static void showException(Context context, View view, Exception exception) {
        if(view != null && exception != null) {
            String message;
            if(exception instanceof ExceptionSignply){
                message = ((ExceptionSignply)exception).getMsg();
            }
            else message = context.getString(R.string.snackbar_error);
            Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
            View load_view = snackbar.getView();
            ViewGroup.LayoutParams parameters  = load_view.getLayoutParams();
            parameters.width = ViewGroup.LayoutParams.MATCH_PARENT;
            snackbar.show();
        }
    }
}
