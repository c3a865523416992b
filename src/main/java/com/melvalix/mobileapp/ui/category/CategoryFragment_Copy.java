/*
 * Shows seven product-category grids, each tied to a fixed category ID (3, 4, 5, 6, 7, 22, 41),
 * and opens a product list when a cell is tapped. Each grid gets a CategoryItemAdapter whose cells
 * are "全部", the sub-category names, and, above 14 names, a more/less toggle. onResume fetches
 * every category whose adapter is still null by posting the area code and category ID to one
 * endpoint. Each parsed response goes to LoadClassifyData, which creates or refreshes that
 * category's adapter, and most responses are also cached in the SP_CATEGORY preferences file. An
 * address-change event from EventBus clears that file and calls loadData, which uses cached JSON
 * where present and fetches otherwise.
 */
package com.melvalix.mobileapp.ui.category;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.bean.ProCategoryBean;
import com.melvalix.mobileapp.global.Const;
import com.melvalix.mobileapp.global.Key;
import com.melvalix.mobileapp.ui.base.DefaultAddressChanged;
import com.melvalix.mobileapp.ui.view.MyGridView;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.LogUtil;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ProgressUtils;
import com.melvalix.mobileapp.utils.SharedPreferencesUtil;
import com.melvalix.mobileapp.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分类fragment类
 * 
 */
public class CategoryFragment_Copy extends Fragment {

	/**
	 * 日志标签
	 */
	public String TAG = CategoryFragment_Copy.class.getSimpleName();
	
 	/**
 	 * Holds the one fragment handed out by getInstance; because it is static, the same object and
 	 * the adapters in its fields outlive any single view it builds.
 	 */
 	private static CategoryFragment_Copy instance = null;
 
 
	@ViewInject(R.id.gv_liquor_stock) private MyGridView gv_liquor_stock;
	@ViewInject(R.id.gv_red_wine) private MyGridView gv_red_wine;
	@ViewInject(R.id.gv_foreign_wine) private MyGridView gv_foreign_wine;
	@ViewInject(R.id.gv_beer) private MyGridView gv_beer;
	@ViewInject(R.id.gv_beverage) private MyGridView gv_beverage;
	@ViewInject(R.id.gv_food) private MyGridView gv_food;
	@ViewInject(R.id.gv_yellow_wine) private MyGridView gv_yellow_wine;
	
	/**
	 * One adapter per grid, created on the first list for its category ID in LoadClassifyData;
	 * onResume treats null as "this category has not been loaded yet".
	 */
	private CategoryItemAdapter liquorBaseAdapter; //白酒
	private CategoryItemAdapter redWineAdapter;  //红酒
	private CategoryItemAdapter foreignWineAdapter; //洋酒
	private CategoryItemAdapter beerAdapter;   //啤酒
	private CategoryItemAdapter beverageAdapter; //饮料
	private CategoryItemAdapter foodAdapter ; //食品
	private CategoryItemAdapter yelloWineAdapter; //黄酒
	
 

	/**
	 * Argument key under which getInstance stores the show text.
	 */
	public static final String SHOW_TEXT = "show_text";

	/**
	 * 获取单例fragment
	 * 
	 * @param showText 显示文本
	 * @return
	 */

	public static CategoryFragment_Copy getInstance(String showText) {

		// Only the first call builds the fragment and stores its argument; later calls return the
		// same object and drop theirs, e.g. getInstance("a") then getInstance("b") both give a
		// fragment whose SHOW_TEXT is "a".
		if (instance == null) {
			instance = new CategoryFragment_Copy();
			Bundle bundle = new Bundle();
			bundle.putString(SHOW_TEXT, showText);
			instance.setArguments(bundle);

		}
		return instance;
	}

	/**
	 * Runs each time the view is built: binds views, registers for address events, wipes the
	 * category cache and wires the grids; the data itself is requested in onResume.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_category, null);
		// Must run before any gv_ field is used below, since injection is what assigns them.
		ViewUtils.inject(this, view);
		// This is paired with the unregister in onDestroy. Address-change events reach
		// onEventMainThread only while registered.
		// A view made again (back stack) finds it still registered.
		if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
		
		//清空本地分类数据
		SharedPreferencesUtil.getInstance(Key.SP_CATEGORY).clearShareFile();
		
		// ColorDrawable(0) is fully transparent, so a tapped cell draws no selector highlight; the
		// same is set on all seven grids.
		gv_liquor_stock.setSelector(new ColorDrawable(0)); 
		gv_red_wine.setSelector(new ColorDrawable(0));  
		gv_foreign_wine.setSelector(new ColorDrawable(0));  
		gv_beer .setSelector(new ColorDrawable(0));  
		gv_beverage.setSelector(new ColorDrawable(0));  
		gv_food.setSelector(new ColorDrawable(0));  
		gv_yellow_wine.setSelector(new ColorDrawable(0));  
		
		
		// Each listener passes its grid's fixed category ID and adapter field; the field is read
		// when the click happens, and a grid only has cells once LoadClassifyData has set that
		// adapter.
		gv_liquor_stock.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				gvItemClick(position,3,liquorBaseAdapter);
			}
		});
		
		gv_beer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				gvItemClick(position,4,beerAdapter);
			}
		});
		gv_foreign_wine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				gvItemClick(position,6,foreignWineAdapter);
			}
		});
		gv_red_wine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				gvItemClick(position,5,redWineAdapter);
			}
		});
		gv_beverage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				gvItemClick(position,7,beverageAdapter);
			}
		});
		gv_food.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				gvItemClick(position,22,foodAdapter);
			}
		});
		gv_yellow_wine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				gvItemClick(position,41,yelloWineAdapter);
			}
		});
		
		return view;
	}
	
	

	/**
	 * 对gridview的item点击进行统一处理
	 * @param position
	 * @param categoryID
	 * @param categoryItemAdapter
	 */
	protected void gvItemClick(int position, int categoryID, CategoryItemAdapter categoryItemAdapter) {
				
		// Cell 0 is always "全部" and opens the whole category with an empty value name; cell n from
		// 1 up opens entry n-1. With 14 or fewer entries every later cell is a name, e.g. 10
		// entries give cells 1..10 for entries 0..9.
		if(categoryItemAdapter.classifyData.size() <= 14 ){
			if(position==0){
				MmqUtils.toProList(getActivity(), "product",String.valueOf(categoryID),"");
			}else if(position <categoryItemAdapter.getCount()){
				MmqUtils.toProList(getActivity(), "product",String.valueOf(categoryID),categoryItemAdapter.classifyData.get(position-1).ValueName);
			}
		} else if(categoryItemAdapter.classifyData.size() > 14){
			if(position==0){
				MmqUtils.toProList(getActivity(), "product",String.valueOf(categoryID),"");
			}else if(position <categoryItemAdapter.getCount()-1){
				MmqUtils.toProList(getActivity(), "product",String.valueOf(categoryID),categoryItemAdapter.classifyData.get(position-1).ValueName);
			}else{  
				// 最后一项切换“更多/收起”
				if(!categoryItemAdapter.isAllShowing) categoryItemAdapter.isAllShowing =true; else categoryItemAdapter.isAllShowing =false;
				// The redraw makes getCount and getView read the flipped flag, so the grid grows
				// or shrinks.
				categoryItemAdapter.notifyDataSetChanged();					
			}
		}
	}



	/**从本地加载分类列表数据，无本地数据时从网络加载
	 * 
	 */
	private void loadData() {
		
		//3.查询白酒
		String sp_liquor_data = (String) SharedPreferencesUtil.getInstance(Key.SP_CATEGORY).getValueByKey(Key.SP_LIQUOR, "");
		// Each of the seven blocks prefers the JSON string in SP_CATEGORY and fetches that one
		// category only when the stored value is missing or empty, so cached and fetched
		// categories can mix in one call.
		if(sp_liquor_data != null && !TextUtils.isEmpty(sp_liquor_data)){
			// The number passed is the category ID LoadClassifyData switches on to choose the
			// grid; it must match the ID the matching loader posts.
			LoadClassifyData((ArrayList<ProCategoryBean>) JSONUtils.jsonToListClass(sp_liquor_data, ProCategoryBean.class),3);
		}else{
			
			loadLiquorData();
		}
		
		//5.查询红酒列表
		String sp_redwine_data = (String) SharedPreferencesUtil.getInstance(Key.SP_CATEGORY).getValueByKey(Key.SP_REDWINE, "");
		if(sp_redwine_data != null && !TextUtils.isEmpty(sp_redwine_data)){
			LoadClassifyData((ArrayList<ProCategoryBean>) JSONUtils.jsonToListClass(sp_redwine_data, ProCategoryBean.class), 5);
		}else{
			loadRedwineData();
		}
		
		//6.洋酒
		String sp_foreignwine_data = (String) SharedPreferencesUtil.getInstance(Key.SP_CATEGORY).getValueByKey("sp_foreign", "");
		// The foreign-wine value is read under the literal key "sp_foreign", the same string
		// loadForeignwineData saves under; the two must stay equal for the cache to be found.
		if(sp_foreignwine_data != null && !TextUtils.isEmpty(sp_foreignwine_data)){
			LoadClassifyData((ArrayList<ProCategoryBean>) JSONUtils.jsonToListClass(sp_foreignwine_data, ProCategoryBean.class), 6);
		}else{
			
			loadForeignwineData();
		}
		
		//4.啤酒
		String sp_beer_data = (String) SharedPreferencesUtil.getInstance(Key.SP_CATEGORY).getValueByKey(Key.SP_BEER, "");
		if(sp_beer_data != null && !TextUtils.isEmpty(sp_beer_data)){
			LoadClassifyData((ArrayList<ProCategoryBean>) JSONUtils.jsonToListClass(sp_beer_data, ProCategoryBean.class), 4);
		}else{
			
			loadBeerData();
		}
		
		//7.饮料列表
		String sp_beverage_data = (String) SharedPreferencesUtil.getInstance(Key.SP_CATEGORY).getValueByKey(Key.SP_BEVERAGE, "");
		if(sp_beverage_data != null && !TextUtils.isEmpty(sp_beverage_data)){
			LoadClassifyData((ArrayList<ProCategoryBean>) JSONUtils.jsonToListClass(sp_beverage_data, ProCategoryBean.class), 7);
		}else{
			
			loadBeverageData();
		}
		
		//22.食品列表
		String sp_food_data = (String) SharedPreferencesUtil.getInstance(Key.SP_CATEGORY).getValueByKey(Key.SP_FOOD, "");
		if(sp_food_data != null && !TextUtils.isEmpty(sp_food_data)){
			LoadClassifyData((ArrayList<ProCategoryBean>) JSONUtils.jsonToListClass(sp_food_data, ProCategoryBean.class), 22);
		}else{
			
			loadFoodData();
		}
		
		//41.黄酒
		String sp_yellow_wine_data = (String) SharedPreferencesUtil.getInstance(Key.SP_CATEGORY).getValueByKey(Key.SP_YELLOW_WINE, "");
		if(sp_yellow_wine_data != null && !TextUtils.isEmpty(sp_yellow_wine_data)){
			LoadClassifyData((ArrayList<ProCategoryBean>) JSONUtils.jsonToListClass(sp_yellow_wine_data, ProCategoryBean.class), 41);
		}else{
			
			loadYellowWineData();
		}
	}



	/**
	 * Posts the district code of the default address, an empty KeyName and CategoryID 6; the
	 * request is asynchronous, so the grid fills later in onSuccess.
	 */
	private void loadForeignwineData() {

		HashMap<String, Object> paramsForeign = new HashMap<String, Object>();
		// Reading Const.mDefaultAddress.District.Code throws if the default address or its
		// district is null, so one must be set before any loader runs.
		paramsForeign.put("AreaCode",Const.mDefaultAddress.District.Code);
		paramsForeign.put("KeyName", "");
		paramsForeign.put("CategoryID", 6);
		String url="https://api.shop.example/Product/Product.Keyproperty.Category.Get";

		NetUtils.postRequest(url, paramsForeign, new RequestCallBack<String>() {
			
              @Override
            public void onSuccess(ResponseInfo<String> response) {
            	 LogUtil.e(TAG, response.result);
            	ArrayList<ProCategoryBean> foreignwine = (ArrayList<ProCategoryBean>) JSONUtils.jsonToListClass(response.result, ProCategoryBean.class);
				// A null parse gives the failure toast and caches nothing; any non-null list, even
				// an empty one, replaces the grid's data and is saved as the raw response string.
				if(foreignwine==null){
					ToastUtils.showToastShort(getActivity(), "请求失败，请稍后重试");
				}else{
					if(foreignwine!=null || foreignwine.size()>0){
						LoadClassifyData(foreignwine, 6);
						 //本地保存 
		                SharedPreferencesUtil.getInstance(Key.SP_CATEGORY).saveInfo("sp_foreign",response.result);
					}
					// Reached only after a non-null parse; a null parse shows the toast without
					// calling stopDialog.
					ProgressUtils.stopDialog(); 
				}
				 
              }

			@Override
			public void onFailure(HttpException error, String msg) {
				 LogUtil.i(TAG, msg);
				 // On a network failure the dialog is stopped and a toast shown; the grid keeps
				 // whatever it showed before.
				 ProgressUtils.stopDialog();
				 ToastUtils.showToastShort(getActivity(), "请求失败，请稍后重试");
			}
		});
	}


	/**
	 * Same request and callback flow as the foreign-wine loader, with CategoryID 7 and the
	 * response cached under Key.SP_BEVERAGE.
	 */
	private void loadBeverageData() {
		
		HashMap<String, Object> paramsBeverage = new HashMap<String, Object>();
		paramsBeverage.put("AreaCode",Const.mDefaultAddress.District.Code);
		paramsBeverage.put("KeyName", "");
		paramsBeverage.put("CategoryID", 7);
		String url="https://api.shop.example/Product/Product.Keyproperty.Category.Get";

		NetUtils.postRequest(url, paramsBeverage, new RequestCallBack<String>() {
			
              @Override
            public void onSuccess(ResponseInfo<String> response) {
            	 LogUtil.e(TAG, response.result);
            	ArrayList<ProCategoryBean> beverage = (ArrayList<ProCategoryBean>) JSONUtils.jsonToListClass(response.result, ProCategoryBean.class);
				if(beverage==null){
					ToastUtils.showToastShort(getActivity(), "请求失败，请稍后重试");
				}else{
					if(beverage!=null || beverage.size()>0){
						LoadClassifyData(beverage, 7);
						 //本地保存 
		                SharedPreferencesUtil.getInstance(Key.SP_CATEGORY).saveInfo(Key.SP_BEVERAGE,response.result);
					}
					ProgressUtils.stopDialog(); 
				}
				 
              }

			@Override
			public void onFailure(HttpException error, String msg) {
				 LogUtil.i(TAG, msg);
				 ProgressUtils.stopDialog();
				 ToastUtils.showToastShort(getActivity(), "请求失败，请稍后重试");
			}
		});
	}


	/**
	 * Same request with CategoryID 4, cached under Key.SP_BEER; neither callback here calls
	 * ProgressUtils.stopDialog.
	 */
	private void loadBeerData() {
		
		String url="https://api.shop.example/Product/Product.Keyproperty.Category.Get";
		
		HashMap<String, Object> paramsBeer = new HashMap<String, Object>();
		paramsBeer.put("AreaCode",Const.mDefaultAddress.District.Code);
		paramsBeer.put("KeyName", "");
		paramsBeer.put("CategoryID", 4);
		
		NetUtils.postRequest(url, paramsBeer, new RequestCallBack<String>() {
			
              @Override
            public void onSuccess(ResponseInfo<String> response) {
            	 LogUtil.e(TAG, response.result);
            	ArrayList<ProCategoryBean> beer = (ArrayList<ProCategoryBean>) JSONUtils.jsonToListClass(response.result, ProCategoryBean.class);
				if(beer==null){
					ToastUtils.showToastShort(getActivity(), "请求失败，请稍后重试");
				}else if(beer!=null || beer.size()>0){
					LoadClassifyData(beer, 4);
					 //本地保存 
	                SharedPreferencesUtil.getInstance(Key.SP_CATEGORY).saveInfo(Key.SP_BEER,response.result);
				}
				 
              }

			@Override
			public void onFailure(HttpException error, String msg) {
				 LogUtil.i(TAG, msg);
				 ToastUtils.showToastShort(getActivity(), "请求失败，请稍后重试");
			}
		});
	}

	/**
	 * Same request with CategoryID 5, cached under Key.SP_REDWINE; like the beer loader, its
	 * callbacks do not call stopDialog.
	 */
	private void loadRedwineData() {
		
		HashMap<String, Object> paramsRed = new HashMap<String, Object>();
		
		paramsRed.put("AreaCode",Const.mDefaultAddress.District.Code);
		paramsRed.put("KeyName", "");
		paramsRed.put("CategoryID", 5);
		String url="https://api.shop.example/Product/Product.Keyproperty.Category.Get";

		NetUtils.postRequest(url, paramsRed, new RequestCallBack<String>() {
			
              @Override
            public void onSuccess(ResponseInfo<String> response) {
            	 LogUtil.e(TAG, response.result);
            	ArrayList<ProCategoryBean> redWine = (ArrayList<ProCategoryBean>) JSONUtils.jsonToListClass(response.result, ProCategoryBean.class);
				if(redWine==null){
					ToastUtils.showToastShort(getActivity(), "请求失败，请稍后重试");
				}else if(redWine!=null || redWine.size()>0){
					LoadClassifyData(redWine, 5);
					 //本地保存 
	                SharedPreferencesUtil.getInstance(Key.SP_CATEGORY).saveInfo(Key.SP_REDWINE,response.result);
				}
				 
              }

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.i(TAG, msg);
				ToastUtils.showToastShort(getActivity(), "请求失败，请稍后重试");
			}
		});
	}

	/**
	 * CategoryID 3. This is the only loader that overrides onStart to show a progress dialog. Its
	 * success path does not write the response to SP_CATEGORY, so this class never fills the
	 * Key.SP_LIQUOR entry that loadData reads.
	 */
	private void loadLiquorData() {

		HashMap<String, Object> liquorStockparams = new HashMap<String, Object>();
		liquorStockparams.put("AreaCode",Const.mDefaultAddress.District.Code);  
		liquorStockparams.put("KeyName", "");
		liquorStockparams.put("CategoryID", 3);
		String url="https://api.shop.example/Product/Product.Keyproperty.Category.Get";

		NetUtils.postRequest(url, liquorStockparams, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();

				// The dialog is built from the activity just before it is shown, when the request
				// starts.
				ProgressUtils.createProgress(getActivity());
				ProgressUtils.startDialog();
			}
              @Override
            public void onSuccess(ResponseInfo<String> response) {
            	 LogUtil.e(TAG, response.result);
            	ArrayList<ProCategoryBean> liquorStock = (ArrayList<ProCategoryBean>) JSONUtils.jsonToListClass(response.result, ProCategoryBean.class);
				if(liquorStock==null){
					ToastUtils.showToastShort(getActivity(), "请求失败，请稍后重试");
				}else if(liquorStock!=null || liquorStock.size()>0){
					LoadClassifyData(liquorStock, 3);
				}
				 
              }

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.showToastShort(getActivity(), "请求失败，请稍后重试");
				LogUtil.i(TAG, msg);
			}
		});
	}


	/**
	 * Same flow as the foreign-wine loader, with CategoryID 22 and the response cached under
	 * Key.SP_FOOD.
	 */
	private void loadFoodData() {
		
		HashMap<String, Object> paramsFood = new HashMap<String, Object>();
		paramsFood.put("AreaCode",Const.mDefaultAddress.District.Code);
		paramsFood.put("KeyName", "");
		paramsFood.put("CategoryID", 22);
		String url="https://api.shop.example/Product/Product.Keyproperty.Category.Get";

		NetUtils.postRequest(url, paramsFood, new RequestCallBack<String>() {
			
              @Override
            public void onSuccess(ResponseInfo<String> response) {
            	 LogUtil.e(TAG, response.result);
            	ArrayList<ProCategoryBean> food = (ArrayList<ProCategoryBean>) JSONUtils.jsonToListClass(response.result, ProCategoryBean.class);
				if(food==null){
					ToastUtils.showToastShort(getActivity(), "请求失败，请稍后重试");
				}else{
					if(food!=null || food.size()>0){
						LoadClassifyData(food, 22);
						 //本地保存 
		                SharedPreferencesUtil.getInstance(Key.SP_CATEGORY).saveInfo(Key.SP_FOOD,response.result);
					}
					ProgressUtils.stopDialog(); 
				}
				 
              }

			@Override
			public void onFailure(HttpException error, String msg) {
				 LogUtil.i(TAG, msg);
				 ProgressUtils.stopDialog();
				 ToastUtils.showToastShort(getActivity(), "请求失败，请稍后重试");
			}
		});
	}
	
	/**
	 * Same flow as the foreign-wine loader, with CategoryID 41 and the response cached under
	 * Key.SP_YELLOW_WINE.
	 */
	private void loadYellowWineData() {
		
		HashMap<String, Object> paramsYellow = new HashMap<String, Object>();
		paramsYellow.put("AreaCode",Const.mDefaultAddress.District.Code);
		paramsYellow.put("KeyName", "");
		paramsYellow.put("CategoryID", 41);
		String url="https://api.shop.example/Product/Product.Keyproperty.Category.Get";

		NetUtils.postRequest(url, paramsYellow, new RequestCallBack<String>() {
			
              @Override
            public void onSuccess(ResponseInfo<String> response) {
            	 LogUtil.e(TAG, response.result);
            	ArrayList<ProCategoryBean> yellowWine = (ArrayList<ProCategoryBean>) JSONUtils.jsonToListClass(response.result, ProCategoryBean.class);
				if(yellowWine==null){
					ToastUtils.showToastShort(getActivity(), "请求失败，请稍后重试");
				}else{
					if(yellowWine!=null || yellowWine.size()>0){
						LoadClassifyData(yellowWine, 41);
						 //本地保存 
		                SharedPreferencesUtil.getInstance(Key.SP_CATEGORY).saveInfo(Key.SP_YELLOW_WINE,response.result);
					}
					ProgressUtils.stopDialog(); 
				}
				 
              }

			@Override
			public void onFailure(HttpException error, String msg) {
				 LogUtil.i(TAG, msg);
				 ProgressUtils.stopDialog();
				 ToastUtils.showToastShort(getActivity(), "请求失败，请稍后重试");
			}
		});
	}
	
	
	/**
	 * 分类列表适配器
	 *
	 */
	
	class CategoryItemAdapter extends BaseAdapter{

		public Context mContext;
		/**
		 * The names shown; cell n from 1 up shows entry n-1. setDataList replaces it wholesale.
		 */
		public ArrayList<ProCategoryBean> classifyData;
		/**
		 * Expanded state, used only when the list has more than 14 entries; it starts collapsed,
		 * only gvItemClick flips it, and setDataList keeps it.
		 */
		public boolean isAllShowing = false;

		/**
		 * Keeps the passed list itself rather than a copy; the cast needs an ArrayList at runtime,
		 * or it throws ClassCastException.
		 */
		public CategoryItemAdapter(Context context,List<?> dataList){

			this.mContext=context;
			this.classifyData = (ArrayList<ProCategoryBean>)dataList;
		}

		@Override
		public int getCount() {
			// Cell count includes the "全部" cell and, above 14 entries, the toggle. For 10 entries
			// that is 11. For 20 entries it is 15 collapsed (13 names shown) and 22 expanded. An
			// empty list still gives 1, the "全部" cell alone.
			// An expanded flag left from a longer list counts only while the list has over 14 entries.
			return isAllShowing && classifyData.size()>14 ? classifyData.size()+2:(classifyData.size()<=14 ? classifyData.size()+1:(classifyData.size()>14 ? 15 :0));
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the bean; the click code here indexes classifyData itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on each call and convertView is ignored, so no cell inherits
			// the red colour or GONE visibility set on a toggle cell.
			View view = View.inflate(getActivity(), R.layout.simple_only_text, null);
			TextView tv_name= (TextView)view.findViewById(R.id.tv_name);
			
			 // Follows the same mapping as gvItemClick: cell 0 "全部", then names, and over 14
			 // entries a red last cell reading "更多" while collapsed or "收起" while expanded.
			 if(position==0){
				 tv_name.setText("全部");
		        }else {
		        	if(classifyData.size()<=14){
		        		tv_name.setText(classifyData.get(position-1).ValueName);
		        	}else if(classifyData.size()>14){
		        		if(position<getCount()-1){
		        			tv_name.setText(classifyData.get(position-1).ValueName);
		        		}else{
		        			if(position<14){
		        				tv_name.setVisibility(View.GONE);
		        			}else{
		        				if(!isAllShowing){
		        					tv_name.setTextColor(getActivity().getResources().getColor(R.color.red));
		        					tv_name.setText("更多");
		        				}else{
		        					tv_name.setTextColor(getActivity().getResources().getColor(R.color.red));
		        					tv_name.setText("收起");
		        				}
		        			}
		        			
		        		}
		        		
		        	}
		        }
			return view;
		}
		
		/**
		 * The old list is cleared before the reference is swapped; if proData were that same list
		 * object it would be emptied before being stored.
		 */
		public void setDataList(ArrayList<ProCategoryBean> proData){
			if (classifyData != null) {
				classifyData.clear();
			}
			classifyData = proData;
			
			// Redraws the grid so getCount and getView use the new list.
			notifyDataSetChanged();
		}

	}



	 
	@Override
	public void onResume() {
		super.onResume();

		// Fetches each category whose adapter is still null. getCount is at least 1, so once an
		// adapter exists the <=0 test never fires, and a category loaded once, even with an empty
		// list, is not fetched again on resume.
		if (liquorBaseAdapter==null || (liquorBaseAdapter !=null && liquorBaseAdapter.getCount() <=0 )) {
			loadLiquorData(); 
		 } 
		if (beerAdapter==null || (beerAdapter !=null && beerAdapter.getCount() <=0 )) {
			loadBeerData(); 
		 } 
		if (redWineAdapter==null || (redWineAdapter !=null && redWineAdapter.getCount() <=0 )) {
			loadRedwineData(); 
		 } 
		if (foreignWineAdapter==null || (foreignWineAdapter !=null && foreignWineAdapter.getCount() <=0 )) {
			loadForeignwineData(); 
		 }
		if (beverageAdapter==null || (beverageAdapter !=null && beverageAdapter.getCount() <=0 )) {
			loadBeverageData(); 
		 }
		
		if (foodAdapter==null || (foodAdapter !=null && foodAdapter.getCount() <=0 )) {
			loadFoodData(); 
		 }
		if (yelloWineAdapter==null || (yelloWineAdapter !=null && yelloWineAdapter.getCount() <=0 )) {
			loadYellowWineData(); 
		 }
	}
	
	
	 @Override
	    public void onDestroy() {
	        super.onDestroy();
	        // unregister EventBus
	        EventBus.getDefault().unregister(this);
	    }
	
	 
	 /**
	  * EventBus delivers DefaultAddressChanged here on the main thread because of the
	  * onEventMainThread name, so the grids can be updated directly; events whose isChange() is
	  * false do nothing.
	  */
	 public void onEventMainThread(DefaultAddressChanged event) {
		
		 if (event.isChange()) {
			 
			 //更新地址后清除分类数据
			 SharedPreferencesUtil.getInstance(Key.SP_CATEGORY).clearShareFile();
			 
			 // The cached lists were fetched with the old area code, so the file is cleared before
			 // loadData reads it.
			 loadData();
		 } 
	    }


	/**数据加载
	 * @param classifyData
	 * @param categoryID
	 */
	protected void LoadClassifyData(ArrayList<ProCategoryBean> classifyData,int categoryID) {

		// The first list for an ID creates that ID's adapter and attaches it to its grid; later
		// lists go through setDataList on the same adapter, so its expanded flag carries over. IDs
		// other than these seven fall to default and are dropped.
		switch (categoryID) {
		case 3: //白酒 
			 if (liquorBaseAdapter == null) {
				 liquorBaseAdapter = new CategoryItemAdapter(getActivity(), classifyData);
				 gv_liquor_stock.setAdapter(liquorBaseAdapter);
			 } else {
				 liquorBaseAdapter.setDataList(classifyData);
			 }
			break;
		case 4://啤酒
			
			
			if (beerAdapter == null) {
				beerAdapter = new CategoryItemAdapter(getActivity(), classifyData);
				gv_beer.setAdapter(beerAdapter);
			} else {
				beerAdapter.setDataList(classifyData);
			}
			
			break;
		case 5://红酒
			 
			if (redWineAdapter == null) {
				redWineAdapter = new CategoryItemAdapter(getActivity(), classifyData);
				gv_red_wine.setAdapter(redWineAdapter);
			} else {
				redWineAdapter.setDataList(classifyData);
			}
			break;
		case 6:
			if (foreignWineAdapter == null) {
				foreignWineAdapter = new CategoryItemAdapter(getActivity(), classifyData);
				gv_foreign_wine.setAdapter(foreignWineAdapter);
			} else {
				foreignWineAdapter.setDataList(classifyData);
			}
			break;
		case 7:
			if (beverageAdapter == null) {
				beverageAdapter = new CategoryItemAdapter(getActivity(), classifyData);
				gv_beverage.setAdapter(beverageAdapter);
			} else {
				beverageAdapter.setDataList(classifyData);
			}
			
			break;
		case 22:
			if (foodAdapter == null) {
				foodAdapter = new CategoryItemAdapter(getActivity(), classifyData);
				gv_food.setAdapter(foodAdapter);
			} else {
				foodAdapter.setDataList(classifyData);
			}
			
			break;
		case 41:
			if (yelloWineAdapter == null) {
				yelloWineAdapter = new CategoryItemAdapter(getActivity(), classifyData);
				gv_yellow_wine.setAdapter(yelloWineAdapter);
			} else {
				yelloWineAdapter.setDataList(classifyData);
			}
			
			break;
			
		default:
			break;
		}
	}



	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only superclass state is saved; no category data goes into the bundle.
		super.onSaveInstanceState(outState);

	}

}
