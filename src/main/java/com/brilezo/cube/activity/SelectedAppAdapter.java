/*
 * Holds the apps the user has selected, kept unique by package name. addApp and removeApp notify
 * the view whenever they change the list. Icons share the activity's iconCache with
 * FavoriteAppAdapter, so an icon loaded in one list is reused in the other. The icon and the
 * action button carry the package name as their tag and send taps to the activity's
 * itemClickListener, which identifies the app by that tag rather than by position. After release,
 * getCount is 0 and the other methods have no list to use.
 */
package com.brilezo.cube.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.brilezo.cube.model.FavoriteItem;
import com.brilezo.cube.util.BitmapLoader;
import com.brilezo.cube.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class SelectedAppAdapter extends BaseAdapter {
	final FavoriteAppAcitvity activity;
	/**
	 * 4 is only the initial capacity; the list grows past it.
	 */
	private List<FavoriteItem> apps = new ArrayList(4);

	SelectedAppAdapter(FavoriteAppAcitvity favoriteActivity) {
		this.activity = favoriteActivity;
	}

	public final void release() {
		this.apps.clear();
		this.apps = null;
	}

	/**
	 * A mismatch continues the loop, a match sets found and returns unchanged, and an exhausted
	 * iterator appends once and notifies. With [a, b], adding b changes nothing, while adding c
	 * gives [a, b, c].
	 */
	public final void addApp(FavoriteItem item) {
		String pkgName = item.getPkgName();
		Iterator<FavoriteItem> iterator = this.apps.iterator();
		boolean found = false;
		while (true) {
			if (iterator.hasNext()) {
				if (!iterator.next().getPkgName().equals(pkgName))
					continue;
				found = true;
			}
			if (found)
				return;
			this.apps.add(item);
			notifyDataSetChanged();
			break;
		}
	}

	public final void removeApp(FavoriteItem item) {
		// Removing inside the for-each works here because break follows at once, so the iterator
		// never advances after the change. Matching is by package name, so a different object with
		// the same package removes the stored one.
		for (FavoriteItem app : this.apps) {
			if (!item.getPkgName().equals(app.getPkgName()))
				continue;
			if (this.apps.remove(app))
				notifyDataSetChanged();
			break;
		}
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
		return 0L;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		FavoriteItem item = this.apps.get(position);
		if (convertView == null)
			convertView = LayoutInflater.from(this.activity.getApplicationContext()).inflate(R.layout.favorite_selected_app_item, null);
		Drawable icon = this.activity.iconCache.get(item.getPkgName());
		if (icon == null) {
			icon = BitmapLoader.getAppIcon(item.getPkgName());
			this.activity.iconCache.put(item.getPkgName(), icon);
		}
		convertView.setTag(item.getPkgName());
		ImageView iconView = (ImageView) convertView.findViewById(R.id.img_selected_icon);
		if (Build.VERSION.SDK_INT >= 16) {
			iconView.setBackground(icon);
		} else {
			iconView.setBackgroundDrawable(icon);
		}
		ImageButton actionButton = (ImageButton) convertView.findViewById(R.id.btn_selected_icon);
		actionButton.setOnClickListener(this.activity.itemClickListener);
		actionButton.setTag(item.getPkgName());
		// This looks up the same img_selected_icon view as iconView, so the icon and the button
		// share one listener and one tag.
		ImageView clickView = (ImageView) convertView.findViewById(R.id.img_selected_icon);
		clickView.setOnClickListener(this.activity.itemClickListener);
		clickView.setTag(item.getPkgName());
		return convertView;
	}
}
