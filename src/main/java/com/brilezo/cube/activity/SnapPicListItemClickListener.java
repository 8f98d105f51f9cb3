/*
 * Handles taps on list rows. In edit mode it flips the item's checked flag, adds the item to or
 * removes it from selectedItems, recomputes selectedCount from that list, and updates the title
 * and the row's check box. Outside edit mode it opens SnapPicGalleryActivity at the tapped
 * position, passing the files of all items in list order.
 */
package com.brilezo.cube.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.brilezo.cube.R;
import com.brilezo.cube.image.IconInfo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

final class SnapPicListItemClickListener implements AdapterView.OnItemClickListener {
	final SnapPicListActvity mSnappic;

	SnapPicListItemClickListener(SnapPicListActvity snappic) {
		mSnappic = snappic;
	}

	@Override
	public final void onItemClick(AdapterView<?> listView, View itemView, int position, long id) {
		try {
			Log.d("Cube.SnapActivity", "setOnItemClickListener  onItemClick  position" + position + ", mIsEditMode "
					+ mSnappic.editMode);
			
			if (mSnappic.editMode) {

				// The row position indexes allItems directly, since both share the same order.
				IconInfo icon = (IconInfo) mSnappic.allItems.get(position);

				icon.checked = !icon.checked;

				if (icon.checked) {
					mSnappic.selectedItems.add(icon);
					mSnappic.selectedCount = mSnappic.selectedItems.size();
				} else {
					mSnappic.selectedItems.remove(icon);
					mSnappic.selectedCount = mSnappic.selectedItems.size();
				}

				mSnappic.updateTitle();

				CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.snapcheckbox);
				// The check box is set directly, so the row reflects the change without an adapter
				// refresh.
				checkBox.setChecked(icon.checked);

			} else {
				Intent launchIntent = new Intent(mSnappic.getApplicationContext(), SnapPicGalleryActivity.class);
				// The activity is started from the application context, which requires
				// FLAG_ACTIVITY_NEW_TASK.
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				launchIntent.putExtra("position", position);
				Bundle bundle = new Bundle();
				List<File> fileList = new ArrayList<File>();
				for (IconInfo icon : mSnappic.allItems) {
					fileList.add(icon.iconFile);
				}
				// ArrayList and File are both Serializable, so the whole list fits in the bundle
				// under "datalist".
				bundle.putSerializable("datalist", (Serializable) fileList);
				launchIntent.putExtras(bundle);

				mSnappic.getApplicationContext().startActivity(launchIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
