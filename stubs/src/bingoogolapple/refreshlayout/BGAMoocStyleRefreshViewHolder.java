// Stand-in for BGAMoocStyleRefreshViewHolder of the BGARefreshLayout library (bingoogolapple): a plain text header in place
// of the animated one.
package bingoogolapple.refreshlayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Shows only text for each refresh state, with none of the library's image and colour setters.
 */
public class BGAMoocStyleRefreshViewHolder extends BGARefreshViewHolder {
    private TextView mHeaderView;

    public BGAMoocStyleRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        super(context, isLoadingMoreEnabled);
    }

    @Override
    public View getRefreshHeaderView() {
        if (mHeaderView == null) {
            mHeaderView = new TextView(mContext);
            mHeaderView.setGravity(Gravity.CENTER);
            mHeaderView.setText("下拉刷新");
        }
        return mHeaderView;
    }

    @Override
    public void changeToPullDown() {
        mHeaderView.setText("下拉刷新");
    }

    @Override
    public void changeToReleaseRefresh() {
        mHeaderView.setText("释放刷新");
    }

    @Override
    public void changeToRefreshing() {
        mHeaderView.setText("正在刷新...");
    }

    @Override
    public void onEndRefreshing() {
        mHeaderView.setText("下拉刷新");
    }
}
