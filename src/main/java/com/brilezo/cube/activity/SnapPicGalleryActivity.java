/*
 * Shows a full-screen pager over the picture files passed in the intent's "datalist" extra,
 * opening at the "position" extra. Each page is inflated with an empty image, and a load task is
 * queued on a single-thread pool. That task decodes the file at about screen size and posts
 * message 40003 to a main-thread handler, which puts every loaded bitmap into the pager's current
 * children. Pages are tracked in activeViews and in viewsByPosition keyed by position, and
 * trimNavViews clears the images of pages more than one step away from the selection. A single tap
 * or the back key closes the gallery, and onDestroy releases the bitmaps, the pool and the
 * handler.
 */
package com.brilezo.cube.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilezo.app.AppState;
import com.brilezo.cube.R;
import com.brilezo.cube.image.IconInfo;
import com.brilezo.cube.threadpool.ThreadPool;
import com.brilezo.cube.widget.PicViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SnapPicGalleryActivity extends Activity implements Handler.Callback {

	/**
	 * One entry per file in the datalist, in the same order as the pager positions.
	 */
	List<IconInfo> pictures = new ArrayList<IconInfo>();
	/**
	 * Pages near the selection whose tag holds their position; trimNavViews and destroyItem take
	 * entries out.
	 */
	List<View> activeViews = new ArrayList<View>(4);
	SparseArray<View> viewsByPosition = new SparseArray<View>(4);
    /**
     * Given to the pager as its page count; it stays 0 when the extras hold no datalist.
     */
    int totalCount;
    ThreadPool bitmapCache;
    
    /**
     * The position is 1-based here, so callers add 1 to the pager index.
     */
    final void updateCountText(int position) {
		TextView countView = (TextView)findViewById(R.id.txt_viewpage_num);
		countView.setText(String.format(getString(R.string.snap_pic_viewpager_num), position, totalCount));
	}

    Handler handler;
    int pendingIndex;

    /** Pager scroll state, 0 when idle. */
    int scrollState;

    // decodes the picture file into the icon's bitmap, sampled down to about the screen's size
    static void decodeIcon(IconInfo info) {
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	// The first pass reads only the dimensions, without allocating pixels.
    	options.inJustDecodeBounds = true;
    	BitmapFactory.decodeFile(info.iconFile.getAbsolutePath(), options);
    	// The sample size is the larger of the two integer ratios of file side to screen side. For
    	// example, a 4000x3000 file on a 1080x1920 screen gives max(3, 1) = 3, while 0 or 1 means
    	// full size. The max with 1 prevents division by zero before the sides are set.
    	options.inSampleSize = Math.max(options.outWidth / Math.max(AppState.minScreenSide, 1), options.outHeight / Math.max(AppState.maxScreenSide, 1));
    	options.inJustDecodeBounds = false;
    	info.setBitmap(BitmapFactory.decodeFile(info.iconFile.getAbsolutePath(), options));
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.snap_pic_gallery);
		
		// Extras must be present, and every list element must be a File, or the casts throw.
		List<?> datas = (List<?>) getIntent().getExtras().get("datalist");
		if (datas != null) {
			for (Object obj : datas) {
				IconInfo ii = new IconInfo();
				ii.iconFile = (File) obj;
				ii.className = ii.iconFile.getName();
				pictures.add(ii);
			}
			totalCount = pictures.size();
		}
		
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		// Stored sorted into shorter and longer side, because decodeIcon divides width by the min
		// side and height by the max side.
		AppState.minScreenSide = Math.min(dm.widthPixels, dm.heightPixels);
		AppState.maxScreenSide = Math.max(dm.widthPixels, dm.heightPixels);

		// A single worker thread means decodes run one at a time, in the order they were queued.
		bitmapCache = new ThreadPool(1);

		// Bound to the main looper so that handleMessage can touch views.
		handler = new Handler(getMainLooper(), this);

		PicViewPager view = (PicViewPager) findViewById(R.id.viewpager);

		int pictureIndex = getIntent().getIntExtra("position", 0);

		view.setAdapter(new PicPagerAdapter());

		view.setCurrentItem(pictureIndex);

		// The pager index starts at 0, while the counter text starts at 1.
		updateCountText(pictureIndex + 1);

		view.setGestureDetector(new GestureDetector(getApplicationContext(),
				new PicGestureListener()));

		view.setOnPageChangeListener(new PicPageChangeListener());
    }
    
	@Override
	protected void onDestroy() {
		// Everything runs inside one try block, so an exception skips all remaining cleanup steps
		// and is only printed.
		try {
		    super.onDestroy();
			if (pictures != null) {
				for (IconInfo ii : pictures) {
					ii.reset();
				}
				pictures.clear();
				pictures = null;
			}
			if (bitmapCache != null) {
				bitmapCache.shutdown();
				bitmapCache = null;
			}
			// Drops any load-finished messages still queued, so none reach handleMessage after the
			// views are released.
			handler.removeCallbacksAndMessages(null);
			handler = null;
			if (activeViews != null) {
				for (View v : activeViews) {
					ImageView iv = (ImageView) v.findViewById(R.id.icon_viewpage);
					if (iv != null) {
						iv.setImageBitmap(null);
					}
				}
				activeViews.clear();
				activeViews = null;
			}
			if (viewsByPosition != null) {
				final int count = viewsByPosition.size();
				for (int i = 0; i < count; i++) {
					View v = viewsByPosition.valueAt(i);
					if (v != null) {
						ImageView iv = (ImageView) v.findViewById(R.id.icon_viewpage);
						if (iv != null) {
							iv.setImageBitmap(null);
						}
					}
				}
				viewsByPosition.clear();
				viewsByPosition = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	ret = true;
        } else {
        	ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
        	ret = true;
        } else {
        	ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }
    
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

    private class PicPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
        	return totalCount;
        }

        @Override
        public Object instantiateItem(ViewGroup parent, final int position) {
        	// Only reachable for positions past the list; it returns the stored view, which may be
        	// null.
        	if(position>pictures.size()-1) {
        		return viewsByPosition.get(position);
        	}
        	
        	View pic = createView(position);
            // Counts this page plus listed pages within one position of it, and lists the new page
            // only when that count is at most three. For example, at position 3 with pages 2 and 4
            // listed, the count is 3 and the page is added.
            int viewCount = 1;
            final int countActiveViews = activeViews.size();
            for (int i = 0; i < countActiveViews; i++) {
            	View navView = activeViews.get(i);
            	if (navView != pic) {
            		final int navIndex = (Integer)navView.getTag();
            		if (navIndex >= position - 1 && navIndex <= position + 1) {
	            		viewCount++;
	            	}
	            }
            }
            if (viewCount <= 3) {
            	activeViews.add(pic);
            }
            // append behaves like put when the key is not larger than every existing key.
            viewsByPosition.append(position, pic);
            parent.addView(pic);
            return pic;
        }

        /**
         * The page leaves the parent and both collections; bitmaps of distant pages still listed
         * are cleared in trimNavViews.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        	container.removeView((View) object);
        	activeViews.remove(object);
        	viewsByPosition.remove(position);
        }

        private View createView(final int position) {
        	LayoutInflater inflater = LayoutInflater.from(SnapPicGalleryActivity.this);
        	RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.snap_pic_gallery_item, null);
            // The tag holds the position that trimNavViews and handleMessage read back.
            relativeLayout.setTag(position);
            // PicViewPager finds the page shown by this id.
            relativeLayout.setId(position);

        	// With no bitmap yet, only the scale type is set, and the inflated image stays as it
        	// is.
        	updateView(relativeLayout, null);
        	
        	// A load is queued for each created page, and onPageSelected queues another one for
        	// the selected index.
        	bitmapCache.addTask(new LoadBitmapRunnable(position));
            return relativeLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view.equals(o);
        }
    }

    private class PicGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent ev) {
            return super.onDown(ev);
        }

        @Override
        public boolean onDoubleTap(MotionEvent ev) {
            return super.onDoubleTap(ev);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            // Any single tap closes the gallery.
            finish();
            return super.onSingleTapUp(ev);
        }
    }

    class PicPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            updateCountText(position + 1);
            trimNavViews(position);
            // A load is queued only for an index inside the list.
            if (position >= 0 && position < totalCount) {
            	pendingIndex = position;
				bitmapCache.addTask(new LoadBitmapRunnable(position));
            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        	
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
    
    /**
     * Keeps the selected page and its two neighbors, so position 5 keeps pages 4 to 6. Listed
     * pages outside that window are dropped when their index is out of range, and otherwise only
     * have their image cleared. Pages inside the window have their image cleared while their
     * picture is still unloaded.
     */
    void trimNavViews(int position) {
		final int countActiveViews = activeViews.size();
		// Walks backwards so that remove(i) does not shift entries not yet visited.
		for (int i = countActiveViews - 1; i >= 0; i--) {
			View navView = activeViews.get(i);
			int viewIndex = (Integer) navView.getTag();
			if (viewIndex < position - 1 || viewIndex > position + 1) {
				if (viewIndex < 0 || viewIndex >= totalCount) {
					activeViews.remove(i);
					viewsByPosition.remove(viewIndex);
				} else {
					ImageView navImage = (ImageView) navView.findViewById(R.id.icon_viewpage);
					if (navImage != null) {
						navImage.setImageBitmap(null);
					}
				}
			}
		}
		// pictures is null after onDestroy; the count of 0 then skips the second pass.
		final int picCount = pictures != null ? pictures.size() : 0;
		if (position < picCount) {
			for (int pageIndex = position - 1; pageIndex <= position + 1; pageIndex++) {
				// At position 0 the index -1 has no stored view, so get returns null and that page
				// is skipped.
				if (pageIndex < picCount) {
					View pageView = viewsByPosition.get(pageIndex);
					if (pageView != null) {
						ImageView pageImage = (ImageView) pageView.findViewById(R.id.icon_viewpage);
						if (pageImage != null && pictures.get(pageIndex).iconDrawable == null) {
							pageImage.setImageBitmap(null);
						}
					}
				}
			}
		}
	}

    /**
     * A null bitmap leaves the current image untouched; this is the case when a page is first
     * created.
     */
    private void updateView(View view, Bitmap bitmap) {
    	if (view != null) {
            ImageView image = (ImageView) view.findViewById(R.id.icon_viewpage);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if(bitmap != null) {
            	image.setImageBitmap(bitmap);
            }
        }
    }

	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch(msg.what) {
				
				// a picture bitmap finished loading
				case 40003:
					ViewPager gallery = (ViewPager) findViewById(R.id.viewpager);
					gallery.getCurrentItem();
					// Only children attached to the pager are refreshed, and each one whose
					// picture has a drawable is set again, not just the one that just finished.
					int childCount = gallery.getChildCount();
					for (int i = 0; i < childCount; i++) {
						View childView = gallery.getChildAt(i);
						int currentPosition = (Integer)childView.getTag();
						if (pictures.get(currentPosition).iconDrawable != null) {
							ImageView image = (ImageView) childView.findViewById(R.id.icon_viewpage);
							if(image != null) {
								image.setImageBitmap(pictures.get(currentPosition).iconDrawable.getBitmap());
							}
						}
					}
					return true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	class LoadBitmapRunnable implements Runnable {
		
		private final int index;
		
		LoadBitmapRunnable(int index) {
			this.index = index;
		}
		
		public void run() {
			// Runs on the pool thread. After onDestroy sets pictures or handler to null, the
			// resulting exception is caught here.
			try {
				IconInfo ii = pictures.get(index);
				decodeIcon(ii);
				// The message is posted only when decoding left a drawable on the icon.
				if (ii.iconDrawable != null) {
					Message msg = handler.obtainMessage();
					msg.what = 40003;
					handler.sendMessage(msg);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

}
