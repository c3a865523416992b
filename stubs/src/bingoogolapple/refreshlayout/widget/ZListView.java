// Stand-in for the ZListView pull-to-refresh list that came with the bingoogolapple refresh widgets: pulling down at the top
// of the list refreshes; it loads more when the "加载更多" footer is clicked or the list is scrolled to its end, even with the
// footer hidden (its callers then say there is no more).
package bingoogolapple.refreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ZListView extends ListView implements AbsListView.OnScrollListener {
    private IXListViewListener mListViewListener;
    private LinearLayout mHeaderView;
    private TextView mHeaderContent;
    private FooterView mFooterView;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = false;
    private boolean mPullRefreshing = false;
    private boolean mPullLoading = false;
    /** 松开即刷新的下拉高度 */
    private int mRefreshHeight;
    private float mLastY = -1;
    private int mScrollState = SCROLL_STATE_IDLE;
    private boolean mFooterInView = false;

    public ZListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);

        mHeaderView = new LinearLayout(context);
        mHeaderContent = new TextView(context);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderContent.setText("下拉刷新");
        mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(mHeaderView, null, false);

        mFooterView = new FooterView(context);
        mFooterView.hide();
        mFooterView.mContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFooterView, null, false);

        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    /** 是否开启下拉刷新 */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    /** 是否开启加载更多 */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            mFooterView.show();
        } else {
            mFooterView.hide();
        }
    }

    /** 停止刷新 */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderContent.setText("下拉刷新");
            setHeaderHeight(0);
        }
    }

    /** 停止加载更多 */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.mContent.setText("加载更多");
        }
    }

    public FooterView getFooterView() {
        return mFooterView;
    }

    private void setHeaderHeight(int height) {
        mHeaderContent.getLayoutParams().height = height;
        mHeaderContent.requestLayout();
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterView.mContent.setText("正在加载...");
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            int height = mHeaderContent.getLayoutParams().height;
            // 列表在顶部时，下拉拉出头部
            if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                    && mHeaderView.getTop() >= 0 && (height > 0 || deltaY > 0)) {
                height = (int) Math.max(0, height + deltaY / 2);
                setHeaderHeight(height);
                mHeaderContent.setText(height >= mRefreshHeight ? "松开刷新" : "下拉刷新");
                setSelection(0);
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mLastY = -1;
            if (mEnablePullRefresh && !mPullRefreshing && mHeaderContent.getLayoutParams().height > 0) {
                if (mHeaderContent.getLayoutParams().height >= mRefreshHeight) {
                    mPullRefreshing = true;
                    mHeaderContent.setText("正在刷新...");
                    setHeaderHeight(mRefreshHeight);
                    if (mListViewListener != null) {
                        mListViewListener.onRefresh();
                    }
                } else {
                    setHeaderHeight(0);
                }
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 用户滚动到列表底部时加载更多
        boolean footerInView = firstVisibleItem + visibleItemCount >= totalItemCount;
        if (footerInView && !mFooterInView && mScrollState != SCROLL_STATE_IDLE) {
            startLoadMore();
        }
        mFooterInView = footerInView;
    }

    /** 下拉刷新和加载更多的回调 */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** 底部“加载更多” */
    public static class FooterView extends LinearLayout {
        private TextView mContent;

        FooterView(Context context) {
            super(context);
            mContent = new TextView(context);
            mContent.setGravity(Gravity.CENTER);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            mContent.setPadding(0, padding, 0, padding);
            mContent.setText("加载更多");
            addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        public void show() {
            mContent.setVisibility(VISIBLE);
        }

        public void hide() {
            mContent.setVisibility(GONE);
        }
    }
}
