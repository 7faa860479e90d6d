/*
 * Shows a notice dialog whose third line is formatted with the app name. The confirm button's
 * listener is built with this activity, and confirmNotice saves today's date under notice_confirm
 * before closing with a fade-out. Back is ignored, so confirmNotice is how this code closes the
 * screen.
 */
package com.dalrofen.playment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class NoticeActivity extends Activity{

	/** 확인버튼 눌렀을 때 - 확인 날짜 저장 후 닫기 */
	final void confirmNotice() {

		SharedPreferences appPref = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		SharedPreferences.Editor editPref = appPref.edit();

		// The stored value is whatever AppUtils.getTodayDate returns, and commit writes it before
		// the screen finishes.
		editPref.putString("notice_confirm", AppUtils.getTodayDate());
		editPref.commit();

		finish();
		overridePendingTransition(R.anim.noani, R.anim.fade_out);
	}

	// 백버튼으로는 닫지 않음
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);

		/* 타이틀바 숨김 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 시스템 다이얼로그 애니메이션 지정
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);

		// xml layout 지정
		setContentView(R.layout.activity_notice);

		TextView line3 = (TextView)findViewById(R.id.notice_line3);
		line3.setText( String.format(getString(R.string.notice_line_sub3), getString(R.string.app_name)) );

		Button confirmBtn = (Button)findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener( new NoticeButtonListener(NoticeActivity.this) );

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
