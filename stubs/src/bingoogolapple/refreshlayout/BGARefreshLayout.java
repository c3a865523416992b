// Stand-in for BGARefreshLayout of the BGARefreshLayout library (bingoogolapple): wraps one content view (here a
// RecyclerView); pulling down at the top of the content starts a refresh, scrolling the RecyclerView to its end starts
// loading more, each reported to the delegate.
package bingoogolapple.refreshlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Stacks header, content and footer vertically, grows the header by half the drag distance, and
 * reports refresh and load-more starts to the delegate; unlike the library, it moves the header
 * without animation.
 */
public class BGARefreshLayout extends LinearLayout {
    private BGARefreshLayoutDelegate mDelegate;
    private BGARefreshViewHolder mRefreshViewHolder;
    private View mContentView;
    private View mHeaderView;
    private View mFooterView;
    /** 松开即刷新的下拉高度 */
    private int mRefreshHeight;
    private int mTouchSlop;
    private float mDownY;
    private boolean mIsRefreshing = false;
    private boolean mIsLoadingMore = false;

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child is taken with no check of the child count, whereas the library throws
        // unless it has exactly one child.
        mContentView = getChildAt(0);
        // 内容视图占满头部和底部以外的高度
        mContentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        if (mContentView instanceof RecyclerView) {
            ((RecyclerView) mContentView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                        beginLoadingMore();
                    }
                }
            });
        }
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    public void setRefreshViewHolder(BGARefreshViewHolder refreshViewHolder) {
        mRefreshViewHolder = refreshViewHolder;
        mHeaderView = refreshViewHolder.getRefreshHeaderView();
        addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        if (refreshViewHolder.isLoadingMoreEnabled()) {
            mFooterView = refreshViewHolder.getLoadMoreFooterView();
            mFooterView.setVisibility(GONE);
            addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // 内容已在顶部时，向下拖动由本布局处理
            if (mHeaderView != null && !mIsRefreshing && ev.getY() - mDownY > mTouchSlop
                    && !mContentView.canScrollVertically(-1)) {
                return true;
            }
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mHeaderView == null || mIsRefreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            return true;
        case MotionEvent.ACTION_MOVE:
            int height = (int) Math.max(0, (ev.getY() - mDownY) / 2);
            setHeaderHeight(height);
            if (height >= mRefreshHeight) {
                mRefreshViewHolder.changeToReleaseRefresh();
            } else {
                mRefreshViewHolder.changeToPullDown();
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mHeaderView.getLayoutParams().height >= mRefreshHeight) {
                beginRefreshing();
            } else {
                setHeaderHeight(0);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        mHeaderView.getLayoutParams().height = height;
        mHeaderView.requestLayout();
    }

    /**
     * This is private here, while the library offers beginRefreshing publicly so a refresh can be
     * started from code.
     */
    private void beginRefreshing() {
        mIsRefreshing = true;
        setHeaderHeight(mRefreshHeight);
        mRefreshViewHolder.changeToRefreshing();
        if (mDelegate != null) {
            mDelegate.onBGARefreshLayoutBeginRefreshing(this);
        }
    }

    private void beginLoadingMore() {
        if (mDelegate == null || mIsRefreshing || mIsLoadingMore || mFooterView == null) {
            return;
        }
        mIsLoadingMore = mDelegate.onBGARefreshLayoutBeginLoadingMore(this);
        if (mIsLoadingMore) {
            mFooterView.setVisibility(VISIBLE);
        }
    }

    /** 结束下拉刷新 */
    public void endRefreshing() {
        if (mIsRefreshing) {
            mIsRefreshing = false;
            setHeaderHeight(0);
            mRefreshViewHolder.onEndRefreshing();
        }
    }

    /** 结束加载更多 */
    public void endLoadingMore() {
        if (mIsLoadingMore) {
            mIsLoadingMore = false;
            mFooterView.setVisibility(GONE);
        }
    }

    public interface BGARefreshLayoutDelegate {
        /** 开始刷新 */
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        /** 开始加载更多，返回 true 表示正在加载，之后需调用 endLoadingMore */
        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }
}
