/*
 * Draws 1-pixel separators between the items of a linear RecyclerView. getItemOffsets leaves a
 * 1-pixel gap after each item along the layout direction. onDraw paints that gap for every visible
 * child, as a horizontal line for a vertical list and a vertical line for a horizontal one.
 */
package com.melvalix.mobileapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 列表分割线（1 像素）
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int DIVIDER_HEIGHT = 1;

    /**
     * Compared only with LinearLayoutManager.VERTICAL. Any other value is drawn as horizontal.
     */
    private int orientation;
    private Paint paint;

    /**
     * @param orientation LinearLayoutManager.VERTICAL 或 LinearLayoutManager.HORIZONTAL
     */
    public DividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        paint = new Paint();
        paint.setColor(0xffdddddd);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The line starts at the child's bottom edge, inside the gap reserved below it,
                // and spans the parent width minus its left and right padding.
                int top = child.getBottom();
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + DIVIDER_HEIGHT, paint);
            } else {
                // The line starts at the child's right edge and spans the parent height minus its
                // top and bottom padding.
                int left = child.getRight();
                c.drawRect(left, parent.getPaddingTop(), left + DIVIDER_HEIGHT,
                        parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The offset side must match onDraw: bottom for vertical, right for horizontal. Otherwise
        // the line would be drawn over the next item.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, DIVIDER_HEIGHT);
        } else {
            outRect.set(0, 0, DIVIDER_HEIGHT, 0);
        }
    }
}
