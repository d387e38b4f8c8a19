/*
 * Two-button confirm dialog created through a builder: the builder carries title, message and
 * listener, and onDialogCreated copies them into the confirm layout when the dialog is built.
 * Either button closes the dialog first and then reports cancel or confirm to the listener, if one
 * was set.
 */
package com.image.downloader.common.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import chk.goo.lib.view.dialog.AbstractDialog;
import chk.goo.lib.view.dialog.BuilderDialog;
import chk.goo.lib.view.dialog.DialogBuilder;

import com.image.downloader.R;

public class ConfirmDialog extends BuilderDialog<ConfirmDialog.Builder> implements View.OnClickListener {
    
    private OnConfirmListener listener;
    
    public ConfirmDialog(Builder builder) {
        super(builder);
    }
    
    @Override
    public void onDialogCreated(final Dialog dialog, Bundle savedInstanceState) {
        super.onDialogCreated(dialog, savedInstanceState);
        dialog.setContentView(R.layout.common_layout_confirm_dialog);
        
        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        // The title row is hidden unless a resource id above zero or a non-empty string is
        // present; the resource id takes precedence when both are set.
        if (builder.titleRes > 0 || !TextUtils.isEmpty(builder.title)) {
            if (builder.titleRes > 0) {
                tvTitle.setText(builder.titleRes);
            } else {
                tvTitle.setText(builder.title);
            }
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        
        TextView tvConfirmMsg = dialog.findViewById(R.id.tv_content);
        // The message view is always shown; without a positive resource id it gets the message
        // string as it is.
        if (builder.messageRes > 0) {
            tvConfirmMsg.setText(builder.messageRes);
        } else {
            tvConfirmMsg.setText(builder.message);
        }
        
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(this);
        // The listener is copied from the builder only here, so onClick sees it only after the
        // dialog has been created.
        listener = builder.listener;
    }
    
    @Override
    public void onClick(View v) {
        // Dismissing comes before the callback, so the dialog closes on either button even when no
        // listener is set.
        dismiss();
        if (listener == null) return;
        final int id = v.getId();
        if (id == R.id.btn_cancel) {
            listener.onCancel();
        }else if (id == R.id.btn_ok) {
            listener.onConfirm();
        }
    }
    
    public static class Builder extends DialogBuilder<Builder> {
        private int titleRes;
        private String title;
        private int messageRes;
        private String message;
        private OnConfirmListener listener;
        
        public Builder setTitleRes(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }
        
        public Builder setMessageRes(int messageRes) {
            this.messageRes = messageRes;
            return this;
        }
        
        public Builder setListener(OnConfirmListener listener) {
            this.listener = listener;
            return this;
        }
        
        @Override
        public Class<? extends AbstractDialog> getDialogClass() {
            return ConfirmDialog.class;
        }
    }
    
    public interface OnConfirmListener {
        void onConfirm();
        
        void onCancel();
    }
}
