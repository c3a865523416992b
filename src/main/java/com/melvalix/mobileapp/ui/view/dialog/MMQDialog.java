/*
 * Builds a themed dialog from a fixed layout with a title, a scrolling message or a
 * caller-supplied view, and up to three buttons. The Builder collects text, listeners, gravity and
 * cancelability through chained setters. create() inflates the layout, hides absent buttons and
 * their separators, picks button backgrounds from which buttons exist, and returns the dialog
 * without showing it. show() calls create(), then applies cancelability and displays the dialog.
 * The view fields are assigned only inside create(), so showTitle, showMessage, showButton and
 * setFontSize must run after it, and they act on the views of the most recently created dialog.
 */
package com.melvalix.mobileapp.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvalix.mobileapp.R;

public class MMQDialog extends Dialog {

	/**
	 * create() uses this constructor, passing the dialog style resource as the theme.
	 */
	public MMQDialog(Context context, int theme) {
		super(context, theme);
	}

	public MMQDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {

		/**
		 * View references that each create() call overwrites with views from its freshly inflated
		 * layout; they stay null until create() has run once.
		 */
		private TextView msg;
		private TextView titleView;
		private LinearLayout buttonLayout;
		private TextView partingLineView;
		private LinearLayout titleLayout;

		/**
		 * -1 marks gravity as not yet chosen; create() passes the final value to the dialog
		 * window's setGravity.
		 */
		private int gravity = -1;
		/**
		 * Only show() applies this value; a dialog built with create() alone keeps the default
		 * Dialog cancelability.
		 */
		private boolean isCancelable = true;
		private Context context;

		/**
		 * A null button text means create() hides that button; a null message lets contentView be
		 * used instead.
		 */
		private String title;
		private String message;
		private String leftButtonText;
		private String rightButtonText;
		private String centerButtonText;

		private View contentView;

		/**
		 * Each listener may be null, in which case the matching button only dismisses the dialog.
		 */
		DialogInterface.OnClickListener leftButtonClickListener;
		DialogInterface.OnClickListener rightButtonClickListener;
		DialogInterface.OnClickListener centerButtonClickListener;

		public Builder(Context context) {
			this.context = context;

			// gravity still holds its -1 initializer here, so this constructor always chooses
			// Gravity.CENTER.
			if (gravity == -1) {
				gravity = Gravity.CENTER;
			}
		}

		/**
		 * The gravity is stored as given, with no -1 check, so passing -1 here reaches setGravity
		 * unchanged.
		 */
		public Builder(Context context, int gravity) {
			this.context = context;
			this.gravity = gravity;
		}

		/**
		 * 设置对话框显示的信息
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * 设置对话框显示的信息
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(int message) {
			// The resource is resolved immediately through context and stored as a String, as in
			// the other int overloads.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * 设置对话框标题
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * 设置对话框标题
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set a custom content view for the Dialog. If a message is set, the
		 * contentView is not added to the Dialog...
		 * 
		 * @param v
		 * @return
		 */
		public Builder setContentView(View v) {
			// The same view may be passed to several builds, because create() detaches it from any
			// earlier parent before adding it.
			this.contentView = v;
			return this;
		}

		/**
		 * 设置左边的按钮以及监听事件
		 * 
		 * @param leftButtonText
		 *            按钮文字
		 * @param listener
		 *            监听事件
		 * @return
		 */
		public Builder setLeftButton(int leftButtonText, DialogInterface.OnClickListener listener) {
			this.leftButtonText = (String) context.getText(leftButtonText);
			// A null listener still leaves the button shown; clicking it then only dismisses the
			// dialog.
			this.leftButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置左边的按钮以及监听事件
		 * 
		 * @param leftButtonText
		 *            按钮文字
		 * @param listener
		 *            监听事件
		 * @return
		 */
		public Builder setLeftButton(String leftButtonText, DialogInterface.OnClickListener listener) {
			this.leftButtonText = leftButtonText;
			this.leftButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置右边的按钮以及监听事件
		 * 
		 * @param rightButtonText
		 *            按钮文字
		 * @param listener
		 *            监听事件
		 * @return
		 */
		public Builder setRightButton(int rightButtonText, DialogInterface.OnClickListener listener) {
			this.rightButtonText = (String) context.getText(rightButtonText);
			this.rightButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置右边的按钮以及监听事件
		 * 
		 * @param rightButtonText
		 *            按钮文字
		 * @param listener
		 *            监听事件
		 * @return
		 */
		public Builder setRightButton(String rightButtonText, DialogInterface.OnClickListener listener) {
			this.rightButtonText = rightButtonText;
			this.rightButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置中部的按钮以及监听事件
		 * 
		 * @param centerButtonText
		 *            按钮文字
		 * @param listener
		 *            监听事件
		 * @return
		 */
		public Builder setCenterButton(int centerButtonText, DialogInterface.OnClickListener listener) {
			this.centerButtonText = (String) context.getText(centerButtonText);
			centerButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置中部的按钮以及监听事件
		 * 
		 * @param centerButtonText
		 *            按钮文字
		 * @param listener
		 *            监听事件
		 * @return
		 */
		public Builder setCenterButton(String centerButtonText, DialogInterface.OnClickListener listener) {
			this.centerButtonText = centerButtonText;
			centerButtonClickListener = listener;
			return this;
		}

		/**
		 * 创建Dialog
		 * 
		 * @return
		 */
		public MMQDialog create() {
			// Each call inflates a new layout and builds a new dialog, so the builder can be
			// reused for several dialogs.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final MMQDialog dialog = new MMQDialog(context, R.style.MMQDialog);
			// The layout is inflated without a parent; the dialog gives it one when setContentView
			// runs at the end.
			View layout = inflater.inflate(R.layout.dialog_default_blue, null);

			titleView = (TextView) layout.findViewById(R.id.title);
			buttonLayout = (LinearLayout) layout.findViewById(R.id.button_layout);
			partingLineView = (TextView) layout.findViewById(R.id.parting_line);
			titleLayout = (LinearLayout) layout.findViewById(R.id.title_layout);
			msg = (TextView) layout.findViewById(R.id.msg);

			// A null title is passed straight to setText; the title row stays visible unless
			// showTitle(false) is called later.
			titleView.setText(title);

			// Lets a long message scroll inside the message TextView.
			msg.setMovementMethod(ScrollingMovementMethod.getInstance());

			// if按钮不为空的话则设置按钮的属性，并且用户自己的监听器优先
			if (leftButtonText != null) {
				((Button) layout.findViewById(R.id.left)).setText(leftButtonText);
				// The dialog is dismissed before the caller's listener runs, and the listener
				// receives this dialog and BUTTON_POSITIVE for the left button.
				if (leftButtonClickListener != null) {
					((Button) layout.findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							leftButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				} else {
					((Button) layout.findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			} else {
				// Hiding the left button also hides separator1, the divider paired with it.
				layout.findViewById(R.id.left).setVisibility(View.GONE);
				layout.findViewById(R.id.separator1).setVisibility(View.GONE);
			}

			// if按钮不为空的话则设置按钮的属性，并且用户自己的监听器优先
			if (rightButtonText != null) {
				((Button) layout.findViewById(R.id.right)).setText(rightButtonText);
				// The right button reports BUTTON_NEGATIVE to its listener, again after
				// dismissing.
				if (rightButtonClickListener != null) {
					((Button) layout.findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							rightButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				} else {
					((Button) layout.findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			} else {
				// Hiding the right button also hides separator2.
				layout.findViewById(R.id.right).setVisibility(View.GONE);
				layout.findViewById(R.id.separator2).setVisibility(View.GONE);
			}

			// if按钮不为空的话则设置按钮的属性，并且用户自己的监听器优先
			if (centerButtonText != null) {
				((Button) layout.findViewById(R.id.center)).setText(centerButtonText);
				// The center button reports BUTTON_NEUTRAL to its listener.
				if (centerButtonClickListener != null) {
					((Button) layout.findViewById(R.id.center)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							centerButtonClickListener.onClick(dialog, Dialog.BUTTON_NEUTRAL);
						}
					});
				} else {
					((Button) layout.findViewById(R.id.center)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}

				// The background depends on the buttons beside it. Alone, it gets the center
				// background; with only a left button, the right-edge one; with only a right
				// button, the left-edge one; with both, it keeps the layout default.
				if ((leftButtonText == null) && (rightButtonText == null)) {
					((Button) layout.findViewById(R.id.center)).setBackgroundResource(R.drawable.sel_dialog_btn_center_bg);
				} else if ((leftButtonText != null) && (rightButtonText == null)) {
					((Button) layout.findViewById(R.id.center)).setBackgroundResource(R.drawable.sel_dialog_btn_right_bg);
				} else if ((leftButtonText == null) && (rightButtonText != null)) {
					((Button) layout.findViewById(R.id.center)).setBackgroundResource(R.drawable.sel_dialog_btn_left_bg);
				}
			} else {
				// Without a center button, the separators and backgrounds of the side buttons are
				// adjusted below.
				layout.findViewById(R.id.center).setVisibility(View.GONE);
				// Left and right are both set, so one divider stays between them: separator1 is
				// shown and separator2 is hidden.
				if ((leftButtonText != null) && (rightButtonText != null)) {
					layout.findViewById(R.id.separator1).setVisibility(View.VISIBLE);
					layout.findViewById(R.id.separator2).setVisibility(View.GONE);

				} else if ((leftButtonText != null) && (rightButtonText == null)) {
					// Left is the only button, so it loses its separator and takes the full center
					// background.
					layout.findViewById(R.id.separator1).setVisibility(View.GONE);
					((Button) layout.findViewById(R.id.left)).setBackgroundResource(R.drawable.sel_dialog_btn_center_bg);

				} else if ((leftButtonText == null) && (rightButtonText != null)) {
					// Right is the only button, so it loses its separator and takes the center
					// background.
					layout.findViewById(R.id.separator2).setVisibility(View.GONE);
					((Button) layout.findViewById(R.id.right)).setBackgroundResource(R.drawable.sel_dialog_btn_center_bg);
				}
			}

			// 设置显示信息
			if (message != null) {
				((TextView) layout.findViewById(R.id.msg)).setText(message);
			} else if (contentView != null) {
				// if no message set,add the contentView to the dialog body
				((LinearLayout) layout.findViewById(R.id.msg_layout)).removeAllViews();
				// a view added by an earlier create() still sits in that dialog's layout
				if (contentView.getParent() != null) {
					((ViewGroup) contentView.getParent()).removeView(contentView);
				}
				((LinearLayout) layout.findViewById(R.id.msg_layout)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// Gravity is applied to the window before the content is set; with the one-argument
			// constructor this centers the dialog.
			Window window = dialog.getWindow();
			window.setGravity(gravity);

			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * 设置是否可以点击空白区域对话框消失
		 * 
		 * @param isCancelable
		 */
		public void setCancelable(boolean isCancelable) {
			// The value is only stored; show() applies it and create() does not.
			this.isCancelable = isCancelable;
		}

		/**
		 * 显示对话框
		 * 
		 * @return
		 */
		public MMQDialog show() {
			// Each call builds a separate dialog through create().
			MMQDialog dialog = create();
			dialog.setCancelable(this.isCancelable);
			dialog.show();
			return dialog;
		}

		/**
		 * 设置对话框的标题是否显示
		 */
		public void showTitle(boolean showflag) {
			// Toggles the whole title row rather than just the text; GONE also frees the row's
			// space.
			if (showflag) {
				titleLayout.setVisibility(View.VISIBLE);
			} else {
				titleLayout.setVisibility(View.GONE);
			}
		}

		/**
		 * 设置对话框的内容文字是否显示
		 */
		public void showMessage(boolean showflag) {
			// Acts on the msg TextView only, not on a custom contentView.
			if (showflag) {
				msg.setVisibility(View.VISIBLE);
			} else {
				msg.setVisibility(View.GONE);
			}
		}

		/**
		 * 设置标题字号和颜色
		 */
		public void setFontSize(int size) {

			// The value is passed to setTextSize as a size in scaled pixels. The title colour is
			// always changed to red as well.
			titleView.setTextSize(size);
			titleView.setTextColor(context.getResources().getColor(R.color.red));

		}

		/**
		 * 设置对话框的按钮是否显示
		 */
		public void showButton(boolean showflag) {
			// The parting line is toggled together with the button row, so a hidden row leaves no
			// stray divider.
			if (showflag) {
				buttonLayout.setVisibility(View.VISIBLE);
				partingLineView.setVisibility(View.VISIBLE);
			} else {
				buttonLayout.setVisibility(View.GONE);
				partingLineView.setVisibility(View.GONE);
			}
		}
	}
}
