package com.dalvitia.ui.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvitia.ui.viewbinders.ViewBinder;

import java.util.ArrayList;

/**
 * A list of entities shown through a ViewBinder; every change refreshes the list view.
 */
public class ArrayListAdapter<T> extends BaseAdapter {

	private final Activity mActivity;
	private final ViewBinder<T> mViewBinder;
	private final ArrayList<T> mList = new ArrayList<>();

	public ArrayListAdapter(Activity activity, ViewBinder<T> viewBinder) {
		mActivity = activity;
		mViewBinder = viewBinder;
	}

	/**
	 * Each change calls notifyDataSetChanged, so call these on the main thread.
	 */
	public void add(T item) {
		mList.add(item);
		notifyDataSetChanged();
	}

	/**
	 * The index must lie within 0 to the list's size.
	 */
	public void insert(int index, T item) {
		mList.add(index, item);
		notifyDataSetChanged();
	}

	public void remove(T item) {
		// Removes the first equal item and does nothing when none is found.
		mList.remove(item);
		notifyDataSetChanged();
	}

	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	/**
	 * This is the live list: changing it directly skips notifyDataSetChanged, so the caller must
	 * call that.
	 */
	public ArrayList<T> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it is not stable across inserts or removals.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row keeps its holder as its tag, so the binder reuses it when the row is recycled.
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(mViewBinder.getLayoutId(), parent, false);
			convertView.setTag(mViewBinder.createViewHolder(convertView));
		}
		// groupPos is always 0 for this flat list.
		mViewBinder.bindView(getItem(position), position, 0, convertView, mActivity);
		return convertView;
	}
}
