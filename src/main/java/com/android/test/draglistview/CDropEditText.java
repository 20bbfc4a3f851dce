/*
 * Combines an EditText with a drop button whose click toggles a PopupWindow list below the view;
 * picking a list item copies its text into the field and closes the popup. The list and popup are
 * built only in the two-argument constructor, the one used when inflating from XML, and
 * onFinishInflate then attaches listeners to them, so views created with the other constructors
 * lack these parts. Callers fill the list through setAdapter and follow typing through
 * setEditChange.
 */
package com.android.test.draglistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

/*
 * 自定义弹出列表EditTex
 */
public class CDropEditText extends FrameLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Context context;
	private EditText mEt;
	private ImageButton mIb;
	private ListView mLv;
	private PopupWindow popWindow;

	public CDropEditText(Context context) {
		super(context);
		this.context = context;
	}

	public CDropEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Passing this as root attaches the layout's children directly to this frame.
		LayoutInflater.from(context).inflate(R.layout.custome_dropedittext,
				this);
		mEt = (EditText) findViewById(R.id.CD_Et_account);
		mIb = (ImageButton) findViewById(R.id.CD_Iv_drop_image);

		initPopWindow(mIb);
	}

	public CDropEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		mIb.setOnClickListener(this);
		mLv.setOnItemClickListener(this);
	}

	/**
	 * 为内部EditText添加文字变换监听器
	 * 
	 * @param textWatcher
	 */
	public void setEditChange(TextWatcher textWatcher) {
		if (textWatcher != null) {
			mEt.addTextChangedListener(textWatcher);
		}
	}

	/**
	 * 为列表设置适配器
	 * 
	 * @param adapter
	 */
	public void setAdapter(BaseAdapter adapter) {
		mLv.setAdapter(adapter);
	}

	// 初始化popwindow
	private void initPopWindow(View v) {
		View popView = LayoutInflater.from(getContext()).inflate(
				R.layout.pop_view, null, false);
		mLv = (ListView) popView.findViewById(R.id.CD_pop);
		// The final true makes the popup focusable, so it takes focus while shown.
		popWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		popWindow.setTouchable(true);
		// Returning false leaves every touch to the popup's normal handling.
		popWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void showPop() {
		// Anchored under this view with a 5 pixel vertical gap, same offset as the button toggle.
		popWindow.showAsDropDown(this, 0, 5);
	}

	// 下拉框的弹出控制
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.CD_Iv_drop_image:
			if (popWindow.isShowing()) {
				popWindow.dismiss();
			} else {
				popWindow.showAsDropDown(this, 0, 5);
			}
			break;
		}
	}

	/**
	 * 下拉列表项点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter item's toString is what lands in the field, so items must render their
		// display text there.
		mEt.setText(mLv.getAdapter().getItem(position).toString());// 设置点击值
		popWindow.dismiss();
	}

	public Editable getText() {
		return mEt.getText();
	}

}
