package com.brilezo.cube.activity;

import android.view.View;
import android.widget.ImageButton;

import com.brilezo.cube.R;
import com.brilezo.cube.util.DialogUtil;

/**
 * Dispatches the edit, cancel, select-all and delete buttons by view id.
 */
final class SnapPicListClickListener implements View.OnClickListener {
	final SnapPicListActvity mSnappic;

	SnapPicListClickListener(SnapPicListActvity snappic) {
		mSnappic = snappic;
	}

	@Override
	public final void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.snappic_edit_button:
			// Edit mode starts with every item selected: flags, selectedItems and selectedCount
			// are all set together.
			mSnappic.editMode = true;
			mSnappic.selectAll = true;
			mSnappic.selectedItems.clear();
			mSnappic.selectedCount = mSnappic.selectAll ? mSnappic.totalCount : 0;
			mSnappic.setItemsSelected(mSnappic.selectAll);
			if (mSnappic.selectAll) {
				mSnappic.selectedItems.addAll(mSnappic.allItems);
			}

			mSnappic.adapter.notifyDataSetChanged();

			mSnappic.updateTitle();

			mSnappic.findViewById(R.id.snappic_editbar).setVisibility(View.VISIBLE);
			mSnappic.findViewById(R.id.snappic_bottombar).setVisibility(View.GONE);

			break;
		case R.id.snappic_cancel:
			mSnappic.exitEditMode();
			break;
		case R.id.snappic_selectAll:
			// Flips the selection. The button then shows the background of the opposite action.
			mSnappic.selectAll = !mSnappic.selectAll;

			mSnappic.setItemsSelected(mSnappic.selectAll);

			mSnappic.adapter.notifyDataSetChanged();

			ImageButton selectAll = (ImageButton) mSnappic.findViewById(id);
			if (mSnappic.selectAll) {
				mSnappic.selectedItems.clear();
				mSnappic.selectedItems.addAll(mSnappic.allItems);
				selectAll.setBackgroundResource(R.drawable.bg_deselectall);
			} else {
				mSnappic.selectedItems.clear();
				selectAll.setBackgroundResource(R.drawable.bg_selectall);
			}

			// The count is taken from totalCount when all items are selected, and is 0 otherwise.
			mSnappic.selectedCount = mSnappic.selectAll ? mSnappic.totalCount : 0;

			mSnappic.updateTitle();
			break;

		case R.id.snappic_delete:
			// Confirmation is asked only when something is selected; otherwise the tap does
			// nothing.
			if (mSnappic.selectedItems.size() > 0) {
				DialogUtil.showDialog(mSnappic,
						mSnappic.getString(R.string.snappic_dialog_title),
						mSnappic.getString(R.string.snappic_dialog_text),
						mSnappic.getString(R.string.snappic_dialog_confirm),
						mSnappic.getString(R.string.snappic_dialog_cancel),
						new SnapPicDeleteConfirmListener(mSnappic));
			}
			break;
		default:
			break;
		}
	}

}
