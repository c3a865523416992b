// Stand-in for BGARefreshViewHolder of the BGARefreshLayout library (bingoogolapple): makes the pull-down header and the
// loading-more footer of a BGARefreshLayout and shows their states.
package bingoogolapple.refreshlayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Supplies the header and a footer whose text is fixed; unlike the library, there is no setter for
 * the loading-more text.
 */
public abstract class BGARefreshViewHolder {
    protected Context mContext;
    private boolean mIsLoadingMoreEnabled;
    private TextView mLoadMoreFooterView;

    /**
     * @param isLoadingMoreEnabled 是否开启上拉加载更多
     */
    public BGARefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        mContext = context;
        mIsLoadingMoreEnabled = isLoadingMoreEnabled;
    }

    public boolean isLoadingMoreEnabled() {
        return mIsLoadingMoreEnabled;
    }

    /** 下拉刷新的头部视图 */
    public abstract View getRefreshHeaderView();

    /** 下拉中，未到刷新高度 */
    public abstract void changeToPullDown();

    /** 已到刷新高度，松开即刷新 */
    public abstract void changeToReleaseRefresh();

    /** 正在刷新 */
    public abstract void changeToRefreshing();

    /** 刷新结束 */
    public abstract void onEndRefreshing();

    /** 加载更多时显示在底部的视图 */
    public View getLoadMoreFooterView() {
        if (mLoadMoreFooterView == null) {
            mLoadMoreFooterView = new TextView(mContext);
            mLoadMoreFooterView.setGravity(Gravity.CENTER);
            int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            mLoadMoreFooterView.setPadding(0, padding, 0, padding);
            mLoadMoreFooterView.setText("加载中...");
        }
        return mLoadMoreFooterView;
    }
}
