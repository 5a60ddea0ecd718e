package com.lansanix.tools.screcord;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Asks the user to grant a permission: a title, a message and two buttons.
 */
public class PermissionRequestDialog extends Dialog {

    private final TextView titleTv;
    private final TextView messageTv;
    private OnClickBottomListener onClickBottomListener;

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    public PermissionRequestDialog(Context context) {
        super(context);
        // This has to come before setContentView, or the framework throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission_request);
        titleTv = findViewById(R.id.permission_title_tv);
        messageTv = findViewById(R.id.permission_message_tv);
        findViewById(R.id.permission_positive_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons never dismiss the dialog themselves; with no listener set, a click
                // does nothing.
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                }
            }
        });
        findViewById(R.id.permission_negative_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegtiveClick();
                }
            }
        });
    }

    /**
     * A String argument resolves to this overload, which sets the layout's text.
     * Dialog.setTitle(CharSequence) would set the hidden window title instead.
     */
    public PermissionRequestDialog setTitle(String title) {
        titleTv.setText(title);
        return this;
    }

    public PermissionRequestDialog setMessage(String message) {
        messageTv.setText(message);
        return this;
    }

    public PermissionRequestDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }
}
