package com.torbedor.notify;

import com.torbedor.shopping.views.BadgeView;

public class NoticeFactroy {
	// 订单数
	public static int ordernum = 0;

	public static BadgeView ordersnumView;

	/**
	 * Shows the badge only for a positive count; a count of zero hides it.
	 */
	public static void showordernum() {
		if (ordernum > 0) {
			if (ordersnumView != null) {
				ordersnumView.setText(ordernum + "");
				ordersnumView.show();
			}
		} else if (ordersnumView != null) {
			ordersnumView.hide();
		}
	}

	public static void hideOrderNum() {
		ordersnumView.hide();
		ordernum = 0;
	}

}
