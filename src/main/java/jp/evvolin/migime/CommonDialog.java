/*
 * Builds a centered, transparent-background alert without a title that shows the dialog_common
 * layout. Its text view holds a string resource and lets the user tap links inside it. The dialog
 * cannot be dismissed with the back key, so the caller must close it.
 */
package jp.evvolin.migime;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 共通ダイアログクラス
 */

public class CommonDialog extends AlertDialog{

	private TextView tvConfirm;
	/**
	 * message is a string resource id, not literal text.
	 */
	public CommonDialog(Context context,int message) {
		super(context,android.R.style.Theme_Translucent_NoTitleBar);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.getWindow().setGravity(Gravity.CENTER);
		LayoutInflater inflater = LayoutInflater.from(context);
		View dialoglayout = inflater.inflate(R.layout.dialog_common,(ViewGroup)getCurrentFocus());
		tvConfirm = dialoglayout.findViewById(R.id.tvConfirm);
		tvConfirm.setText(context.getString(message));
		// Without this movement method, links in the text would show but not respond to taps.
		tvConfirm.setMovementMethod(LinkMovementMethod.getInstance());
		this.setView(dialoglayout);
		// Back key does not dismiss it, so callers must call dismiss themselves.
		this.setCancelable(false);
	}
}
