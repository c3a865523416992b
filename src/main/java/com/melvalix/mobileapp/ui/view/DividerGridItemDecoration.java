/*
 * Draws a 1-pixel grid line to the right of and below each RecyclerView child. getItemOffsets
 * reserves that pixel on both sides so the lines sit in the gaps, and onDraw paints them there.
 */
package com.melvalix.mobileapp.ui.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 网格分割线（每项右侧和下方 1 像素）
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private static final int DIVIDER_SIZE = 1;

    private Paint paint;

    public DividerGridItemDecoration() {
        paint = new Paint();
        paint.setColor(0xffdddddd);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // 下方
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight() + DIVIDER_SIZE,
                    child.getBottom() + DIVIDER_SIZE, paint);
            // 右侧
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + DIVIDER_SIZE,
                    child.getBottom(), paint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the same right and bottom gap, including the last column and the last
        // row.
        outRect.set(0, 0, DIVIDER_SIZE, DIVIDER_SIZE);
    }
}
