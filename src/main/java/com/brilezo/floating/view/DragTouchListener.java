/*
 * Counts which way each edge handle is dragged sideways. On ACTION_DOWN it records the touched
 * handle's window position and size. On each ACTION_MOVE it compares the finger's x with the
 * service's lastTouchX and moves that handle's drag counter up or down. It always returns false,
 * so the view's own touch handling still runs.
 */
package com.brilezo.floating.view;

import android.view.MotionEvent;
import android.view.View;

final class DragTouchListener implements View.OnTouchListener {
	
	float startY, startX;
    float startHeight, startWidth;
	final FloatService service;
	
	DragTouchListener(FloatService service) {
		this.service = service;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (v == service.leftView) {
		    	startX = service.leftParams.x;
				startY = service.leftParams.y;
		    	startWidth = service.leftParams.width;
		    	startHeight = service.leftParams.height;
		    } else {
		    	startX = service.rightParams.x;
				startY = service.rightParams.y;
				startWidth = service.rightParams.width;
		    	startHeight = service.rightParams.height;
		    }
		    break;
		case MotionEvent.ACTION_MOVE:
		    // The difference is cut to an int, so a move of under one pixel gives 0. A zero move
		    // counts as outward: the left counter drops because it is not > 0, and the right
		    // counter drops because it is not < 0.
		    int xDiff = (int) (x - service.lastTouchX);
		    if (v == service.leftView) {
				if (xDiff > 0) {
					service.leftDragCount++;
				} else {
					service.leftDragCount--;
				}
		    } else if (v == service.rightView) {
		    	if (xDiff < 0) {
		    		service.rightDragCount++;
		    	} else {
		    		service.rightDragCount--;
		    	}
		    }
		    break;
		case MotionEvent.ACTION_UP:
		    if (service.rightDragCount > 0 || service.leftDragCount > 0) {
		    }
		    break;
		}
		// This runs after every action, DOWN included, so the first MOVE is measured from the
		// touch-down point. Both handles share this one field on the service.
		service.lastTouchX = x;
		return false;
	}
}
