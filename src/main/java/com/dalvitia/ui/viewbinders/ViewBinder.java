package com.dalvitia.ui.viewbinders;

import android.app.Activity;
import android.view.View;

import com.dalvitia.ui.viewholders.BaseViewHolder;

/**
 * Makes and fills the row view of one list entity for ArrayListAdapter.
 */
public abstract class ViewBinder<T> {

	private final int mLayoutId;

	public ViewBinder(int layoutId) {
		mLayoutId = layoutId;
	}

	public int getLayoutId() {
		return mLayoutId;
	}

	/**
	 * Called once per new row. The holder becomes the row's tag.
	 */
	public abstract BaseViewHolder createViewHolder(View convertView);

	/**
	 * Called for every row shown, whether new or recycled; ArrayListAdapter always passes 0 as
	 * groupPos.
	 */
	public abstract void bindView(T entity, int position, int groupPos, View convertView, Activity act);
}
