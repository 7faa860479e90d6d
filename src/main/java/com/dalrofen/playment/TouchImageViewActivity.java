/*
 * Builds its whole screen in code: a black FrameLayout with a ViewPager filling it, a page counter
 * at top centre and a close button at top right. onCreate fills the static imageUrls from the
 * intent before anything reads it and shows the static progressDialog. Only then does it set
 * FullscreenPagerAdapter and PageCounterListener, which read that shared static state.
 */
package com.dalrofen.playment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Full screen image viewer opened by dalrofen://viewImage?<urls>: the "imgurl" extra holds the
 * image URLs separated by "|". Each page is a zoomable TouchImageView; the counter shows
 * "page / count" and the close button finishes the viewer.
 */
public class TouchImageViewActivity extends Activity {

	// Read by FullscreenPagerAdapter and PageCounterListener; filled before the adapter is set.
	static ArrayList<String> imageUrls = new ArrayList<String>();
	// Maximum zoom of every page.
	static float maxZoom = 3f;
	// Shown until the first page's image has loaded or failed (BitmapLoadListener,
	// ImageErrorListener).
	static Dialog progressDialog;

	TextView pageText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		String imgurl = intent.getStringExtra("imgurl");
		// A new list each time, so pages from an earlier viewer are not kept; the extra must be
		// present, since split on null throws.
		imageUrls = new ArrayList<String>();
		// Pattern.quote is needed because "|" alone is regex alternation and would split between
		// every character. Example: "a.jpg|b.jpg" gives two pages, and a trailing "|" adds no
		// empty page, since split drops trailing empty strings.
		for (String url : imgurl.split(Pattern.quote("|"))) {
			imageUrls.add(url);
		}

		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.BLACK);

		ViewPager viewPager = new ViewPager(this);
		// Children are drawn in the order added, so the counter and the close button stay above
		// the pager.
		layout.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// 10 dp converted to pixels keeps the spacing the same across screen densities.
		int margin = AppUtils.dpToPx(this, 10f);
		pageText = new TextView(this);
		pageText.setTextColor(Color.WHITE);
		pageText.setTextSize(16f);
		// Starts on page 1; with a single URL the counter reads "1 / 1".
		pageText.setText("1 / " + imageUrls.size());
		FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		textParams.topMargin = margin;
		layout.addView(pageText, textParams);

		ImageButton closeButton = new ImageButton(this);
		closeButton.setBackgroundResource(R.drawable.top_close);
		int closeSize = AppUtils.dpToPx(this, 40f);
		FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(closeSize, closeSize, Gravity.TOP | Gravity.RIGHT);
		closeParams.topMargin = margin;
		closeParams.rightMargin = margin;
		layout.addView(closeButton, closeParams);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setContentView(layout);

		progressDialog = new Dialog(this, R.style.NewDialog);
		progressDialog.setContentView(LayoutInflater.from(this).inflate(R.layout.progress_circle, null));
		progressDialog.show();

		// Set last, once imageUrls and progressDialog are ready, because both are static fields
		// the pages read.
		viewPager.setAdapter(new FullscreenPagerAdapter());
		viewPager.addOnPageChangeListener(new PageCounterListener(this));
	}
}
