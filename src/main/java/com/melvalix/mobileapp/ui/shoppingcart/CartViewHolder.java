/*
 * Tracks the checkbox views of the cart list, keyed by group position and by child position within
 * each group, and applies the group and child selection rules directly to those checkboxes.
 * Callers register views with setGroupView and setChildView. The other methods act only on views
 * already stored, so unregistered positions are skipped or treated as checked. Selection here is
 * read from the widgets' isChecked and isEnabled, and a disabled child checkbox counts like an
 * item that cannot be selected.
 */
package com.melvalix.mobileapp.ui.shoppingcart;

import android.util.SparseArray;

import com.melvalix.mobileapp.ui.view.CartChildView;
import com.melvalix.mobileapp.ui.view.CartGroupView;

/**
 * 
 * @类功能说明:购物车缓存视图，包括组数据和组数据下的子项等
 */
public class CartViewHolder {

	/**
	 * Keyed by group position; a later put for the same position replaces the earlier view.
	 */
	private volatile SparseArray<CartGroupView> groupViewMap = new SparseArray<CartGroupView>();
	/**
	 * Inner maps, one per group, keyed by child position and created on the first setChildView for
	 * that group.
	 */
	private volatile SparseArray<SparseArray<CartChildView>> childViewMap = new SparseArray<SparseArray<CartChildView>>();

	/**
	 * 设置每组的视图
	 * 
	 * @param groupPosition
	 * @param groupView
	 */
	public void setGroupView(int groupPosition, CartGroupView groupView) {
		groupViewMap.put(groupPosition, groupView);
	}

	/**
	 * 获取每组的视图
	 * 
	 * @param groupPosition
	 * @return
	 */
	public CartGroupView getGroupView(int groupPosition) {
		return groupViewMap.get(groupPosition);
	}

	/**
	 * 设置每组下的子视图
	 * 
	 * @param groupPosition
	 * @param childPosition
	 * @param childView
	 */
	public void setChildView(int groupPosition, int childPosition,
			CartChildView childView) {
		SparseArray<CartChildView> childSparseArray = childViewMap
				.get(groupPosition);
		if (childSparseArray == null) {
			childSparseArray = new SparseArray<CartChildView>();
			childViewMap.put(groupPosition, childSparseArray);
		}
		childSparseArray.put(childPosition, childView);
	}

	/**
	 * 获取每组下的子视图
	 * 
	 * @param groupPosition
	 * @param childPosition
	 * @return
	 */
	public CartChildView getChildView(int groupPosition, int childPosition) {
		SparseArray<CartChildView> childSparseArray = childViewMap
				.get(groupPosition);
		return childSparseArray == null ? null : childSparseArray
				.get(childPosition);
	}

	/**
	 * 获取每组下的全部子项
	 * 
	 * @param groupPosition
	 * @return
	 */
	public SparseArray<CartChildView> getChildViewMap(int groupPosition) {
		return childViewMap.get(groupPosition);
	}

	/**
	 * 判断组是否被选择
	 * 
	 * @param groupPosition
	 * @return
	 */
	public boolean isGroupChecked(int groupPosition) {
		CartGroupView groupView = getGroupView(groupPosition);
		// A group with no registered view reads as unchecked.
		return groupView == null ? false : groupView.cb_cart_check_group
				.isChecked();
	}

	/**
	 * 判断子项是否被选择，没有视图或不可选的子项视为已选
	 * 
	 * @param groupPosition
	 * @param childPosition
	 * @return
	 */
	public boolean isChildChecked(int groupPosition, int childPosition) {
		CartChildView childView = getChildView(groupPosition, childPosition);
		// A missing view or a disabled checkbox counts as checked, so neither stops
		// isAllGroupandChildChecked from returning true.
		return childView == null ? true : !childView.cb_cart_checkitem
				.isEnabled() ? true : childView.cb_cart_checkitem.isChecked();
	}

	/**
	 * 设置组选中，组下可选的子项也选中
	 * 
	 * @param groupPosition
	 */
	public void setGroupChecked(int groupPosition) {
		CartGroupView groupView = getGroupView(groupPosition);
		if (groupView != null) {
			if (!groupView.cb_cart_check_group.isChecked()) {
				groupView.cb_cart_check_group.setChecked(true);
			}
			// 遍历的子项更新为全选
			SparseArray<CartChildView> childSparseArray = getChildViewMap(groupPosition);
			CartChildView childView;
			if (childSparseArray != null && childSparseArray.size() > 0) {
				// get(j) is a key lookup, so this visits child positions 0 to size()-1.
				for (int j = 0; j < childSparseArray.size(); j++) {
					childView = childSparseArray.get(j);
					// Disabled checkboxes are left as they are, in line with how the data holder
					// skips items whose State is not 0.
					if (!childView.cb_cart_checkitem.isChecked()
							&& childView.cb_cart_checkitem.isEnabled())
						childView.cb_cart_checkitem.setChecked(true);
				}
			}
		}
	}

	/**
	 * 设置组不选，组下子项也不选
	 * 
	 * @param groupPosition
	 */
	public void setGroupUnChecked(int groupPosition) {
		CartGroupView groupView = getGroupView(groupPosition);
		if (groupView != null) {
			if (groupView.cb_cart_check_group.isChecked()) {
				groupView.cb_cart_check_group.setChecked(false);
			}
			// 遍历的子项更新为全不选
			SparseArray<CartChildView> childSparseArray = getChildViewMap(groupPosition);
			CartChildView childView;
			if (childSparseArray != null && childSparseArray.size() > 0) {
				for (int j = 0; j < childSparseArray.size(); j++) {
					childView = childSparseArray.get(j);
					// Unchecks every visited child, enabled or not.
					if (childView.cb_cart_checkitem.isChecked())
						childView.cb_cart_checkitem.setChecked(false);
				}
			}
		}
	}

	/**
	 * 当全部子项都选中时，该组也选中
	 * 
	 * @param groupPosition
	 * @param childPosition
	 */
	public void setChildChecked(int groupPosition, int childPosition) {
		SparseArray<CartChildView> childSparseArray = getChildViewMap(groupPosition);
		if (childSparseArray != null && childSparseArray.size() > 0) {
			boolean allChildChecked = true;
			CartChildView childView;
			for (int j = 0; j < childSparseArray.size(); j++) {
				childView = childSparseArray.get(j);
				// The target is checked before the test in the same pass, so it counts as checked.
				// This test reads only isChecked, so a disabled unchecked child keeps the group
				// from being checked here.
				if (childPosition == j) {
					if (!childView.cb_cart_checkitem.isChecked())
						childView.cb_cart_checkitem.setChecked(true);
				}
				if (!childView.cb_cart_checkitem.isChecked()) {
					allChildChecked = false;
				}
			}
			if (allChildChecked) {
				// 全部子项都选中,该组也要选中
				CartGroupView groupView = getGroupView(groupPosition);
				if (!groupView.cb_cart_check_group.isChecked()) {
					groupView.cb_cart_check_group.setChecked(true);
				}
			}
		}
	}

	/**
	 * 当存在子项不选中时，该组也不选中
	 * 
	 * @param groupPosition
	 * @param childPosition
	 */
	public void setChildUnChecked(int groupPosition, int childPosition) {
		// Does nothing when the child has no registered view; otherwise it clears both the child
		// and its group.
		CartChildView childView = getChildView(groupPosition, childPosition);
		if (childView != null) {
			if (childView.cb_cart_checkitem.isChecked()) {
				childView.cb_cart_checkitem.setChecked(false);
			}
			CartGroupView groupView = getGroupView(groupPosition);
			if (groupView.cb_cart_check_group.isChecked()) {
				groupView.cb_cart_check_group.setChecked(false);
			}
		}
	}

	/**
	 * 全选时，组和子项都选中
	 */
	public void setAllGroupAndChildChecked() {
		if (groupViewMap != null && groupViewMap.size() > 0) {
			// Group positions 0 through size()-1 are passed to setGroupChecked, which skips any
			// position without a view.
			for (int i = 0, j = groupViewMap.size(); i < j; i++) {
				setGroupChecked(i);
			}
		}
	}

	/**
	 * 全不选时，组和子项都不选
	 */
	public void setAllGroupAndChildUnChecked() {
		if (groupViewMap != null && groupViewMap.size() > 0) {
			for (int i = 0, j = groupViewMap.size(); i < j; i++) {
				setGroupUnChecked(i);
			}
		}
	}

	/**
	 * 是否全部选中
	 */
	public boolean isAllGroupandChildChecked() {
		// Only child checkboxes are tested; group checkboxes are not read. No registered groups
		// gives false, and registered groups with no child views give true.
		if (groupViewMap != null && groupViewMap.size() > 0) {
			for (int i = 0, j = groupViewMap.size(); i < j; i++) {
				SparseArray<CartChildView> childSparseArray = getChildViewMap(i);
				int childCount = childSparseArray == null ? 0 : childSparseArray.size();
				for (int k = 0; k < childCount; k++) {
					if (!isChildChecked(i, k))
						return false;
				}
			}
			return true;
		}
		return false;
	}
}
