// Stand-in for the app's host device, the start command's step (README: mvn -B test -Dtest=AppHost):
// starts the backend stand-in and launches MainActivity as the tests do (TestSupport: the launcher
// intent, until the splash has ended and app_log's answer is applied), then prints what
// the screen shows and writes target/screen.png. Not a test: the normal test run leaves it out.
package com.dalrofen.playment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dalrofen.playment.shadows.ShadowPlayServicesUtil;
import com.dalrofen.playment.stub.BackendServer;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPlayServicesUtil.class) // the device has Play services
public class AppHost {
	@Test
	public void start() throws Exception {
		TestSupport.backend();
		MainActivity activity = TestSupport.launch().get();
		TestSupport.advance(1000);
		Context app = RuntimeEnvironment.getApplication();

		View root = activity.getWindow().getDecorView();
		System.out.println("== screen of " + activity.getClass().getSimpleName());
		System.out.println("web view loads: " + shadowOf(activity.webView).getLastLoadedUrl());
		View menu = activity.findViewById(R.id.bottomMenu);
		if (menu.getBackground() instanceof ColorDrawable) {
			System.out.printf("tab bar colour: #%06x%n", ((ColorDrawable) menu.getBackground()).getColor() & 0xffffff);
		}
		System.out.println("GCM registration id sent in app_log: " + BackendServer.lastRequest("app_log.php").get("device_id"));
		System.out.println("app points: " + app.getSharedPreferences("co.kr.dalrofen.playment",
				Context.MODE_PRIVATE).getInt("apppoint", 0));
		printTexts(root, "text: ");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) printTexts(dialog.getWindow().getDecorView(), "dialog: ");
		}
		if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

		Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
	}

	private static void printTexts(View view, String label) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(label + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i), label);
		}
	}
}
