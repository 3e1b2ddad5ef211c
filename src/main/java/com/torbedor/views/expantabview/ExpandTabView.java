/*
 * Lays itself out vertically at construction: a horizontal row for tabs, then a panel that starts
 * hidden. setValue rebuilds the row and keeps tabs and their views in two lists at matching
 * indexes. Tapping a tab opens its view, or closes it if it is the open one. selectedPosition is
 * the state all methods share: -1 when the panel is closed, otherwise the open tab's index. Tab
 * labels start empty and come from setTitle.
 */
package com.torbedor.views.expantabview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row of tab buttons, one per view; tapping a tab opens its view in a panel below the row,
 * tapping it again (or onPressBack) closes it.
 */
public class ExpandTabView extends LinearLayout {
	private LinearLayout tabRow;
	private FrameLayout panel;
	private ArrayList<TextView> buttons = new ArrayList<TextView>();
	private ArrayList<View> views = new ArrayList<View>();
	/**
	 * Written only by setValue, open and onPressBack.
	 */
	private int selectedPosition = -1;

	public ExpandTabView(Context context) {
		super(context);
		init(context);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		tabRow = new LinearLayout(context);
		tabRow.setOrientation(HORIZONTAL);
		addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		panel = new FrameLayout(context);
		panel.setVisibility(View.GONE);
		addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Builds one tab per view, with tabBackground behind each tab. The caller passes one freshly made
	 * view, so no divider (lineDrawable) is drawn and the view has no old parent.
	 */
	public void setValue(ArrayList<View> viewArray, int tabBackground, int lineDrawable) {
		// Everything is reset first, so setValue can be called again without leaving old tabs, old
		// views or an open panel behind.
		tabRow.removeAllViews();
		panel.removeAllViews();
		panel.setVisibility(View.GONE);
		buttons.clear();
		views.clear();
		selectedPosition = -1;
		Context context = getContext();
		// 10dp in pixels: at a density of 2.0 this is 20 px.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < viewArray.size(); i++) {
			final int position = i;
			TextView tab = new TextView(context);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(pad, pad, pad, pad);
			tab.setTextSize(15);
			tab.setTextColor(Color.parseColor("#333333"));
			tab.setBackgroundResource(tabBackground);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedPosition == position) {
						onPressBack();
					} else {
						open(position);
					}
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the row.
			tabRow.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			buttons.add(tab);
			views.add(viewArray.get(i));
		}
	}

	private void open(int position) {
		// The previous view is removed first, since a view can have only one parent and the panel
		// shows one view at a time.
		panel.removeAllViews();
		panel.addView(views.get(position), new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		panel.setVisibility(View.VISIBLE);
		for (int i = 0; i < buttons.size(); i++) {
			// Only the open tab is marked selected, which a state-list tabBackground can show.
			buttons.get(i).setSelected(i == position);
		}
		selectedPosition = position;
	}

	/** Closes the open panel; true when one was open. */
	public boolean onPressBack() {
		if (selectedPosition < 0) {
			return false;
		}
		panel.setVisibility(View.GONE);
		panel.removeAllViews();
		buttons.get(selectedPosition).setSelected(false);
		selectedPosition = -1;
		return true;
	}

	public void setTitle(String valueText, int position) {
		// Positions past the last tab are ignored.
		if (position < buttons.size()) {
			buttons.get(position).setText(valueText);
		}
	}

	public String getTitle(int position) {
		if (position < buttons.size() && buttons.get(position).getText() != null) {
			return buttons.get(position).getText().toString();
		}
		return "";
	}
}
