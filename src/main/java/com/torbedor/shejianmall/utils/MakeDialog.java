/*
 * Builds a loading dialog with the app's loading style and layout but does not show it; the caller
 * shows and dismisses it, and Back can cancel it.
 */
package com.torbedor.shejianmall.utils;

import android.app.Dialog;
import android.content.Context;

import com.torbedor.shejianmall.R;

public class MakeDialog {
    public static Dialog createLoadingDialog(Context context) {
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setContentView(R.layout.layout_loading_dialog);
        loadingDialog.setCancelable(true);// 设置点击返回可以关闭progressDialog
        return loadingDialog;
    }
}
