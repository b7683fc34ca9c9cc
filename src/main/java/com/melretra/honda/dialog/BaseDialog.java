package com.melretra.honda.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melretra.honda.db.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The app's dialog. The factories build layout dialog_base (title, dialog_message, dialog_input,
 * cancel_btn on the left, confirm_btn on the right) or the layout a caller names. Where two
 * buttons are given, the first text and listener go to cancel_btn and the second to confirm_btn.
 * A View.OnClickListener is only called (the caller dismisses); a DialogInterface.OnClickListener
 * is called and the dialog is then dismissed.
 */
public class BaseDialog extends Dialog {

	private boolean isCanBack = true;

	public BaseDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** false: the back key no longer closes the dialog. */
	public void setIsCanBack(boolean isCanBack) {
		this.isCanBack = isCanBack;
	}

	@Override
	public void onBackPressed() {
		if (isCanBack) {
			super.onBackPressed();
		}
	}

	/** Title and message only, no buttons; callers put their own view in. */
	public static BaseDialog getDialog(Context context, String title, String message) {
		return build(context, title, message, null, null, null, null);
	}

	/** One action button (confirm_btn) and a cancel button that closes. */
	public static BaseDialog getDialog(Context context, String title, String message, String buttonText,
			DialogInterface.OnClickListener listener) {
		BaseDialog dialog = build(context, title, message, null, null, null, null);
		dialog.bind(R.id.cancel_btn, context.getString(R.string.base_dialog_cancel), null, 0);
		dialog.bind(R.id.confirm_btn, buttonText, listener, DialogInterface.BUTTON_POSITIVE);
		return dialog;
	}

	public static BaseDialog getDialog(Context context, String title, String message, String leftText,
			DialogInterface.OnClickListener leftListener, String rightText, DialogInterface.OnClickListener rightListener) {
		BaseDialog dialog = build(context, title, message, null, null, null, null);
		dialog.bind(R.id.cancel_btn, leftText, leftListener, DialogInterface.BUTTON_POSITIVE);
		dialog.bind(R.id.confirm_btn, rightText, rightListener, DialogInterface.BUTTON_NEGATIVE);
		return dialog;
	}

	/** confirm_btn runs the listener (which may be null and set later); cancel_btn closes. */
	public static BaseDialog showTipDialog(Context context, String title, String message,
			View.OnClickListener confirmListener) {
		return build(context, title, message, context.getString(R.string.base_dialog_cancel), null,
				context.getString(R.string.base_dialog_confirm), confirmListener);
	}

	public static BaseDialog showTipDialog(Context context, String title, String message, String leftText,
			View.OnClickListener leftListener, String rightText, View.OnClickListener rightListener, boolean cancelable) {
		BaseDialog dialog = build(context, title, message, leftText, leftListener, rightText, rightListener);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	/** dialog_input shown with the hint; confirm_btn runs the listener, cancel_btn closes. */
	public static BaseDialog showInputDialog(Context context, String title, String hint,
			View.OnClickListener confirmListener) {
		BaseDialog dialog = showTipDialog(context, title, null, confirmListener);
		TextView input = (TextView) dialog.findViewById(R.id.dialog_input);
		input.setVisibility(View.VISIBLE);
		input.setHint(hint);
		return dialog;
	}

	/** The caller's layout with a message and one button that closes the dialog. */
	public static BaseDialog showOneBtnDialog(Context context, int layoutId, int messageId, String message,
			int buttonId, String buttonText) {
		BaseDialog dialog = new BaseDialog(context);
		dialog.setContentView(layoutId);
		((TextView) dialog.findViewById(messageId)).setText(message);
		dialog.bind(buttonId, buttonText, null, 0);
		return dialog;
	}

	/** The caller's layout with the gift picture loaded from imageUrl and two buttons. */
	public static BaseDialog showSignDialog(Context context, int layoutId, int imageId, String imageUrl,
			int cancelId, View.OnClickListener cancelListener, int confirmId, View.OnClickListener confirmListener) {
		BaseDialog dialog = new BaseDialog(context);
		dialog.setContentView(layoutId);
		if (!TextUtils.isEmpty(imageUrl)) {
			ImageLoader.getInstance().displayImage(imageUrl, (ImageView) dialog.findViewById(imageId));
		}
		dialog.findViewById(cancelId).setOnClickListener(cancelListener);
		dialog.findViewById(confirmId).setOnClickListener(confirmListener);
		return dialog;
	}

	/** A picture layout; a tap on it or outside closes the dialog. */
	public static BaseDialog showDefaultPicDialog(Context context, int layoutId) {
		final BaseDialog dialog = new BaseDialog(context);
		View view = LayoutInflater.from(context).inflate(layoutId, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	private static BaseDialog build(Context context, String title, String message, String leftText,
			View.OnClickListener leftListener, String rightText, View.OnClickListener rightListener) {
		BaseDialog dialog = new BaseDialog(context);
		dialog.setContentView(R.layout.dialog_base);
		dialog.showText(R.id.dialog_title, title);
		dialog.showText(R.id.dialog_message, message);
		dialog.button(R.id.cancel_btn, leftText, leftListener);
		dialog.button(R.id.confirm_btn, rightText, rightListener);
		return dialog;
	}

	private void showText(int id, String text) {
		TextView view = (TextView) findViewById(id);
		view.setText(text);
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	/** A button with no text is hidden; a null listener on a shown button closes the dialog. */
	private void button(int id, String text, View.OnClickListener listener) {
		Button button = (Button) findViewById(id);
		showText(id, text);
		button.setOnClickListener(listener != null ? listener : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void bind(int id, String text, final DialogInterface.OnClickListener listener, final int which) {
		Button button = (Button) findViewById(id);
		showText(id, text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(BaseDialog.this, which);
				}
				dismiss();
			}
		});
	}
}
