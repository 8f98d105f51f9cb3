/*
 * Routes the list screen's four buttons by view id. Edit enters edit mode with every item selected
 * and swaps the edit bar for the delete bar. Back leaves edit mode. Select-all toggles between all
 * and none, keeping the item flags, selectedItems, selectedCount and the button image in step.
 * Delete asks for confirmation and passes the answer to SnapPicDeleteConfirmListener.
 */
package com.brilezo.cube.activity;

import android.view.View;
import android.widget.ImageButton;

import com.brilezo.cube.R;
import com.brilezo.cube.util.DialogUtil;

final class SnapPicListClickListener implements View.OnClickListener {
	final SnapPicListActvity mSnappic;

	SnapPicListClickListener(SnapPicListActvity snappic) {
		mSnappic = snappic;
	}

	@Override
	public final void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.snap_btn_edit:
			mSnappic.editMode = true;
			mSnappic.selectAll = true;
			mSnappic.selectedItems.clear();
			// selectAll was just set to true, so selectedCount starts at totalCount and
			// selectedItems gets every item below.
			mSnappic.selectedCount = mSnappic.selectAll ? mSnappic.totalCount : 0;
			mSnappic.setItemsSelected(mSnappic.selectAll);
			if (mSnappic.selectAll) {
				mSnappic.selectedItems.addAll(mSnappic.allItems);
			}

			mSnappic.adapter.notifyDataSetChanged();

			mSnappic.updateTitle();

			mSnappic.findViewById(R.id.snap_frame_del).setVisibility(View.VISIBLE);
			mSnappic.findViewById(R.id.snap_frame_edit).setVisibility(View.GONE);

			break;
		case R.id.snap_btn_back:
			mSnappic.exitEditMode();
			break;
		case R.id.snap_btn_allselect:
			// Each press flips between selecting every item and selecting none.
			mSnappic.selectAll = !mSnappic.selectAll;

			mSnappic.setItemsSelected(mSnappic.selectAll);

			mSnappic.adapter.notifyDataSetChanged();

			// Looking up the clicked id returns this button, whose background then shows the
			// opposite action.
			ImageButton selectAll = (ImageButton) mSnappic.findViewById(id);
			if (mSnappic.selectAll) {
				mSnappic.selectedItems.clear();
				mSnappic.selectedItems.addAll(mSnappic.allItems);
				selectAll.setBackgroundResource(R.drawable.btn_snap_unall_selector);
			} else {
				mSnappic.selectedItems.clear();
				selectAll.setBackgroundResource(R.drawable.btn_snap_all_selector);
			}

			mSnappic.selectedCount = mSnappic.selectAll ? mSnappic.totalCount : 0;

			mSnappic.updateTitle();
			break;

		case R.id.snap_btn_delete:
			// With nothing selected, no dialog is shown.
			if (mSnappic.selectedItems.size() > 0) {
				DialogUtil.showDialog(mSnappic,
						mSnappic.getString(R.string.snap_pic_title_dele),
						mSnappic.getString(R.string.snap_pic_content_dele),
						mSnappic.getString(R.string.snap_pic_ok_dele),
						mSnappic.getString(R.string.cancel),
						new SnapPicDeleteConfirmListener(mSnappic));
			}
			break;
		default:
			break;
		}
	}

}
