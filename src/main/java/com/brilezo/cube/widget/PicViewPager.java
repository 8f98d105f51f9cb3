/*
 * A pager that shows each touch first to an optional gesture detector and then to the active
 * page's view, and pages only when that view leaves the touch unhandled. With MyImageView pages,
 * touches at the fitted scale, or after pushing at an image edge, come back unhandled and so turn
 * pages.
 */
package com.brilezo.cube.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.brilezo.cube.R;

public class PicViewPager extends ViewPager {
	/**
	 * Fallback used by findActiveView when no child carries the current item index as its id.
	 */
	private View currentView; 
	private GestureDetector gestureDetector;

	public PicViewPager(Context context) {
		super(context);
	}

	public PicViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final View getCurrentView() {
		return currentView;
	}

	public final void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	public final void setCurrentView(View currentView) {
		this.currentView = currentView;
	}

	/**
	 * Looks up a child whose id equals the current item index, then its R.id.icon_viewpage descendant; with
	 * no such child, falls back to the view set by setCurrentView.
	 */
	public final View findActiveView() {
		View view = findViewById(getCurrentItem());
		if (view != null) {
			view = view.findViewById(R.id.icon_viewpage);
		} else {
			view = this.currentView;
		}
		return view;
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		return super.canScroll(v, checkV, dx, x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event, but its result is ignored, so it cannot consume the
		// touch.
		if (gestureDetector != null)
			gestureDetector.onTouchEvent(event);

		View view = findActiveView();
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			Log.d("Cube.ImageView", "[MyImageView.zoomTo action] = " + action);
		}
		// 子视图处理了事件时不翻页
		boolean res = view.onTouchEvent(event);
		// A touch the page view consumed returns false and never reaches the pager's own handling.
		return res ? false : super.onTouchEvent(event);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}


}
