package com.dalrofen.playment;

import static com.dalrofen.playment.TestSupport.idleUntil;
import static com.dalrofen.playment.TestSupport.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.dalrofen.playment.stub.BackendServer;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import com.dalrofen.playment.shadows.ShadowPostingWebView;

/** The login screen (shopLogin, settings row) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class LoginTest {
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.backend();
        LoginActivity.pendingUrl = "";
        MainActivity.pendingLoadUrl = "";
        ShadowPostingWebView.postedUrl = null;
        ShadowPostingWebView.postedData = null;
    }

    private void launch() {
        mainController = TestSupport.launch();
        main = mainController.get();
    }

    /** The page asks for the login screen: dalrofen://shopLogin[?page]. */
    private LoginActivity shopLogin(String page) {
        // page is appended as is, so "" asks for the plain login screen and "?url" passes a page
        // to open after login.
        main.webView.getWebViewClient().shouldOverrideUrlLoading(main.webView, "dalrofen://shopLogin" + page);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the start, so the login activity is built from the recorded
        // intent.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void submit(LoginActivity login, String id, String password) {
        ((EditText) login.findViewById(R.id.user_id)).setText(id);
        ((EditText) login.findViewById(R.id.user_pwd)).setText(password);
        login.findViewById(R.id.sendBtn).performClick();
    }

    private static void toast(String text) {
        // Login errors come back from background work, so the toast is waited for rather than read
        // at once.
        idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginFromSettingsSignsInToShopAndMember() throws Exception {
        launch();
        main.webView.getWebViewClient().shouldOverrideUrlLoading(main.webView, "dalrofen://showSettings");
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        SettingsActivity s = settings.get();
        ListView list = s.findViewById(R.id.listview);
        // The row's view comes from the adapter so the list's item-click listener sees a real
        // child.
        list.performItemClick(s.adapter.getView(5, null, list), 5, 5); // the login row
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();

        submit(login, "tester1", "pass1234");
        idleUntil("login", login::isFinishing);
        Map<String, String> form = BackendServer.lastRequest("/exec/front/Member/login/");
        // The three form fields are joined with | to compare them in one assert.
        assertEquals("tester1|pass1234|app", form.get("member_id") + "|" + form.get("member_passwd") + "|" + form.get("mode"));
        assertEquals("tester1 shop 600", prefs().getString("dalrofenID", "") + " " + prefs().getString("shop_host", "")
                + " " + prefs().getInt("apppoint", 0));
        // shop_key holds the password encrypted; decryptAes must give back the typed one.
        String key = prefs().getString("shop_key", "");
        assertNotEquals("pass1234", key);
        assertEquals("pass1234", AppUtils.decryptAes(key));
        assertTrue(SettingsActivity.loggedIn);
        // pendingLoadUrl set to reload tells MainActivity to reload its page on its next turn.
        assertEquals("reload", MainActivity.pendingLoadUrl);

        // the shop sign-in is posted in the hidden web view; once it has loaded, the page reloads
        TestSupport.advance(10);
        assertEquals("http://m.shop.example/exec/front/Member/login/ member_id=tester1&member_passwd=pass1234&mode=app",
                ShadowPostingWebView.postedUrl + " " + ShadowPostingWebView.postedData);
        WebView hidden = main.webView.hiddenWebView;
        int reloads = shadowOf(main.webView).getReloadInvocations();
        // Finishing the return page in the hidden web view must trigger exactly one reload of the
        // main web view.
        shadowOf(hidden).getWebViewClient().onPageFinished(hidden, "http://m.shop.example/return_dalrofen_api.html");
        assertEquals(reloads + 1, shadowOf(main.webView).getReloadInvocations());

        // Pausing and resuming settings refreshes the row to logout and shows the 600 points.
        settings.pause().resume();
        assertEquals("logout", s.adapter.getItemMap(5).get("type"));
        assertEquals("600 PT", ((TextView) s.findViewById(R.id.point)).getText().toString());
    }

    @Test
    public void defaultSignInAddressIsSecureAndFormValuesAreEncoded() {
        // An empty login_exe falls back to the secure openapi address, and keep= in login_param
        // sends keep as an empty value.
        BackendServer.config("login_exe", "");
        BackendServer.config("login_param", "member_id|member_passwd|mode=app|keep=");
        // The password holds &, =, + and %, which must reach the post as %26, %3D, %2B and %25.
        BackendServer.config("member.tester3", "p&w=1+2%|0");
        launch();
        LoginActivity login = shopLogin("");
        submit(login, "tester3", "p&w=1+2%");
        idleUntil("login", login::isFinishing);
        assertEquals("", BackendServer.lastRequest("/openapi/member/v2/login/").get("keep"));
        TestSupport.advance(10);
        assertEquals("https://m.shop.example/openapi/member/v2/login/ member_id=tester3&member_passwd=p%26w%3D1%2B2%25"
                + "&mode=app&keep=", ShadowPostingWebView.postedUrl + " " + ShadowPostingWebView.postedData);
    }

    @Test
    public void loginChecksFieldsAndShowsErrors() {
        launch();
        LoginActivity login = shopLogin("");
        // Empty id and then empty password each stop at a toast, and no login_cert request is sent
        // for either.
        submit(login, "", "");
        assertEquals(login.getString(R.string.toast_msg_id), ShadowToast.getTextOfLatestToast());
        submit(login, "tester1", "");
        assertEquals(login.getString(R.string.toast_msg_pw), ShadowToast.getTextOfLatestToast());
        assertEquals(0, BackendServer.count("login_cert.php"));

        // A wrong password shows the login error and stores no member id.
        submit(login, "tester1", "wrong");
        toast(login.getString(R.string.toast_msg_login_error));
        assertFalse(prefs().contains("dalrofenID"));
        // With no login_host the app refuses sign-in with its own message.
        BackendServer.config("login_host", "");
        submit(login, "tester1", "pass1234");
        toast("Sign-in is not available");

        View keyboard = login.findViewById(R.id.keyboard);
        // The keyboard button toggles the keyboard view between visible and gone.
        login.findViewById(R.id.keyboardBtn).performClick();
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        login.findViewById(R.id.keyboardBtn).performClick();
        assertEquals(View.GONE, keyboard.getVisibility());
        login.findViewById(R.id.closeBtn).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void cafe24SignInPostsTheToken() {
        // The cafe24 host first encrypts the form through AuthSSLManagerV2 and then signs in with
        // the returned token instead of the password.
        BackendServer.config("login_host", "cafe24");
        launch();
        LoginActivity login = shopLogin("");
        submit(login, "tester2", "wrong");
        toast("The ID or password is incorrect.");

        submit(login, "tester2", "secret99");
        idleUntil("login", login::isFinishing);
        Map<String, String> auth = BackendServer.lastRequest("/crypt/AuthSSLManagerV2.php");
        assertEquals("encrypt", auth.get("auth_mode"));
        assertTrue(auth.get("auth_string").contains("\"adminLoginForm::member_id\":\"tester2\""));
        String token = prefs().getString("shop_token", "");
        Map<String, String> form = BackendServer.lastRequest("/exec/front/Member/login/");
        assertEquals(token + "|playment_app", form.get("encrypted_str") + "|" + form.get("client_id"));
        assertEquals("tester2 100", prefs().getString("dalrofenID", "") + " " + prefs().getInt("apppoint", 0));
        TestSupport.advance(10);
        assertTrue((ShadowPostingWebView.postedUrl + " " + ShadowPostingWebView.postedData).startsWith("http://m.shop.example/exec/front/Member/login/ shop_no=1&encrypted_str=" + token));

        prefs().edit().putString("shop_login_exe", "").commit(); // no stored address: the default one
        launch(); // the next start signs in again with the kept credentials, through a new token
        // A new token shows the kept credentials were sent through the auth step again.
        idleUntil("new token", () -> !token.equals(prefs().getString("shop_token", token)));
        // Two seconds let the hidden sign-in post run; it goes to the default secure address with
        // the new token.
        TestSupport.advance(2000);
        assertEquals("https://m.shop.example/openapi/member/v2/login/", ShadowPostingWebView.postedUrl);
        assertTrue(ShadowPostingWebView.postedData.endsWith("&encrypted_str=" + prefs().getString("shop_token", "")));
    }

    @Test
    public void autoLoginAtLaunchPostsKeptCredentialsEncoded() throws Exception {
        // Kept credentials at launch are signed in without the login screen, with the password's &
        // and = encoded.
        prefs().edit().putString("dalrofenID", "tester1").putString("shop_key", AppUtils.encryptAes("p&ss=1"))
                .putString("shop_login_exe", "http://m.shop.example/exec/front/Member/login/")
                .putString("shop_login_param", "member_id|member_passwd|mode=app").commit();
        launch();
        assertEquals("member_id=tester1&member_passwd=p%26ss%3D1&mode=app", ShadowPostingWebView.postedData);
        ShadowPostingWebView.postedData = null;
        prefs().edit().putString("shop_login_param", "member_id").commit(); // no password field: no sign-in
        launch();
        // The second launch, with no password field in shop_login_param, must post nothing.
        assertNull(ShadowPostingWebView.postedData);
    }

    @Test
    public void autoLoginOnOpenThenLoadsThePendingPage() throws Exception {
        prefs().edit().putString("dalrofenID", "tester1").putString("shop_key", AppUtils.encryptAes("pass1234")).commit();
        launch();
        // The page after ? loses its dalrofenBtn and dalrofenLink parameters, leaving only a=1 as
        // the page to open.
        LoginActivity login = shopLogin("?http://m.web-shop.example/mypage?a=1&dalrofenBtn=Join&dalrofenLink=self");
        idleUntil("auto login", login::isFinishing);
        assertEquals("pass1234", BackendServer.lastRequest("/exec/front/Member/login/").get("member_passwd"));
        assertEquals("http://m.web-shop.example/mypage?a=1", MainActivity.pendingLoadUrl);
        // Pausing and resuming MainActivity makes it load the pending page.
        mainController.pause().resume();
        assertEquals("http://m.web-shop.example/mypage?a=1", shadowOf(main.webView).getLastLoadedUrl());
    }
}
