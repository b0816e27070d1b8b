/*
 * Modal dialog whose back key is ignored, with a Builder that stores a title, a message, two
 * button labels and their listeners. create turns these into a dialog: it inflates the layout,
 * hides the title and any button whose text was never set, and wires each button to its listener
 * with the standard positive or negative code. Clicks only call the listener and never dismiss the
 * dialog, so the listener, or an outside touch when allowed, must close it. Setters only store
 * values and take effect only before create.
 */
package com.zensatix.fd170.sport.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensatix.fd170.R;

public class CustomDialog extends Dialog {

    /**
     * create uses this constructor with the R.style.Dialog theme.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context) {
        super(context);
    }
    /**
     * Does not call super, so the back key never cancels or dismisses the dialog.
     */
    @Override
    public void onBackPressed() {

    }



    public static class Builder {

        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;

        //默认不居中
        private boolean isCenter = false;

        /**
         * Stored as given and later called with the dialog itself as the first argument.
         */
        private android.content.DialogInterface.OnClickListener
                positiveButtonClickListener;
        private android.content.DialogInterface.OnClickListener
                negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * getText returns a CharSequence; the cast succeeds only for plain, unstyled string
         * resources.
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Only these two overloads change isCenter; the one-argument forms leave any earlier
         * choice in place.
         */
        public Builder setMessage(String message,boolean isCenter) {
            this.message = message;
            this.isCenter = isCenter;
            return this;
        }

        public Builder setMessage(int message,boolean isCenter) {
            this.message = (String) context.getText(message);
            this.isCenter = isCenter;
            return this;
        }

        /**
         * Set the Dialog title from resource
         *
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         *
         * @param title
         * @return
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Reads every Builder field at call time and builds a new dialog and view on each call.
         */
        public CustomDialog create(boolean canceledOnTouchOutside) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            // Inflated with no parent, so the root's XML layout parameters are not applied;
            // addContentView supplies full width and wrapped height.
            View layout = inflater.inflate(R.layout.fd170_dialog_normal_layout, null);
            //添加一个内容
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // Outside touches close the dialog only when the caller passes true.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // set the dialog title
            if (title != null) {
                ((TextView) layout.findViewById(R.id.title)).setText(title);
            } else {
                // With no title, the title view is removed from the layout rather than left empty.
                layout.findViewById(R.id.title).setVisibility(View.GONE);
            }
            // set the confirm button
            if (positiveButtonText != null) {
                ((TextView) layout.findViewById(R.id.positiveButton))
                        .setText(positiveButtonText);
                // A label without a listener shows a button that does nothing when tapped.
                if (positiveButtonClickListener != null) {
                    ((TextView) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // -1 equals DialogInterface.BUTTON_POSITIVE, the code
                                    // listeners use to tell the buttons apart.
                                    positiveButtonClickListener.onClick(dialog, -1);
                                }
                            });

                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                ((TextView) layout.findViewById(R.id.negativeButton))
                        .setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    ((TextView) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // -2 equals DialogInterface.BUTTON_NEGATIVE.
                                    negativeButtonClickListener.onClick(dialog, -2);
                                }
                            });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
            }

            // set the content message
            if (message != null) {
                // With no message, the view keeps whatever text the layout defines.
                TextView messageView = ((TextView) layout.findViewById(R.id.message));
                messageView.setText(message);
                // Centring is applied only here; otherwise the layout's own gravity stays.
                if (isCenter){
                    messageView.setGravity(Gravity.CENTER);
                }
            }
            // Sets the same inflated view as content again, after every child has been filled in.
            dialog.setContentView(layout);
            return dialog;
        }


    }

}
