/*
 * Wheel picker for a list of region names, drawn by hand with five rows visible and the selected
 * row centred between two lines. Vertical drags add to offset, and moveSelected turns each
 * half-row of travel into a change of selection, reporting changes through selecting. Lifting the
 * finger snaps the offset back to zero and reports the final choice through endSelect. setData
 * must supply items before touches do anything.
 */
package com.melvalix.mobileapp.ui.shoppingcart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.melvalix.mobileapp.bean.AddressBean;

import java.util.ArrayList;

/**
 * 城市选择中的滚轮：上下拖动选择，松手后停在最近的一项并回调 endSelect
 */
public class ScrollerNumberPicker extends View {

    /**
     * Used both to size the view and to derive the row height from an exact height.
     */
    private static final int ITEM_NUMBER = 5;  // 可见项数

    private ArrayList<String> names = new ArrayList<String>();
    /**
     * Kept in step with names: -1 only when names is empty, otherwise a valid index.
     */
    private int selected = -1;      // 选中项，-1 为无数据
    /**
     * Positive means the items are shifted down. moveSelected keeps it within ±itemHeight/2.
     */
    private float offset;           // 拖动中选中项离中线的距离
    private float lastY;
    private float itemHeight;
    private OnSelectListener onSelectListener;

    private Paint normalPaint;
    private Paint selectedPaint;
    private Paint linePaint;

    public ScrollerNumberPicker(Context context) {
        this(context, null);
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default row height. onMeasure overrides it when the height is exact.
        itemHeight = dp(40);
        normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setTextSize(sp(14));
        normalPaint.setColor(0xff999999);
        // Copies the normal paint so the centring and anti-aliasing carry over, then enlarges and
        // darkens the text.
        selectedPaint = new Paint(normalPaint);
        selectedPaint.setTextSize(sp(16));
        selectedPaint.setColor(0xff333333);
        linePaint = new Paint();
        linePaint.setColor(0xffdddddd);
        linePaint.setStrokeWidth(1);
    }

    /**
     * 设置数据，显示各项名称，默认选中第一项
     */
    public void setData(ArrayList<AddressBean> list) {
        names.clear();
        for (AddressBean bean : list) {
            // Null names are shown as empty text, so drawing never receives null.
            names.add(bean.getName() == null ? "" : bean.getName());
        }
        // Each new data set resets the selection to the first item, or to -1 when the list is
        // empty.
        selected = names.isEmpty() ? -1 : 0;
        offset = 0;
        invalidate();
    }

    /**
     * 设置默认选中项
     */
    public void setDefault(int index) {
        // Indexes outside 0..size-1 are ignored and leave the current selection unchanged.
        if (index >= 0 && index < names.size()) {
            selected = index;
            offset = 0;
            invalidate();
        }
    }

    public int getSelected() {
        return selected;
    }

    public String getSelectedText() {
        return selected < 0 ? "" : names.get(selected);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With an exact height of 250 px, each row becomes 50 px.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            itemHeight = (float) height / ITEM_NUMBER;
        } else {
            // Otherwise the height is five default rows: 5 × 40 dp.
            height = (int) (itemHeight * ITEM_NUMBER);
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // The two lines mark the top and bottom of the centre row, half a row above and below
        // centreY.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        for (int i = 0; i < names.size(); i++) {
            // With selected 3, offset 0 and a 40 px row, item 5 sits 80 px below centre and item 1
            // sits 80 px above it.
            float y = centerY + (i - selected) * itemHeight + offset;
            // Rows more than one row height beyond either edge are skipped.
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            Paint paint = i == selected ? selectedPaint : normalPaint;
            // 文字垂直居中
            float baseline = y - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(names.get(i), centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no data, touches are still consumed so they do not pass to views underneath.
        if (selected < 0) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking the drag away from the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // offset follows the finger by the change since the last event.
                offset += event.getY() - lastY;
                lastY = event.getY();
                moveSelected();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 停在最近的一项
                offset = 0;
                invalidate();
                if (onSelectListener != null) {
                    onSelectListener.endSelect(selected, getSelectedText());
                }
                break;
        }
        return true;
    }

    /**
     * 拖过半项时换到相邻项，两端不再越过
     */
    private void moveSelected() {
        int old = selected;
        // With 40 px rows and offset 50, selected drops by one and offset becomes 10. It stops at
        // index 0.
        while (offset > itemHeight / 2 && selected > 0) {
            selected--;
            offset -= itemHeight;
        }
        while (offset < -itemHeight / 2 && selected < names.size() - 1) {
            selected++;
            offset += itemHeight;
        }
        // At either end the offset is clamped to ±20 px (half a 40 px row), so the list cannot be
        // dragged past its first or last item.
        offset = Math.max(-itemHeight / 2, Math.min(offset, itemHeight / 2));
        // selecting fires only when the index actually changed during this move.
        if (selected != old && onSelectListener != null) {
            onSelectListener.selecting(selected, getSelectedText());
        }
    }

    /**
     * Converts using the display metrics of this view's resources.
     */
    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    /**
     * 选择回调，id 为选中项位置，text 为其名称
     */
    public interface OnSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }
}
