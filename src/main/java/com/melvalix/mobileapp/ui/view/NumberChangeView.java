/*
 * Quantity stepper made of a text field between add and reduce buttons. Each click reads the
 * current number back from the text, applies a step bounded below by 1 and above by an optional
 * maximum, notifies the listener with a code for what happened, and writes the result back. The
 * text is the source of truth, so setNumber alone does not change what is shown or what the next
 * click starts from.
 */
package com.melvalix.mobileapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvalix.mobileapp.R;
import com.melvalix.mobileapp.utils.CommonUtils;

public class NumberChangeView extends FrameLayout implements View.OnClickListener {
	private TextView numEdt;
	private int number;
	private OnNumChangeListener<Integer> onNumChangeListener;
	/**
	 * -1 means no upper limit; any other value caps increments.
	 */
	private int maxValue = -1;
	public TextView num_add,num_reduce;
	/**
	 * Result code of the last click: 0 no change, 1 decreased, 2 increased.
	 */
	public int numAdd = 0;

	public void setNumber(int number) {
		this.number = number;
	}

	public NumberChangeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View childView = LayoutInflater.from(getContext()).inflate(R.layout.layout_number_change, null);
		addView(childView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		numEdt = (TextView) findViewById(R.id.num_text);
		num_add = (TextView) findViewById(R.id.num_add);
		num_reduce = (TextView) findViewById(R.id.num_reduce);
		num_add.setOnClickListener(this);
		num_reduce.setOnClickListener(this);
	}
	
	public TextView getNum_add() {
		return num_add;
	}

	public TextView getNum_reduce() {
		return num_reduce;
	}

	@Override
	public void onClick(View v) {
		number = Integer.valueOf(CommonUtils.getString(numEdt));
		 numAdd = 0;
		switch (v.getId()) {
		case R.id.num_reduce:
			// Never goes below 1: at 1 a reduce click leaves numAdd at 0 and the number unchanged.
			if (number > 1) {
				numAdd = 1;
				number--;
			}
			break;
		case R.id.num_add:
			if (maxValue == -1) {
				numAdd = 2;
				number++;
			} else if (number < maxValue) {
				numAdd = 2;
				number++;
			}
			break;
		default:
			break;
		}
		// Called on every click, including ones with numAdd 0, and before the text is updated; for
		// example add at 5 with a maximum of 5 reports (0, 5).
		if (onNumChangeListener != null) {
			onNumChangeListener.numChange(numAdd, number);
		}
		numEdt.setText(String.valueOf(number));
	}
	

	/**
	 * 设置库存最大值
	 */
	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public String getNumber() {
		return CommonUtils.getString(numEdt);
	}

	public TextView getNumEdt() {
		return numEdt;
	}

	public OnNumChangeListener<Integer> getOnNumChangeListener() {
		return onNumChangeListener;
	}

	public void setOnNumChangeListener(OnNumChangeListener<Integer> onNumChangeListener) {
		this.onNumChangeListener = onNumChangeListener;
	}

	public interface OnNumChangeListener<T> {
		public void numChange(int numAdd,T number);
	}
	
}
