package com.torbedor.shopping.details;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The shop page's drop-down menu: ITEM1 follow / unfollow (its text is given), ITEM2 add a
 * shortcut, ITEM3 search dishes. A tap closes the menu and reports the item to the listener, which
 * the caller sets together with showLocation.
 */
public class PopupMenu {
	public enum MENUITEM {
		ITEM1, ITEM2, ITEM3
	}

	public interface OnItemClickListener {
		void onClick(MENUITEM clickItem);
	}

	private Activity activity;
	private PopupWindow popupWindow;
	private OnItemClickListener listener;

	public PopupMenu(Activity activity, String firstItemText) {
		this.activity = activity;
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.parseColor("#444444"));
		content.addView(makeItem(firstItemText, MENUITEM.ITEM1));
		content.addView(makeItem("添加快捷方式", MENUITEM.ITEM2));
		content.addView(makeItem("搜索菜品", MENUITEM.ITEM3));
		popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
	}

	private TextView makeItem(String text, final MENUITEM item) {
		TextView tv = new TextView(activity);
		int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
		tv.setPadding(pad * 2, pad, pad * 2, pad);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(15);
		tv.setText(text);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				listener.onClick(item);
			}
		});
		return tv;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/** Shows the menu below the view with the given id in the activity. */
	public void showLocation(int resourceId) {
		View anchor = activity.findViewById(resourceId);
		popupWindow.showAsDropDown(anchor, 0, 0);
	}
}
