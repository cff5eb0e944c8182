/*
 * Builds and shows a long-duration toast whose view, inflated from a layout resource, shows the
 * given image resource and message text, using the given activity for inflation and as the toast's
 * context.
 */
package com.dalvitia.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvitia.R;

public class ToastHelper {

	/*
	 * 显示带图片的提示信息
	 */
	public static void showIconToast(Activity activity, int theImgId,
			String theMsg) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View imagetoast_view = inflater.inflate(R.layout.view_imagetoast,
				(ViewGroup) activity.findViewById(R.id.lv_toast_pane));

		ImageView image = (ImageView) imagetoast_view
				.findViewById(R.id.iv_icon);
		image.setImageResource(theImgId);

		TextView msg = (TextView) imagetoast_view.findViewById(R.id.tv_message);
		msg.setText(theMsg);

		Toast toast = new Toast(activity);
		// The custom view makes the toast show this inflated layout with its icon and message, not
		// the default text-only look.
		toast.setView(imagetoast_view);

		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

}
