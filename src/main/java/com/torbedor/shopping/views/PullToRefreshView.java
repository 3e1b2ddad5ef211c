package com.torbedor.shopping.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A pull-to-refresh container with separate header (pull down) and footer (pull up) listeners.
 */
public class PullToRefreshView extends PullToRefreshLayout {
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				if (mOnHeaderRefreshListener != null) {
					mOnHeaderRefreshListener.onHeaderRefresh(PullToRefreshView.this);
				} else {
					refreshFinish(0);
				}
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				if (mOnFooterRefreshListener != null) {
					mOnFooterRefreshListener.onFooterRefresh(PullToRefreshView.this);
				} else {
					loadmoreFinish(0);
				}
			}
		});
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public void onHeaderRefreshComplete() {
		refreshFinish(0);
	}

	/** Ends the header refresh and shows the given text (e.g. the update time) in the header. */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		setHeaderNote(lastUpdated);
		refreshFinish(0);
	}

	public void onFooterRefreshComplete() {
		loadmoreFinish(0);
	}
}
