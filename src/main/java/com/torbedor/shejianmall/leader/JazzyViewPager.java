/*
 * Extends ViewPager with a per-scroll hook. onPageScrolled finds the pages on both sides of the
 * scroll through the position-to-object map filled by setObjectForPosition and the adapter's
 * isViewFromObject. It moves them for the chosen effect and then lets the pager report the scroll
 * as usual.
 */
package com.torbedor.shejianmall.leader;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * A ViewPager that animates page changes with a transition effect. Pages are registered with
 * setObjectForPosition so the effect can find the views on both sides of a scroll.
 */
public class JazzyViewPager extends ViewPager {
	/** Stack: the incoming page stays in place and the outgoing page slides off above it. */
	public enum TransitionEffect {
		Stack
	}

	/**
	 * Keyed by page position; a position that was never registered gets no effect.
	 */
	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();
	private TransitionEffect mEffect;

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The effect that page scrolls apply from now on. */
	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	private View findViewFromObject(int position) {
		Object o = mObjs.get(position);
		// With no adapter there is nothing to match the object against.
		if (o == null || getAdapter() == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (getAdapter().isViewFromObject(v, o)) {
				return v;
			}
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (mEffect == TransitionEffect.Stack) {
			View left = findViewFromObject(position);
			View right = findViewFromObject(position + 1);
			if (left != null) {
				left.setTranslationX(0);
				// Lifting the outgoing page while a scroll is under way draws it over the incoming
				// one.
				left.setTranslationZ(offset > 0 ? 1 : 0);
			}
			if (right != null) {
				if (offset > 0) {
					// This cancels the pager's own motion for the right page: with width 1080, no
					// margin and offset 0.25, the page moves 810 px left and sits exactly where
					// the screen now starts.
					right.setTranslationX(-(getWidth() + getPageMargin()) * (1 - offset));
				} else {
					right.setTranslationX(0);
				}
				right.setTranslationZ(0);
			}
		}
		// Called after the transforms, so listeners see the pages already in place.
		super.onPageScrolled(position, offset, offsetPixels);
	}
}
