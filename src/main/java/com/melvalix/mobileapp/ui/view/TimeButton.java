/*
 * A button that starts a countdown when clicked, stays disabled while showing the remaining
 * seconds, and restores its earlier text when the countdown ends. End times live in a static map
 * keyed by view id and measured on SystemClock.elapsedRealtime. Because of that, a recreated page
 * with the same id can resume the countdown through onCreate. tick recomputes the remaining time
 * on every step and posts itself again until the end time passes.
 */
package com.melvalix.mobileapp.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证码倒计时按钮：点击后不可用并显示剩余秒数，倒计时结束后恢复
 */
public class TimeButton extends Button {

    /** 各按钮（按 id）倒计时结束的时间，页面重建后用来接着倒计时 */
    private static final Map<Integer, Long> END_TIMES = new HashMap<Integer, Long>();

    private long lenght = 60 * 1000;  // 倒计时时长（毫秒）
    private CharSequence normalText;  // 倒计时前的文字

    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public TimeButton(Context context) {
        this(context, null);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Installs the wrapping listener even when no outside listener is set, so a click always
        // starts the countdown.
        setOnClickListener(null);
    }

    /**
     * 页面重建时（savedInstanceState 不为空）接着未结束的倒计时
     */
    public void onCreate(Bundle savedInstanceState) {
        // Resumes only for a recreated page whose end time is still in the future; otherwise any
        // stale entry is dropped. Buttons sharing an id share one countdown.
        Long endTime = END_TIMES.get(getId());
        if (savedInstanceState == null || endTime == null || endTime <= SystemClock.elapsedRealtime()) {
            END_TIMES.remove(getId());
            return;
        }
        normalText = getText();
        tick();
    }

    /**
     * 设置倒计时时长（毫秒）
     */
    public void setLenght(long lenght) {
        this.lenght = lenght;
    }

    /**
     * 点击时先开始倒计时，再执行外部设置的点击事件
     */
    @Override
    public void setOnClickListener(final OnClickListener l) {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                normalText = getText();
                END_TIMES.put(getId(), SystemClock.elapsedRealtime() + lenght);
                tick();
                if (l != null) {
                    l.onClick(v);
                }
            }
        });
    }

    private void tick() {
        removeCallbacks(tickTask);
        Long endTime = END_TIMES.get(getId());
        long left = endTime == null ? 0 : endTime - SystemClock.elapsedRealtime();
        if (left <= 0) {
            END_TIMES.remove(getId());
            setText(normalText);
            setEnabled(true);
            return;
        }
        setEnabled(false);
        // Seconds are rounded up: 59001 ms left gives (59001 + 999) / 1000 = 60. The next step
        // waits one second, or just the remainder if less.
        setText((left + 999) / 1000 + "秒后重新获取");
        postDelayed(tickTask, Math.min(left, 1000));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (END_TIMES.containsKey(getId()) && normalText != null) {
            tick();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The end time stays in the map, so reattaching resumes the countdown.
        removeCallbacks(tickTask);
        super.onDetachedFromWindow();
    }
}
