/*
 * Guide screen whose pages come from GauiedAdapter in a MyGallery; a tap leaves the guide only
 * once position 3 is selected. In the "help" case the tap just finishes. Otherwise it clears
 * IS_FIRST and opens MainActivity or LoginActivity, depending on login state. IS_FIRST is also
 * cleared in onStop and onDestroy, so leaving the screen in any way prevents the guide from
 * opening by itself again.
 */
package com.brinerex.jiangtunguanjia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.brinerex.jiangtunguanjia.adapter.GauiedAdapter;
import com.brinerex.jiangtunguanjia.base.Constans;
import com.brinerex.jiangtunguanjia.base.Util;
import com.brinerex.jiangtunguanjia.baseview.MyGallery;

/**
 * 引导页,滑到最后一页后点击进入应用
 *
 */
public class Gauied extends Activity implements View.OnTouchListener, AdapterView.OnItemSelectedListener {


	MyGallery gauiedGallery;
	boolean canClick = false;

	/**
	 * The touch-down point, which ACTION_UP compares against to tell a tap from a swipe.
	 */
	float x;
	float y;

	GauiedAdapter gauiedAdapter;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.gauied);

		gauiedGallery = (MyGallery) findViewById(R.id.gauied_gallery);
		gauiedGallery.setOnItemSelectedListener(this);

		gauiedAdapter = new GauiedAdapter(this);
		gauiedGallery.setAdapter(gauiedAdapter);
		gauiedGallery.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			x = event.getX();
			y = event.getY();
			Log.i("onTouch", "x:" + x + "  y:" + y);
			break;
		}

		case MotionEvent.ACTION_UP: {
			Log.i("onTouch", "x:" + event.getX() + "  y:" + event.getY());

			// For example, a press at (100,200) released at (105,195) counts as a tap, while a
			// release at (130,200) does not.
			if (Math.abs(event.getX() - x) < 10 && Math.abs(event.getY() - y) < 10) {
				// 处理点击事件
				onClick();
			}

			break;
		}
		}
		// Returning false leaves the event unconsumed, so the gallery still scrolls.
		return false;
	}

	public void onClick() {

		if (canClick) {

			if (getIntent().getBooleanExtra("help", false)) {
				finish();
				return;
			}

			Util.setConfigValues(Constans.IS_FIRST, false);

			if (Util.isLogin()) {
				startActivity(new Intent(Gauied.this, MainActivity.class));
			} else {
				startActivity(new Intent(Gauied.this, LoginActivity.class));
			}

			finish();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Only position 3 enables the tap; positions 0 to 2 disable it, and any other position
		// leaves canClick unchanged.
		switch (position) {
		case 0: {
			canClick = false;
			break;
		}
		case 1: {
			canClick = false;
			break;
		}
		case 2: {
			canClick = false;
			break;
		}
		case 3: {
			canClick = true;
			Util.setConfigValues(Constans.IS_FIRST, false);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		Util.setConfigValues(Constans.IS_FIRST, false);
		super.onStop();
	}


	@Override
	protected void onDestroy() {
		Util.setConfigValues(Constans.IS_FIRST, false);
		super.onDestroy();
	}
}
