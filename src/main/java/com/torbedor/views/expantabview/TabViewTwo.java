/*
 * Two ListViews side by side use one ItemAdapter class: the left one lists groups, and the right
 * one reads the children of groupPosition afresh on every call. Tapping a group only moves
 * groupPosition and redraws both lists. Tapping a child records it with the group it came from,
 * stores its name and calls the listener. Highlighting compares these fields, so browsing other
 * groups never clears the chosen child.
 */
package com.torbedor.views.expantabview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-level chooser: groups in the left list, the chosen group's children in the right list.
 * Choosing a child reports (group position, child position) and its name becomes the show text.
 */
public class TabViewTwo extends LinearLayout {
	private List<MenuItem> groups;
	private List<ArrayList<MenuItem>> children;
	/**
	 * Group whose children the right list shows; -1 shows none.
	 */
	private int groupPosition;
	private int childPosition;
	/**
	 * Group in which childPosition was chosen; together the two mark the chosen child even after
	 * groupPosition moves on.
	 */
	private int childGroup;
	private int groupSelectedBg;
	private int groupItemBg;
	private int childSelectedBg;
	private int childItemBg;
	private String showText = "";
	private OnItemSelectListener mOnSelectListener;
	private ItemAdapter leftAdapter;
	private ItemAdapter rightAdapter;

	public interface OnItemSelectListener {
		void itemSelected(int leftPosition, int position);
	}

	/**
	 * groupPosition / childPosition mark the rows shown as chosen at start (the caller passes -1, none;
	 * the show text stays empty until a child is chosen); the four drawables are the backgrounds of a
	 * chosen and an unchosen row, left then right.
	 */
	public TabViewTwo(Context context, List<MenuItem> groups, List<ArrayList<MenuItem>> children,
			int groupPosition, int childPosition, int groupSelectedBg, int groupItemBg,
			int childSelectedBg, int childItemBg) {
		super(context);
		this.groups = groups;
		this.children = children;
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
		this.childGroup = groupPosition;
		this.groupSelectedBg = groupSelectedBg;
		this.groupItemBg = groupItemBg;
		this.childSelectedBg = childSelectedBg;
		this.childItemBg = childItemBg;
		setOrientation(HORIZONTAL);
		setBackgroundColor(Color.WHITE);
		// Both lists are a fixed 250dp high, for example 500 px at density 2.0, and each takes
		// half the width.
		int height = (int) (250 * getResources().getDisplayMetrics().density);

		ListView left = new ListView(context);
		ListView right = new ListView(context);
		addView(left, new LayoutParams(0, height, 1));
		addView(right, new LayoutParams(0, height, 1));
		leftAdapter = new ItemAdapter(true);
		rightAdapter = new ItemAdapter(false);
		left.setAdapter(leftAdapter);
		right.setAdapter(rightAdapter);

		left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TabViewTwo.this.groupPosition = position;
				leftAdapter.notifyDataSetChanged();
				// The right adapter must also be told, since its items now come from the new
				// group.
				rightAdapter.notifyDataSetChanged();
			}
		});
		right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TabViewTwo.this.childPosition = position;
				childGroup = TabViewTwo.this.groupPosition;
				// Read through currentChildren, which uses the group just stored as childGroup.
				showText = currentChildren().get(position).getName();
				rightAdapter.notifyDataSetChanged();
				if (mOnSelectListener != null) {
					// groupPosition here equals the childGroup just set, so the pair names the
					// chosen child.
					mOnSelectListener.itemSelected(TabViewTwo.this.groupPosition, position);
				}
			}
		});
	}

	private List<MenuItem> currentChildren() {
		// Covers the starting -1 and any index past the children list, giving an empty right list
		// instead of an exception.
		if (groupPosition < 0 || groupPosition >= children.size()) {
			return new ArrayList<MenuItem>();
		}
		return children.get(groupPosition);
	}

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		mOnSelectListener = listener;
	}

	/** The name of the last chosen child. */
	public String getShowText() {
		return showText;
	}

	private class ItemAdapter extends BaseAdapter {
		private boolean isGroup;

		ItemAdapter(boolean isGroup) {
			this.isGroup = isGroup;
		}

		private List<MenuItem> items() {
			return isGroup ? groups : currentChildren();
		}

		@Override
		public int getCount() {
			return items().size();
		}

		@Override
		public Object getItem(int position) {
			return items().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused: style is set only on a new TextView, while text and background are
			// set on every bind.
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(getContext());
				int pad = (int) (12 * getResources().getDisplayMetrics().density);
				tv.setPadding(pad, pad, pad, pad);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setTextSize(14);
				tv.setTextColor(Color.parseColor("#333333"));
			}
			tv.setText(items().get(position).getName());
			// Example: child 2 is chosen in group 0, then group 1 is tapped. groupPosition 1
			// differs from childGroup 0, so no right row is highlighted; returning to group 0
			// highlights row 2 again.
			boolean selected = isGroup ? position == groupPosition
					: (groupPosition == childGroup && position == childPosition);
			if (isGroup) {
				tv.setBackgroundResource(selected ? groupSelectedBg : groupItemBg);
			} else {
				tv.setBackgroundResource(selected ? childSelectedBg : childItemBg);
			}
			return tv;
		}
	}
}
