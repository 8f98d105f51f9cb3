/*
 * Requests nine redraws of a FloatView 10 ms apart, sleeping on the thread that runs it; FloatView
 * posts it to its main-looper handler.
 */
package com.brilezo.floating.view;

final class RedrawTask implements Runnable {
	final FloatView view;

	RedrawTask(FloatView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		int count = 0;
		do {
			if (++count >= 10) {
				return;
			}
			view.postInvalidate();
			try {
				Thread.sleep(10L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} while (true);
	}
}
