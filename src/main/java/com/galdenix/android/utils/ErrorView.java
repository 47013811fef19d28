package com.galdenix.android.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnetra.base.TDLog;
import com.galdenix.android.R;

public class ErrorView {
    private int errorCode = 0;
    private String errorMessage = "";

    private TextView errorText;
    private View retryButton;
    private View closeButton;
    private View rootView;

    private ErrorViewListener listener;

    public ErrorView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.td_layout_failed, null, false);
        retryButton = rootView.findViewById(R.id.bt_retry);
        closeButton = rootView.findViewById(R.id.td_iv_close);
        errorText = rootView.findViewById(R.id.td_tv_error);

        // Both buttons give the listener the current message and code. If no listener is set, taps
        // do nothing.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose(getView(), errorMessage, errorCode);
                }

            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRetry(getView(), errorMessage, errorCode);
                }
            }
        });

    }

    public View getView() {
        return rootView;
    }

    public void show(@NonNull ViewGroup parent, String errMsg, int errCode) {
        // The view is added only when it has no parent. Otherwise an error is logged, but the
        // message and code are still updated.
        if (rootView.getParent() == null) {
            parent.addView(rootView);
        } else {
            TDLog.e("remove error view first!");
        }
        // An empty or null message keeps the previous text and errorMessage, while errCode is
        // always replaced.
        if (!TextUtils.isEmpty(errMsg)) {
            errorText.setText(errMsg);
            errorMessage = errMsg;
        }
        errorCode = errCode;
    }

    public void hide(@NonNull ViewGroup parent) {
        // The view is removed only from the given parent, and show() can only add it again once it
        // has no parent.
        parent.removeView(rootView);
    }

    public void setListener(ErrorViewListener listener) {
        this.listener = listener;
    }

    public interface ErrorViewListener {
        void onRetry(View view, String errMsg, int errCode);
        void onClose(View view, String errMsg, int errCode);
    }
}
