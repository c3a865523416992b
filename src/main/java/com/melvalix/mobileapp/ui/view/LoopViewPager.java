/*
 * Auto-advances a ViewPager one page at a time on a repeating delayed task, highlights the dot
 * view matching the selected page, and reports taps with the current page index. scrollTask
 * reschedules itself through startScroll. Touches pause it: dispatchTouchEvent stops it on press
 * and restarts it on release or cancel. Auto-scrolling first begins in setDotList; the task is
 * removed on detach and posted again on attach only once dots were set.
 */
package com.melvalix.mobileapp.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.global.Const;

import java.util.ArrayList;

/**
 * 轮播控件：定时自动翻页，翻页时切换小点，点击时回调当前数据位置
 */
public class LoopViewPager extends ViewPager {

    /** Const.AUTO_SCOLL_PERIOD 以 10 毫秒为单位，300 即每 3 秒翻一页 */
    private static final long SCROLL_DELAY = Const.AUTO_SCOLL_PERIOD * 10L;

    private ArrayList<View> dotList;
    private PagerClickCallBack pagerClickCallBack;
    private int touchSlop;
    private float downX, downY;
    private boolean isTouching;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // Wraps to the first page after the last: with 3 pages and current page 2, (2 + 1)
                // % 3 gives 0.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            // Reschedules even with one page or no adapter, so paging begins by itself once data
            // with more pages arrives.
            startScroll();
        }
    };

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // touchSlop is the movement limit below which a press and release counts as a tap rather
        // than a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
    }

    /**
     * 设置小点，并开始轮播
     */
    public void setDotList(ArrayList<View> dotList) {
        this.dotList = dotList;
        showDot(getCurrentItem());
        startScroll();
    }

    /**
     * 更换小点
     */
    public void refreshDotList(ArrayList<View> dotList) {
        this.dotList = dotList;
        showDot(getCurrentItem());
    }

    /**
     * 更换数据后重新开始轮播
     */
    public void refreshImgeTimeTask(PagerAdapter adapter) {
        // Stopping first keeps a pending tick from paging the new adapter; the view then restarts
        // at page 0 with a full delay.
        stopScroll();
        setAdapter(adapter);
        setCurrentItem(0, false);
        startScroll();
    }

    public void setPagerClickCallBack(PagerClickCallBack pagerClickCallBack) {
        this.pagerClickCallBack = pagerClickCallBack;
    }

    private void showDot(int position) {
        if (dotList == null) {
            return;
        }
        for (int i = 0; i < dotList.size(); i++) {
            // Dot index i is matched to page position, so the list is expected in page order.
            dotList.get(i).setBackgroundResource(i == position ? R.drawable.dot_focus : R.drawable.dot_normal);
        }
    }

    private void startScroll() {
        // Removing before posting keeps at most one task queued however often this is called;
        // nothing is posted while a finger is down.
        removeCallbacks(scrollTask);
        if (!isTouching) {
            postDelayed(scrollTask, SCROLL_DELAY);
        }
    }

    private void stopScroll() {
        removeCallbacks(scrollTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指按下时暂停轮播
                isTouching = true;
                stopScroll();
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                isTouching = false;
                // A release counts as a tap only when the finger moved less than touchSlop on both
                // axes since the press; the callback gets the page shown at release.
                if (pagerClickCallBack != null && getAdapter() != null && getAdapter().getCount() > 0
                        && Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
                    pagerClickCallBack.pagerClick(getCurrentItem());
                }
                startScroll();
                break;
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                startScroll();
                break;
        }
        // The event always reaches ViewPager afterwards, so swiping keeps working.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Auto-scrolling resumes on reattach only if setDotList has already started it once.
        if (dotList != null) {
            startScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScroll();
        super.onDetachedFromWindow();
    }

    /**
     * 轮播图点击回调，position 为数据位置
     */
    public interface PagerClickCallBack {
        void pagerClick(int position);
    }
}
