/*
 * Backs the list of launcher apps the user can pick as favorites. setApps supplies the list and
 * addApp grows it. Each row shows the app's icon, its label and a checkbox wired to the activity's
 * checkedListener. Icons come from the activity's iconCache, keyed by package name, and are loaded
 * through BitmapLoader only on a miss. findAppByPackage, addApp, release and getView need setApps
 * to have been called first; before that, getCount reports 0.
 */
package com.brilezo.cube.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilezo.c.cache.RecentApps;
import com.brilezo.cube.model.FavoriteItem;
import com.brilezo.cube.util.BitmapLoader;
import com.brilezo.cube.R;

import java.util.List;

final class FavoriteAppAdapter extends BaseAdapter {
	final FavoriteAppAcitvity activity;
	private List<FavoriteItem> apps;

	FavoriteAppAdapter(FavoriteAppAcitvity favoriteActivity) {
		this.activity = favoriteActivity;
	}

	/**
	 * Linear scan by package name that returns the first matching item, or null once the index
	 * passes the end of the list.
	 */
	public final FavoriteItem findAppByPackage(String pkgName) {
		for (int i = 0;; i++) {
			if (i >= this.apps.size())
				return null;
			if (this.apps.get(i).getPkgName().equals(pkgName))
				return this.apps.get(i);
		}
	}

	public final void release() {
		// setApps stores the caller's list itself, so clearing here also empties the list that was
		// passed in.
		this.apps.clear();
		this.apps = null;
	}

	public final void addApp(FavoriteItem item) {
		// This does not call notifyDataSetChanged and does not check for duplicates, so the new
		// row shows only after a later refresh.
		this.apps.add(item);
	}

	public final void setApps(List<FavoriteItem> list) {
		this.apps = list;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		if (this.apps == null)
			return 0;
		return this.apps.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.apps.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0L;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		FavoriteItem item = this.apps.get(position);
		if (convertView == null)
			convertView = LayoutInflater.from(this.activity.getApplicationContext()).inflate(R.layout.favorite_app_item, null);
		Drawable icon = this.activity.iconCache.get(item.getPkgName());
		if (icon == null) {
			icon = BitmapLoader.getAppIcon(item.getPkgName());
			this.activity.iconCache.put(item.getPkgName(), icon);
		}
		ImageView iconView = (ImageView) convertView.findViewById(R.id.imgicon);
		// View.setBackground exists from API level 16; older levels use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			iconView.setBackground(icon);
		} else {
			iconView.setBackgroundDrawable(icon);
		}
		((TextView) convertView.findViewById(R.id.txtapp)).setText(item.getLabelName());
		// The package-name tag lets code holding only the row view find its app.
		convertView.setTag(item.getPkgName());
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
		checkBox.setChecked(item.isEnabled());
		// The shared checkedListener reads this position tag to know which item was toggled.
		checkBox.setTag(position);
		checkBox.setOnCheckedChangeListener(this.activity.checkedListener);
		// unchecked rows are disabled once no more apps can be picked
		if (!checkBox.isChecked() && RecentApps.isFull()) {
			// This branch disables only the row view and leaves the checkbox's own enabled state
			// as set earlier; the other branch re-enables both views of a recycled row.
			convertView.setEnabled(false);
		} else {
			checkBox.setEnabled(true);
			convertView.setEnabled(true);
		}
		return convertView;
	}
}
