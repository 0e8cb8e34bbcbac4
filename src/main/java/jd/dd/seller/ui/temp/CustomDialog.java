/*
 * Builds a dialog from the shared layout_dialog layout, with a title, a message and up to two
 * buttons set through a chained Builder. The setters only store values. create inflates the
 * layout, sizes the window to four fifths of the screen width, and hides the title or any button
 * whose text is empty. Button listeners receive the dialog and the standard positive or negative
 * id, and the dialog dismisses itself after the listener runs. show runs create and show on the UI
 * thread of the Activity it was built with, and blocks the caller until the dialog exists.
 */
package jd.dd.seller.ui.temp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import jd.dd.seller.R;

/**
 * 自定义对话框
 */
public class CustomDialog extends Dialog {
	
	/**
	 * Constructors are protected, so other classes obtain instances through Builder.create or
	 * Builder.show.
	 */
	protected CustomDialog(Context context, boolean cancelable,
						   OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	protected CustomDialog(Context context, int theme) {
		super(context, theme);
	}
	protected CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {

		private Context context;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener,
				negativeButtonClickListener;
		private String message;
		private String title;
		private View layout;

		/**
		 * Zero leaves the message unrestricted; any other value fixes the message to that many
		 * lines and ends overflow with an ellipsis.
		 */
		private int setTextlines = 0;
		private boolean showTitle = true;

		public Builder(Context context) {
			this.context = context;
		}

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

		public Builder setMessageLines(int lines) {
			this.setTextlines = lines;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

		public Builder setNegativeButton(int negativeButtonText,
								 DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

		public Builder setTitleShow(boolean showTitle) {
			this.showTitle = showTitle;
			return this;
		}
		
		/**
		 * Create the custom dialog
		 */
		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDialog dialog = new CustomDialog(context,R.style.CustomProgressDialog);

			layout = inflater.inflate(R.layout.layout_dialog, null);
			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager) (context.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getMetrics(dm);
			// For example, a 1080 by 1920 screen gives width 1080*4/5 = 864, and that becomes the
			// window width below.
			int width = dm.widthPixels * 4 / 5;
			int height = dm.heightPixels * 3 / 11;

			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = width;
			
			dialog.getWindow().setAttributes(lp);
			
			// This runs before the title text check, so a hidden title still receives its text but
			// stays gone.
			if(!showTitle){
				layout.findViewById(R.id.layout_dialog_titleTxt).setVisibility(View.GONE);
			}
			
			if (!TextUtils.isEmpty(title)) {
				TextView titleTxt = ((TextView) layout.findViewById(R.id.layout_dialog_titleTxt));
				titleTxt.setText(title);
			}
			
			if (!TextUtils.isEmpty(message)) {
				// set the message
				TextView textView = ((TextView) layout.findViewById(R.id.layout_dialog_content));
				// With a line count set, say 2, a longer message shows two lines ending in an
				// ellipsis; with zero the TextView keeps its layout settings.
				if(setTextlines!=0){
					textView.setLines(setTextlines);
					textView.setEllipsize(TextUtils.TruncateAt.END);
				}
				
				textView.setText(message);
			}

			
			/*
		     * show the positive button only if its text is set
		     */
			if(TextUtils.isEmpty(positiveButtonText)){
				layout.findViewById(R.id.layout_dialog_ok).setVisibility(View.GONE);
			}else {
				((Button) layout.findViewById(R.id.layout_dialog_ok)).setText(positiveButtonText);
				// Without a listener the positive button keeps its text but gets no click handler
				// here, so tapping it does not dismiss the dialog. The negative button below falls
				// back to plain dismissal instead.
				if (positiveButtonClickListener != null) {
					((Button) layout.findViewById(R.id.layout_dialog_ok))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
									dialog.dismiss();
								}
							});
				}
			}
			/*
		     * show the negative button only if its text is set
		     */
			if(TextUtils.isEmpty(negativeButtonText)){
				layout.findViewById(R.id.layout_dialog_cancle).setVisibility(View.GONE);
			}else {
				((Button) layout.findViewById(R.id.layout_dialog_cancle)).setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((Button) layout.findViewById(R.id.layout_dialog_cancle))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
									dialog.dismiss();
								}
							});
				} else {
					((Button) layout.findViewById(R.id.layout_dialog_cancle)).setOnClickListener(new View.OnClickListener() {
                        @Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			}

			dialog.setContentView(layout);
			return dialog;
		}

		public CustomDialog show() {
			// The context must be an Activity, since it is cast for runOnUiThread. The one-element
			// array and the latch carry the created dialog from the UI-thread runnable back to the
			// calling thread.
			final CustomDialog[] holder = new CustomDialog[1];
			final CountDownLatch created = new CountDownLatch(1);
			((Activity)context).runOnUiThread(new Runnable() {
				public void run() {
					final CustomDialog dialog;
					// The latch is released in finally, so a failure in create cannot leave the
					// caller waiting forever. dialog.show runs after the release, so the caller
					// may receive the dialog before it is on screen.
					try {
						dialog = create();
						holder[0] = dialog;
					} finally {
						created.countDown();
					}
					// Showing is skipped for a finishing Activity, but the created dialog is still
					// returned to the caller.
					if (context != null && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
						dialog.show();
					}
				}
			});
			// If the wait is interrupted, the interrupt flag is restored and holder[0] may still
			// be null when returned.
			try {
				created.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return holder[0];
		}
	}

}
