/*
 * A message-only dialog whose text is a white, centred TextView on a dark, mostly opaque
 * background, sized through Util.scaleValue.
 */
package com.brasalin.wechat.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.brasalin.api.Util;
import com.brasalin.wechat.BaseDialog;
import com.brasalin.xysez.R;

/**
 * Shows one message while a query runs. It dismisses itself on timeout when dismissOnTimeout is
 * set.
 */
public class WaitDialog extends BaseDialog {
    private TextView messageView;

    public WaitDialog(Context context) {
        super(context, R.style.fbaDialog);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        // This is an ARGB colour: black with alpha 0xCC, so what lies behind shows through
        // faintly.
        messageView.setBackgroundColor(0xCC000000);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.scaleValue(36));
        int padding = Util.scaleValue(40);
        messageView.setPadding(padding, padding, padding, padding);
        setContentView(messageView);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    @Override
    protected void onTimeout() {
        // When dismissOnTimeout is false, the dialog stays up past the timeout and its owner must
        // dismiss it.
        if (dismissOnTimeout) {
            dismiss();
        }
    }
}
