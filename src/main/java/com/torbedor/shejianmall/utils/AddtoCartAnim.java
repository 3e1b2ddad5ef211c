/*
 * Puts the flying view on a new full-window layer added to the decor view, at a start point given
 * in window coordinates, and animates it toward the target's window position. When the animation
 * ends it hides the view and removes the layer, so every call builds and drops its own layer.
 */
package com.torbedor.shejianmall.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * Flies a view from a start point in the window to the cart view on an overlay above the activity.
 */
public class AddtoCartAnim {
	private Activity activity;
	/**
	 * The cart view to fly to; when it is null the flight ends at the window's top left.
	 */
	private View target;

	public AddtoCartAnim(Activity activity, View target) {
		this.activity = activity;
		this.target = target;
	}

	public void setAnim(final View v, int[] start_location) {
		final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
		final FrameLayout layer = new FrameLayout(activity);
		layer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		root.addView(layer);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = start_location[0];
		lp.topMargin = start_location[1];
		// The view must not already have a parent, or addView throws.
		layer.addView(v, lp);

		int[] end_location = new int[2];
		if (target != null) {
			target.getLocationInWindow(end_location);
		}
		// Example: from (100, 800) to a cart at (40, 1700) gives dx -60 and dy 900.
		int dx = end_location[0] - start_location[0];
		int dy = end_location[1] - start_location[1];
		TranslateAnimation moveX = new TranslateAnimation(0, dx, 0, 0);
		moveX.setInterpolator(new LinearInterpolator());
		moveX.setFillAfter(true);
		TranslateAnimation moveY = new TranslateAnimation(0, 0, 0, dy);
		// A linear sideways move combined with an accelerating fall bends the path into an arc.
		moveY.setInterpolator(new AccelerateInterpolator());
		moveY.setFillAfter(true);
		// Passing false lets each child keep its own interpolator instead of sharing the set's.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(moveY);
		set.addAnimation(moveX);
		set.setDuration(600);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				// Removal is posted so the layer leaves the tree after the drawing pass that
				// reported the end.
				root.post(new Runnable() {
					@Override
					public void run() {
						root.removeView(layer);
					}
				});
			}
		});
		v.startAnimation(set);
	}
}
