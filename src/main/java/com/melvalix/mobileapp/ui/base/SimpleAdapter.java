/*
 * Base list adapter that holds an ArrayList of items and a layout inflater, leaving only getView
 * to subclasses. Count and item ids come straight from the list and positions. setDataList and
 * addDataList replace or extend the list, then notify the attached view to redraw.
 */
package com.melvalix.mobileapp.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class SimpleAdapter<T> extends BaseAdapter {
	public ArrayList<T> mDataList;
	public Context mContext;
	protected LayoutInflater inflater;

	public SimpleAdapter(Context context, ArrayList<T> dataList) {
		this.mContext = context;
		this.mDataList = dataList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before any data arrives.
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {

		return mDataList.size() < 0 ? null : mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

	/**
	 * Empties the held list in place without notifying, so the view updates only at the next
	 * notifyDataSetChanged.
	 */
	public void clear() {
		if (mDataList != null) {
			mDataList.clear();
		}
	}

	/**
	 * 
	 * @Title: setDataList
	 * @Description: 加载数据
	 * @param @param dataList 数据
	 * @return void 返回类型
	 * @throws
	 */
	public void setDataList(ArrayList<T> dataList) {
		// Keeps the caller's list itself, so later edits to that list show after the next notify.
		mDataList = dataList;
		notifyDataSetChanged();
	}

	/**
	 * 
	 * @Title: addDataList
	 * @Description: 加载数据
	 * @param @param dataList 数据
	 * @return void 返回类型
	 * @throws
	 */
	public void addDataList(ArrayList<T> dataList) {
		// With no list yet the given one is adopted; otherwise its items are appended.
		if (mDataList == null) {
			mDataList = dataList;
		} else {
			mDataList.addAll(dataList);
		}
		notifyDataSetChanged();
	}

}
