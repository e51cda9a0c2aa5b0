package com.valnonix.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnonix.android.R;

public class ProgressDialog extends Dialog {

	/**
	 * Constructor
	 * @param context
	 **/
	public ProgressDialog(Context context) {
		super(context);
	}

	/**
	 * Constructor
	 * @param context
	 * @param theme
	 */
	public ProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Restarts the frame animation each time focus changes; it is not started earlier because
		// the window is not ready while it is being built. Assumes the layout holds img_spinner
		// with an AnimationDrawable background, or this throws.
		ImageView imageView = findViewById(R.id.img_spinner);
		AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
		spinner.start();

	}

	/**
	 * Set message and make it visible. A null or empty message is ignored.
	 *
	 * @param message the message
	 */
	public void setMessage(CharSequence message) {
		// Unlike show(), a hidden message view is made visible again here, so a dialog built
		// without text can gain one later.
		if (message != null && message.length() > 0) {
			findViewById(R.id.txt_message).setVisibility(View.VISIBLE);
			TextView txtView = findViewById(R.id.txt_message);
			txtView.setText(message);
			txtView.invalidate();
		}
	}

	/**
	 * Utilidad estatica para crear un progressDialog.
	 *
	 * @param context the context
	 * @param message the message. If null or 0, will be ignored and hidden.
	 * @param indeterminate the indeterminate
	 * @param cancelable the cancelable
	 * @param cancelListener the cancelListener
	 * @return the progress dialog
	 */
	public static ProgressDialog show(Context context, CharSequence
			message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {

		// The layout is set from a drawable resource id, and txt_message must exist in it, since
		// both branches below look it up.
		ProgressDialog progressDialog = new ProgressDialog(context, R.style.Theme_AppCompat_Dialog);
		try {
			progressDialog.setTitle("");
			progressDialog.setContentView(R.drawable.dialog_progress);

			if (message == null || message.length() == 0) {
				progressDialog.findViewById(R.id.txt_message).setVisibility(View.GONE);

			} else {
				TextView txt = progressDialog.findViewById(R.id.txt_message);
				txt.setText(message);
			}

			progressDialog.setCancelable(cancelable);
			progressDialog.setOnCancelListener(cancelListener);

			// Gravity is set on the live attributes object, and setAttributes pushes that change
			// and the dim amount to the window.
			progressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			WindowManager.LayoutParams layoutParams = progressDialog.getWindow().getAttributes();
			layoutParams.dimAmount = 0.2f;
			progressDialog.getWindow().setAttributes(layoutParams);

			progressDialog.show();
		}catch(Error e){
			Log.e("error pd---->",e.toString());
		}

		return progressDialog;

	}


}
