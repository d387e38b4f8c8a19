/*
 * Progress dialog that shows an optional message and an optional close button, both configured by
 * its Builder. Back presses and outside touches cannot cancel it; the close button, when the
 * builder enabled it, is the on-screen way to cancel, which runs the cancel listener registered at
 * construction.
 */
package com.image.downloader.common.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import chk.goo.lib.view.dialog.BaseDialog;

import com.image.downloader.R;

public class LoadingDialog extends BaseDialog implements View.OnClickListener {
    
    private final TextView messageView;
    private final View closeButton;
    
    public LoadingDialog(Context context, Builder params) {
        super(context);
        setContentView(R.layout.common_layout_loading_dialog);
        // Non-cancelable plus no outside-touch cancel means the user can leave only through the
        // close button or when the caller dismisses the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(params.cancelListener);
    
        messageView = findViewById(R.id.tv_msg);
        closeButton = findViewById(R.id.btn_close);
    
        // The message view collapses when there is neither a resource id above zero nor a
        // non-empty string; a resource id wins over the string.
        if (!TextUtils.isEmpty(params.message) || params.messageRes > 0) {
            messageView.setVisibility(View.VISIBLE);
            if (params.messageRes > 0) {
                messageView.setText(params.messageRes);
            } else {
                messageView.setText(params.message);
            }
        } else {
            messageView.setVisibility(View.GONE);
        }
    
        // closeable defaults to false, so the close button stays hidden and unwired unless
        // setCloseable(true) was called.
        if (params.closeable) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(this);
        }else {
            closeButton.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View v) {
        cancel();
    }
    
    public static class Builder {
        private int messageRes;
        private String message;
        private DialogInterface.OnCancelListener cancelListener;
        private boolean closeable;
        
        public Builder setCloseable(boolean closeable) {
            this.closeable = closeable;
            return this;
        }
        
        public Builder setMessageRes(int messageRes) {
            this.messageRes = messageRes;
            return this;
        }
        
        public LoadingDialog build(Context context) {
            return new LoadingDialog(context, this);
        }
    }
}
