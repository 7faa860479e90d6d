package com.dalrofen.playment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import com.dalrofen.playment.stub.BackendServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void launcherStartShowsSplashThenLoadsHomeAndAppliesAppLog() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        ViewGroup body = activity.findViewById(R.id.mainBody);
        assertEquals(body, activity.splashLayout.getParent());
        assertEquals(View.VISIBLE, activity.splashLayout.getVisibility());
        String uid = TestSupport.prefs().getString("app_uid", "");
        assertFalse(uid.isEmpty());
        assertEquals(1, ((DalrofenApplication) activity.getApplication()).activityCount);
        assertEquals("http://m.web-shop.example", shadowOf(activity.webView).getLastLoadedUrl());

        TestSupport.advance(10000);
        TestSupport.idleUntil("app_log", () -> TestSupport.prefs().contains("expire"));
        assertEquals(uid, BackendServer.lastRequest("app_log.php").get("app_uid"));
    }
}
