/*
 * Holds the cart's group list and keeps the Checked flags of each group and its product children
 * consistent. Readers resolve a group by index, then its listProductInfo, and return null or 0
 * when the list or the group is missing. Writers set Checked to 1 or 0 on groups and children. A
 * child whose State is not 0 is left alone when selecting and is ignored when testing for
 * all-selected, so such items never stop a group from counting as fully selected.
 * getCheckedDataList then builds a filtered structure that holds only the checked children.
 */
package com.melvalix.mobileapp.ui.shoppingcart;

import com.melvalix.mobileapp.bean.CartShopListData;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @类功能说明:购物车缓存数据,包括组数据和组数据下的子项等
 */
public class CartDataHolder {

	/**
	 * volatile makes a newly set list reference visible across threads; it does not guard reads or
	 * writes inside the list.
	 */
	private volatile List<CartShopListData.CartShopData> contentData;

	public List<CartShopListData.CartShopData> getContentData() {
		return contentData;
	}

	public void setContentData(List<CartShopListData.CartShopData> contentData) {
		this.contentData = contentData;
	}

	/**
	 * 获取每组数据
	 * 
	 * @param groupPosition
	 * @return
	 */
	public CartShopListData.CartShopData getGroupData(int groupPosition) {
		// A null list yields null, but an index outside the list still throws from List.get.
		return contentData == null ? null : contentData.get(groupPosition);
	}

	/**
	 * 获取组数
	 * 
	 * @return
	 */
	public int getGroupCount() {
		return contentData == null ? 0 : contentData.size();
	}

	/**
	 * 获取每组下的子数据
	 * 
	 * @param groupPosition
	 * @param childPosition
	 * @return
	 */
	public CartShopListData.ProductInfo getChildData(int groupPosition,
			int childPosition) {
		List<CartShopListData.ProductInfo> childDataList = getChildDataList(groupPosition);
		return childDataList == null ? null : childDataList.get(childPosition);
	}

	/**
	 * 获取每组下的全部的集合
	 * 
	 * @param groupPosition
	 * @return
	 */
	public List<CartShopListData.ProductInfo> getChildDataList(
			int groupPosition) {
		CartShopListData.CartShopData groupData = getGroupData(groupPosition);
		// Null when the group is missing or its product list was never set; getChildCount and
		// getChildData turn that into 0 or null.
		return groupData == null ? null : groupData.listProductInfo;
	}

	/**
	 * 获取每组下的子项数目
	 * 
	 * @param groupPosition
	 * @return
	 */
	public int getChildCount(int groupPosition) {
		List<CartShopListData.ProductInfo> childDataList = getChildDataList(groupPosition);
		return childDataList == null ? 0 : childDataList.size();
	}

	/**
	 * 组选中时，组和组下可选(State为0)的子项都选中
	 * 
	 * @param groupPosition
	 */
	public void setGroupChecked(int groupPosition) {
		// Unlike getGroupData, this reads contentData without a null test, so a list must have
		// been set first.
		CartShopListData.CartShopData groupData = contentData
				.get(groupPosition);
		if (groupData != null) {
			groupData.Checked = 1;
			List<CartShopListData.ProductInfo> childDataList = groupData.listProductInfo;
			if (childDataList != null) {
				for (CartShopListData.ProductInfo childData : childDataList) {
					// Only State 0 children are switched on; the others keep whatever Checked
					// value they had.
					if (childData.State == 0) {
						childData.Checked = 1;
					}
				}
			}
		}
	}

	/**
	 * 组不选时，组和子项都不选
	 * 
	 * @param groupPosition
	 */
	public void setGroupUnChecked(int groupPosition) {
		CartShopListData.CartShopData groupData = contentData
				.get(groupPosition);
		if (groupData != null) {
			groupData.Checked = 0;
			List<CartShopListData.ProductInfo> childDataList = groupData.listProductInfo;
			if (childDataList != null) {
				for (CartShopListData.ProductInfo childData : childDataList) {
					// Clearing ignores State, so every child ends unchecked, including those that
					// selecting would skip.
					childData.Checked = 0;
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
		CartShopListData.CartShopData groupData = contentData
				.get(groupPosition);
		if (groupData != null) {
			List<CartShopListData.ProductInfo> childDataList = groupData.listProductInfo;
			if (childDataList != null) {
				boolean allChecked = true;
				CartShopListData.ProductInfo childData;
				for (int i = 0, j = childDataList.size(); i < j; i++) {
					childData = childDataList.get(i);
					// The target child is marked before the test in the same pass, so it counts as
					// checked. Children with State != 0 are skipped, as in isAllChildSelected. For
					// children [checked, unchecked with State 1, target], the group is checked.
					if (i == childPosition) {
						childData.Checked = 1;
					}
					if (childData.State == 0 && childData.Checked == 0) {
						allChecked = false;
					}
				}
				if (allChecked) {
					groupData.Checked = 1;
				}
			}
		}
	}

	/**
	 * 子项不选中时，该组也不选中
	 * 
	 * @param groupPosition
	 * @param childPosition
	 */
	public void setChildUnChecked(int groupPosition, int childPosition) {
		CartShopListData.CartShopData groupData = contentData
				.get(groupPosition);
		if (groupData != null) {
			// One unchecked child is enough to clear the group, so the group is cleared without
			// looking at the other children.
			groupData.Checked = 0;
			List<CartShopListData.ProductInfo> childDataList = groupData.listProductInfo;
			if (childDataList != null) {
				CartShopListData.ProductInfo childData = childDataList.get(childPosition);
				childData.Checked = 0;
			}
		}
	}

	public boolean isGroupSelected(int groupPosition) {
		CartShopListData.CartShopData groupData = contentData
				.get(groupPosition);
		// Any non-zero Checked counts as selected, while getCheckedDataList takes only children
		// whose Checked is exactly 1.
		return groupData != null && groupData.Checked != 0;
	}

	public boolean isChildSelected(int groupPosition, int childPosition) {
		CartShopListData.ProductInfo childData = getChildData(groupPosition,
				childPosition);
		return childData != null && childData.Checked != 0;
	}

	/**
	 * 组下可选(State为0)的子项是否都已选中
	 * 
	 * @param groupPosition
	 * @return
	 */
	public boolean isAllChildSelected(int groupPosition) {
		List<CartShopListData.ProductInfo> childDataList = getChildDataList(groupPosition);
		if (childDataList != null) {
			for (CartShopListData.ProductInfo childData : childDataList) {
				// A null entry makes the group not fully selected. An empty list returns true and
				// a missing list returns false. Example: children [State 0 Checked 1, State 1
				// Checked 0] give true.
				if (childData == null
						|| (childData.State == 0 && childData.Checked == 0)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public boolean isAllGroupAndChildSelected() {
		// An empty or unset cart reports false, and any group whose product list is null also
		// makes the result false through isAllChildSelected.
		if (contentData != null && contentData.size() > 0) {
			for (int i = 0; i < contentData.size(); i++) {
				if (!isAllChildSelected(i))
					return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * 全选时，全部组设置为选中
	 */
	public void setAllGroupAndChildChecked() {
		int groupCount = getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			// Reuses the per-group rule, so children whose State is not 0 keep their flags.
			setGroupChecked(i);
		}
	}

	/**
	 * 全不选时，全部组设置为不选
	 */
	public void setAllGroupAndChildUnChecked() {
		int groupCount = getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			setGroupUnChecked(i);
		}
	}

	/**
	 * 存货被选中数据缓存
	 */
	public List<CartShopListData.CartShopData> getCheckedDataList() {
		if(contentData == null) return null;
		List<CartShopListData.CartShopData> groupList = new ArrayList<CartShopListData.CartShopData>();
		List<CartShopListData.ProductInfo> childList;
		for(CartShopListData.CartShopData groupData : contentData){
			List<CartShopListData.ProductInfo> childDataList = groupData.listProductInfo;
			if(childDataList != null){
				// childList is reset for each group and created lazily, so a group with no checked
				// child adds nothing to the result.
				childList = null;
				for(CartShopListData.ProductInfo childData : childDataList){
					if (childData.Checked == 1) {
						if (childList == null) {
							childList = new ArrayList<CartShopListData.ProductInfo>();
						}
						childList.add(childData);
					}
				}
				// 有选中子项的组，复制组的店铺信息，只带上选中的子项
				if (childList != null) {
					// CartShopData is an inner class, so a throwaway CartShopListData instance is
					// built to construct it. The new group shares shopInfo and the same
					// ProductInfo objects with the cache, so edits to those items show in both.
					CartShopListData.CartShopData checkedGroup = new CartShopListData().new CartShopData();
					checkedGroup.shopInfo = groupData.shopInfo;
					checkedGroup.Checked = groupData.Checked;
					checkedGroup.listProductInfo = childList;
					groupList.add(checkedGroup);
				}
			}
		}
		// Returns an empty list when the cart exists but nothing is checked, and null only when no
		// cart data was set.
		return groupList;
	}
}
