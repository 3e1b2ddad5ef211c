/*
 * Stand-in for baoyz's SwipeMenuListView library (com.baoyz.swipemenulistview), which cannot be
 * had here. A plain ListView whose rows are wrapped: each row is a horizontal layout of the
 * adapter's view (child 0) and a menu view (child 1) holding one TextView per SwipeMenuItem.
 * The menu stays hidden until the row is swiped left by more than the touch slop; a right swipe
 * or a touch outside the open menu hides it again. A click on a menu item calls the
 * OnMenuItemClickListener with the row position, the row's menu and the item index, then hides
 * the menu. Taps that are not swipes reach the ListView as usual (OnItemClickListener).
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private OnSwipeListener onSwipeListener;
	private MenuAdapter menuAdapter;
	private int openPosition = INVALID_POSITION;
	private int touchSlop;
	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private boolean swiping;
	private boolean swallowing;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		menuCreator = creator;
		if (menuAdapter != null) {
			menuAdapter.notifyDataSetChanged();
		}
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		onMenuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		onSwipeListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		openPosition = INVALID_POSITION;
		menuAdapter = adapter == null ? null : new MenuAdapter(adapter);
		super.setAdapter(menuAdapter);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			swiping = false;
			swallowing = false;
			if (openPosition != INVALID_POSITION && !inOpenMenu(downX, downY)) {
				// A touch outside the open menu only closes it.
				closeMenu();
				swallowing = true;
				return true;
			}
		}
		if (swallowing) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				swallowing = false;
			}
			return true;
		}
		float dx = ev.getX() - downX;
		if (action == MotionEvent.ACTION_MOVE && !swiping && downPosition != INVALID_POSITION
				&& Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
			swiping = true;
			if (onSwipeListener != null) {
				onSwipeListener.onSwipeStart(downPosition);
			}
			// The list and the row forget the touch, so it is neither a scroll nor a click.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
		}
		if (swiping) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				swiping = false;
				if (action == MotionEvent.ACTION_UP && dx < -touchSlop) {
					openMenu(downPosition);
				} else {
					closeMenu();
				}
				if (onSwipeListener != null) {
					onSwipeListener.onSwipeEnd(downPosition);
				}
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean inOpenMenu(float x, float y) {
		View row = getChildAt(openPosition - getFirstVisiblePosition());
		if (!(row instanceof MenuRow)) {
			return false;
		}
		View menu = ((MenuRow) row).getChildAt(1);
		return y >= row.getTop() && y < row.getBottom()
				&& x >= row.getLeft() + menu.getLeft() && x < row.getLeft() + menu.getRight();
	}

	private void openMenu(int position) {
		openPosition = position;
		showOpenMenu();
	}

	private void closeMenu() {
		openPosition = INVALID_POSITION;
		showOpenMenu();
	}

	/**
	 * Opening and closing only switch the menu view's visibility, so the row's content narrows or
	 * widens at once. The baoyz library instead slides the content aside to reveal the menu.
	 */
	private void showOpenMenu() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof MenuRow) {
				MenuRow row = (MenuRow) getChildAt(i);
				row.getChildAt(1).setVisibility(row.position == openPosition ? VISIBLE : GONE);
			}
		}
	}

	/** One row: the adapter's view, then the menu view (hidden unless this row is open). */
	private class MenuRow extends LinearLayout {
		int position;
		SwipeMenuCreator creator;
		SwipeMenu menu;

		MenuRow(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
		}

		void setContent(View content) {
			if (getChildCount() > 0 && getChildAt(0) == content) {
				return;
			}
			if (getChildCount() > 0) {
				removeViewAt(0);
			}
			if (content.getParent() != null) {
				((ViewGroup) content.getParent()).removeView(content);
			}
			addView(content, 0, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}

		void buildMenu() {
			if (getChildCount() > 1 && creator == menuCreator) {
				return;
			}
			if (getChildCount() > 1) {
				removeViewAt(1);
			}
			creator = menuCreator;
			menu = new SwipeMenu(getContext());
			if (creator != null) {
				creator.create(menu);
			}
			LinearLayout menuView = new LinearLayout(getContext());
			menuView.setOrientation(HORIZONTAL);
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				menuView.addView(itemView(menu.getMenuItems().get(i), i));
			}
			addView(menuView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}

		private View itemView(SwipeMenuItem item, final int index) {
			TextView view = new TextView(getContext());
			view.setGravity(Gravity.CENTER);
			view.setFocusable(false);
			if (item.background != null) {
				view.setBackground(item.background);
			}
			if (item.title != null) {
				view.setText(item.title);
			}
			if (item.titleSize > 0) {
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
			}
			if (item.titleColor != 0) {
				view.setTextColor(item.titleColor);
			}
			if (item.icon != 0) {
				view.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0);
			}
			view.setLayoutParams(new LinearLayout.LayoutParams(
					item.width > 0 ? item.width : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int clicked = position;
					closeMenu();
					if (onMenuItemClickListener != null) {
						onMenuItemClickListener.onMenuItemClick(clicked, menu, index);
					}
				}
			});
			return view;
		}
	}

	/** Hands the wrapped adapter's rows out inside MenuRows. */
	private class MenuAdapter extends BaseAdapter {
		private ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(parent.getContext());
			View old = row.getChildCount() > 0 ? row.getChildAt(0) : null;
			row.setContent(adapter.getView(position, old, row));
			row.position = position;
			row.buildMenu();
			row.getChildAt(1).setVisibility(position == openPosition ? VISIBLE : GONE);
			return row;
		}
	}
}
