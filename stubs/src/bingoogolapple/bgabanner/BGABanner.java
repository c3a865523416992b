// Stand-in for the BGABanner widget (bingoogolapple bga-banner, old 1.x API): a ViewPager of the given pages with a row of
// page dots; the splash guide uses it.
package bingoogolapple.bgabanner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the given views as ViewPager pages with a row of dots marking the current page; unlike the
 * library, only the Default effect exists.
 */
public class BGABanner extends RelativeLayout {

    /** 页面切换效果 */
    public enum TransitionEffect {
        Default
    }

    private ViewPager mViewPager;
    private LinearLayout mPointContainer;
    private List<View> mViews = new ArrayList<View>();

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mPointContainer = new LinearLayout(context);
        mPointContainer.setOrientation(LinearLayout.HORIZONTAL);
        mPointContainer.setGravity(Gravity.CENTER);
        LayoutParams pointLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pointLp.addRule(ALIGN_PARENT_BOTTOM);
        pointLp.addRule(CENTER_HORIZONTAL);
        pointLp.bottomMargin = dp2px(16);
        addView(mPointContainer, pointLp);

        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPoint(position);
            }
        });
    }

    /** 设置页面切换效果，只有 Default（普通滑动） */
    public void setTransitionEffect(TransitionEffect effect) {
        // The effect argument is ignored and any page transformer is cleared, whereas the library
        // sets a transformer for the chosen effect.
        mViewPager.setPageTransformer(false, null);
    }

    /** 设置页面切换所用的时间（毫秒） */
    public void setPageChangeDuration(int duration) {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(mViewPager, new DurationScroller(getContext(), duration));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 设置要显示的页面，每页一个圆点 */
    public void setViews(List<View> views) {
        mViews = views;
        mPointContainer.removeAllViews();
        int size = dp2px(8);
        int margin = dp2px(4);
        for (int i = 0; i < views.size(); i++) {
            View point = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            mPointContainer.addView(point, lp);
        }
        mViewPager.setAdapter(new PageAdapter());
        selectPoint(mViewPager.getCurrentItem());
    }

    private void selectPoint(int position) {
        for (int i = 0; i < mPointContainer.getChildCount(); i++) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(i == position ? Color.WHITE : 0x80888888);
            mPointContainer.getChildAt(i).setBackgroundDrawable(drawable);
        }
    }

    private int dp2px(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /** 以固定时间滚动的 Scroller */
    private static class DurationScroller extends Scroller {
        private int mDuration;

        DurationScroller(Context context, int duration) {
            super(context, new Interpolator() {
                @Override
                public float getInterpolation(float t) {
                    t -= 1.0f;
                    return t * t * t * t * t + 1.0f;
                }
            });
            mDuration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }
}
