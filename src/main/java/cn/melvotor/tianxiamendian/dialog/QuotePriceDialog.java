package cn.melvotor.tianxiamendian.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.melvotor.tianxiamendian.R;

/**
 * 报价Dialog
 */
public class QuotePriceDialog extends Dialog{

	private QuotePriceDialog.MyListener myListener;

	/**
	 * Receives the raw text of both input fields, unparsed and unchecked, so either may be empty.
	 */
	public interface MyListener {
		public void resultToActivity(String quotePrice , String remark);
	}
	
	public QuotePriceDialog(Context context, int theme){
        super(context, theme);
    }

	public QuotePriceDialog(Context context, QuotePriceDialog.MyListener listener) {
        super(context);
    }

    /**
     * Builds the quote dialog. A button whose text is never set is hidden. A button with text but
     * no listener is shown but does nothing when clicked.
     */
    public static class Builder {
		
        private Context context;
        private String title;
        private String message;
        private String cancelButtonText;  //text
        private String confirmButtonText;
        private View contentView;
        private DialogInterface.OnClickListener backButtonClickListener;  //取消点击监听
        private DialogInterface.OnClickListener confirmButtonClickListener;  //确定按钮点击监听
        private View layout;
        private MyListener myListener;

        /**
         * The listener receives the entered quote price and remark each time confirm is clicked,
         * before the confirm button's own listener runs.
         */
        public Builder(Context context , MyListener listener) {
            this.context = context;
            this.myListener = listener;
        }
        /**
         * Set the Dialog message from String
         * @param message
         * @return
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         * @param message
         * @return
         */
        public Builder setMessage(int message) {
            // getText returns a CharSequence, and the cast expects a plain string resource without
            // styling. The same rule holds for every int overload here.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         * @param title
         * @return
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set a custom content view for the Dialog.
         * @param v
         * @return
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }
        
        /**
         * Set the cancel button resource and it's listener
         * @param cancelButtonText
         * @param listener
         * @return
         */
        public Builder setCancelButton(int cancelButtonText,
        		DialogInterface.OnClickListener listener) {
            this.cancelButtonText = (String) context
                    .getText(cancelButtonText);
            this.backButtonClickListener = listener;
            return this;
        }
        
        /**
         * Set the cancel button text and it's listener
         * @param cancelButtonText
         * @param listener
         * @return
         */
        public Builder setCancelButton(String cancelButtonText,
        		DialogInterface.OnClickListener listener) {
            this.cancelButtonText = cancelButtonText;
            this.backButtonClickListener = listener;
            return this;
        }

        /**
         * Set the confirm button resource and it's listener
         * @param confirmButtonText
         * @param listener
         * @return
         */
        public Builder setConfirmButton(int confirmButtonText,
        		DialogInterface.OnClickListener listener) {
            this.confirmButtonText = (String) context
                    .getText(confirmButtonText);
            this.confirmButtonClickListener = listener;
            return this;
        }
        
        /**
         * Set the confirm button text and it's listener
         * @param confirmButtonText
         * @param listener
         * @return
         */
        public Builder setConfirmButton(String confirmButtonText, 
        		DialogInterface.OnClickListener listener) {
            this.confirmButtonText = confirmButtonText;
            this.confirmButtonClickListener = listener;
            return this;
        }

        /**
         * Create the view
         * @return
         */
        public QuotePriceDialog createView() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
        	final QuotePriceDialog dialog = new QuotePriceDialog(context,R.style.QuoteDialog);
                layout = inflater.inflate(R.layout.quote_dialog_layout, null);
            // The dialog keeps no reference to this builder's listeners. Clicks are wired straight
            // onto the inflated buttons below.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
            		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the cancel button
            if (cancelButtonText != null) {
            	Button  tv = (Button) layout.findViewById(R.id.cancel);
            	tv.setText(cancelButtonText);
                if (backButtonClickListener != null) {
                	tv.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                        	// Passes BUTTON_NEGATIVE so a shared DialogInterface listener can tell
                        	// which button fired. The dialog does not dismiss itself; the listener
                        	// has to.
                        	backButtonClickListener.onClick(dialog,
                        			DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
               }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.cancel).
                        setVisibility(View.GONE);
            }
         // set the confirm button
            if (confirmButtonText != null) {
            	Button cfmButton = ((Button) layout
                        .findViewById(R.id.quote));
            	cfmButton.setText(confirmButtonText);
                if (confirmButtonClickListener != null) {
                	cfmButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            /**
                             * 点击确定按钮时，取得报价和备注，回传给activity处理
                             */
                            EditText et = (EditText) layout.findViewById(R.id.quotePrice);
                            EditText re = (EditText) layout.findViewById(R.id.remark);
                            String quotePrice = et.getText().toString();
                            String remark = re.getText().toString();
                            // Runs before the confirm listener, so the activity has the values
                            // even if that listener dismisses the dialog.
                            myListener.resultToActivity(quotePrice , remark);
                        	confirmButtonClickListener.onClick(dialog,
                        			DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.quote).
                        setVisibility(View.GONE);
            }
            // create the dialog with params
            dialog.setContentView(layout);
            return dialog;
        }

    }
    
}
