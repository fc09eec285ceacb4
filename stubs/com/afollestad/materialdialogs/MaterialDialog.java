// Stand-in for the material-dialogs library's MaterialDialog (the members the plug-in calls),
// built over android.app.AlertDialog; plug-in's callers only.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;

public class MaterialDialog extends AlertDialog {

    private final Builder builder;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        setMessage(builder.content);
        setCancelable(builder.cancelable);
        if (builder.positiveText != null) {
            setButton(BUTTON_POSITIVE, builder.positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (MaterialDialog.this.builder.callback != null) {
                        MaterialDialog.this.builder.callback.onPositive(MaterialDialog.this);
                    }
                }
            });
        }
        if (builder.dismissListener != null) {
            setOnDismissListener(builder.dismissListener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The views exist once the dialog is created; apply the builder's colours and typefaces.
        TextView message = (TextView) findViewById(android.R.id.message);
        if (message != null) {
            if (builder.contentColorRes != 0) {
                message.setTextColor(getContext().getResources().getColor(builder.contentColorRes));
            }
            if (builder.regularFont != null) {
                message.setTypeface(builder.regularFont);
            }
        }
        Button positive = getButton(BUTTON_POSITIVE);
        if (positive != null) {
            if (builder.positiveColorRes != 0) {
                positive.setTextColor(getContext().getResources().getColor(builder.positiveColorRes));
            }
            if (builder.mediumFont != null) {
                positive.setTypeface(builder.mediumFont);
            }
        }
    }

    /** Button events. */
    public static abstract class ButtonCallback {
        /**
         * Only a positive button is supported here. The library's ButtonCallback also has
         * onNegative and onNeutral, and its Builder has matching button texts, none of which this
         * class has.
         */
        public void onPositive(MaterialDialog dialog) {
        }
    }

    public static class Builder {
        final Context context;
        CharSequence content;
        CharSequence positiveText;
        int contentColorRes;
        int positiveColorRes;
        Typeface mediumFont;
        Typeface regularFont;
        boolean cancelable = true;
        ButtonCallback callback;
        DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** Typefaces: medium for the buttons, regular for the content. */
        public Builder typeface(Typeface medium, Typeface regular) {
            this.mediumFont = medium;
            this.regularFont = regular;
            return this;
        }

        /** Content text. */
        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        /** Positive button text. */
        public Builder positiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        /** Content colour, a colour resource. */
        public Builder contentColorRes(int colorRes) {
            this.contentColorRes = colorRes;
            return this;
        }

        /** Positive button colour, a colour resource. */
        public Builder positiveColorRes(int colorRes) {
            this.positiveColorRes = colorRes;
            return this;
        }

        /** Cancelable by back key and outside touch. */
        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        /** Builds the dialog without showing it. */
        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
