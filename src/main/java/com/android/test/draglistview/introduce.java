/*
 * Agreement screen: ticking the checkbox reveals the hint text, the code image and tv3, and
 * scrolling the ScrollView to its very bottom while ticked then reveals the button that opens
 * DragListActivity. The checkbox listener copies the box state into isChecked_goinpro, which the
 * scroll touch listener reads to decide whether the button may appear. Long-pressing the image
 * opens a context menu whose first item opens a shopping address in a browser view and closes this
 * screen.
 */
package com.android.test.draglistview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

public class introduce extends Activity {
    private CheckBox cbx_agree;
    private Button go_next;
    private ScrollView mScrollView;
    private TextView tv3;
    private boolean slide_up = false;
    /**
     * Mirror of the checkbox, refreshed by get_checkbox_state on every change and read during
     * scroll moves.
     */
    private boolean isChecked_goinpro;
    private TextView tell_goin;
    private ImageView imageCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.introduce);
        this.tv3 = (TextView) findViewById(R.id.tv3);
        this.tell_goin = (TextView) findViewById(R.id.go_into);
        // The hint, button, code image and tv3 all start invisible until the agreement box is
        // ticked.
        this.tell_goin.setVisibility(View.INVISIBLE);
        this.go_next = (Button) findViewById(R.id.btn_into);
        this.go_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                introduce.this.Btn_into();
            }
        });
        this.go_next.setVisibility(View.INVISIBLE);
        this.imageCode = (ImageView) findViewById(R.id.tb_qrcode);
        this.imageCode.setImageResource(R.drawable.tbcode);
        this.imageCode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The image is registered for a context menu on its first long press, then the
                // menu is opened at once; onCreateContextMenu rebuilds the items each time.
                introduce.this.registerForContextMenu(v);
                introduce.this.openContextMenu(v);
                return true;
            }
        });
        this.imageCode.setVisibility(View.INVISIBLE);
        this.tv3.setVisibility(View.INVISIBLE);
        this.cbx_agree = (CheckBox) findViewById(R.id.agree_show_check);
        this.cbx_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    introduce.this.imageCode.setVisibility(View.VISIBLE);
                    introduce.this.tell_goin.setVisibility(View.VISIBLE);
                    introduce.this.tv3.setVisibility(View.VISIBLE);
                    introduce.this.tell_goin.setText("滑动到底部即可进入程序");
                } else {
                    introduce.this.imageCode.setVisibility(View.INVISIBLE);
                    introduce.this.tell_goin.setVisibility(View.INVISIBLE);
                    // Unticking also hides the button, but ticking never shows it; only reaching
                    // the bottom while ticked does.
                    introduce.this.go_next.setVisibility(View.INVISIBLE);
                    introduce.this.tv3.setVisibility(View.INVISIBLE);
                }
                introduce.this.cbx_agree.setChecked(isChecked);
                introduce.this.get_checkbox_state();
            }
        });
        // Runs after all views are bound and hidden, so the scroll listener starts from a hidden
        // button.
        init();
    }

    private void get_checkbox_state() {
        if (this.cbx_agree.isChecked()) {
            this.isChecked_goinpro = true;
        } else {
            this.isChecked_goinpro = false;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("跳转至购物网址");
        // Item ids 1 and 2 are what onContextItemSelected switches on; only 1 has an action, so 2
        // just closes the menu.
        menu.add(0, 1, 0, "确定");
        menu.add(0, 2, 0, "取消");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                Uri uri = Uri.parse("http://shop.example/r/store");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                // Finishing removes this screen, so going Back from the browser does not return
                // here.
                finish();
                break;
        }
        return super.onContextItemSelected(item);
    }

    public void Btn_into() {
        Intent intent = new Intent(this, DragListActivity.class);
        startActivity(intent);
        // This screen is finished so Back from the list does not show the agreement again.
        finish();
    }

    private void init() {
        this.mScrollView = (ScrollView) findViewById(R.id.scrollV);
        this.mScrollView.setOnTouchListener(new TouchListenerImpl());
    }

    private class TouchListenerImpl implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only down, up and move are handled; any other action falls through and leaves the
            // state unchanged.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    introduce.this.slide_up = false;
                    break;
                case MotionEvent.ACTION_UP:
                    introduce.this.slide_up = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int scrollY = view.getScrollY();
                    int height = view.getHeight();
                    // Bottom is reached when scroll offset plus viewport height equals the content
                    // child's measured height, e.g. scrollY 600 + height 800 = 1400; the test
                    // needs exact equality, so any shortfall counts as not at the bottom.
                    int scrollViewMeasuredHeight = introduce.this.mScrollView.getChildAt(0).getMeasuredHeight();
                    // At the very top nothing changes; otherwise the hint depends on reaching the bottom
                    if (scrollY != 0) {
                        if (scrollY + height == scrollViewMeasuredHeight) {
                            introduce.this.tell_goin.setText("请点击底部按键：进入程序");
                            // The hint changes at the bottom even when unticked, but the button
                            // appears only when the box is ticked.
                            if (introduce.this.isChecked_goinpro) {
                                introduce.this.go_next.setVisibility(View.VISIBLE);
                            }
                        } else {
                            introduce.this.tell_goin.setText("滑动到底部即可进入程序");
                            // Scrolling back up hides the button again, so it is visible only
                            // while resting at the bottom.
                            introduce.this.go_next.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
            }
            // Returning false leaves the touch unconsumed, so the ScrollView still handles it and
            // keeps scrolling.
            return false;
        }
    }
}
