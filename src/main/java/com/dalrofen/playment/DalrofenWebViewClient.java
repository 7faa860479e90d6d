/*
 * Decides, for each navigation in a DalrofenWebView, whether the WebView loads the URL or the app
 * hands it elsewhere. Web addresses fall through to the default handling after side effects on
 * cookies, login recovery and logout. Video files, intent: URIs, payment and share schemes, and
 * phone, mail, SMS and map links become activity launches. When a needed package is missing, an
 * app-store page or a message is used instead. Returning true keeps the WebView from loading the
 * URL. SSL errors are answered by a yes/no CustomDialog stored in webView.loginDialog, whose
 * listeners call the handler and dismiss that same field.
 */
package com.dalrofen.playment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.provider.Browser;
import android.view.Gravity;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;
import java.util.regex.Pattern;

public class DalrofenWebViewClient extends WebViewClient {

    final DalrofenWebView webView;

    public DalrofenWebViewClient(final DalrofenWebView webView ) {
        super();
        this.webView = webView;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (handler != null) {

            // The dialog goes into the shared loginDialog field because both SSL listeners dismiss
            // it through that field.
            webView.loginDialog = new CustomDialog(
                    webView.activity,
                    webView.activity.getString(R.string.app_name),
                    String.format( webView.activity.getString(R.string.ssl_error),
                            AppUtils.getSiteName() ),
                    Gravity.CENTER,
                    webView.activity.getString(android.R.string.yes),
                    webView.activity.getString(android.R.string.no),
                    new SslProceedClickListener( this, handler ),
                    new SslCancelClickListener( this, handler )
            );

            webView.loginDialog.show();

        }
        else {
            // Without a handler there is nothing to proceed or cancel, so the default behavior
            // applies.
            super.onReceivedSslError(view, handler, error);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Starts as true, so every branch that does not reset it keeps the WebView from loading
        // the URL itself.
        boolean result = true;
        if( url.contains(".mp4") ) {
            Intent videoIntent = new Intent(Intent.ACTION_VIEW);
            videoIntent.setDataAndType(Uri.parse(url), "video/mp4");
            try {
                webView.activity.startActivity(videoIntent);
            } catch (ActivityNotFoundException ex) {
                // The default implementation returns false, so with no video player installed the
                // WebView loads the file itself.
                result = super.shouldOverrideUrlLoading(view, url);
            }
        }

        else if (url.startsWith("about:")) {
            // about: 주소는 로드하지 않음
        }

        else if (url.startsWith("http://") || url.startsWith("https://")) {

            // After a failed load, the login_id cookie is used to ask for login certification
            // again. Example: the cookie "a=1; login_id=kim_01; b=2" splits into "a=1; " and
            // "kim_01; b=2", then into "kim_01". That value matches the pattern and is passed to
            // requestLoginCert.
            if( webView.loadFailed ) {
                String cookie = webView.getCookie();
                if( cookie != null && !cookie.equals("") && cookie.contains( "login_id=" ) ) {
                    String cookies[] = cookie.split("login_id=");

                    // A length of 2 means login_id appeared exactly once with a value after it.
                    // With nothing after it, or with two copies, the flag stays set and the check
                    // repeats on the next navigation.
                    if (cookies.length == 2) {
                        String loginIdParts[] = cookies[1].split("; ");

                        /* 아이디가 '[a-zA-Z0-9_@.]*'가 아닌 경우 추적하지 않음 */
                        Pattern pattern = Pattern.compile("^[a-zA-Z0-9_@.]*$");

                        if( loginIdParts.length > 0 && !loginIdParts[0].equals("") && pattern.matcher(loginIdParts[0]).matches() ) {
                            webView.requestLoginCert(loginIdParts[0]);
                        }

                        // The flag is cleared even when the id fails the pattern, so only one
                        // attempt is made per failure.
                        webView.loadFailed = false;
                    }
                }
            }
            /* 빈 URL이면 다음 요청에서 로그인 쿠키를 다시 확인하도록 함 */
            else if ( url.equals("") && !webView.loadFailed ) {
                webView.loadFailed = true;
            }

            else if( url.contains("dalrofen_retarget_service" ) ) {
                String cookie = webView.getCookie();
                // The retarget code is written only once: an existing bars_rcode cookie, or an
                // empty cookie string, leaves the cookies unchanged.
                if( cookie != null && !cookie.equals("") && !cookie.contains( "bars_rcode=" ) ) {
                    String domain = AppUtils.getDomain( url );
                    String barsRcode = AppUtils.getQueryParameter( url, "dalrofen_no" );
                    // Expiry is 604800 seconds (7 days) from now, formatted by AppUtils.
                    String expires = AppUtils.getExpiresDate( 60*60*24*7 /* 1week */ );

                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setCookie( domain, "bars_rcode=" + barsRcode + "; expires=" + expires );

                    // Below API 21, cookies reach storage through CookieSyncManager; from API 21
                    // on, CookieManager.flush does this.
                    if( Build.VERSION.SDK_INT < 21 ) {
                        CookieSyncManager.getInstance().sync();
                    } else {
                        CookieManager.getInstance().flush();
                    }
                }
            }

            /* 로그인 되어있는 상태에서 사이트 내부의 로그아웃 주소가 요청되면 자체 로그아웃 처리 */
            else if( AppUtils.isLoggedIn(webView.activity) ) {
                // 로그아웃 URL이 비어있으면 기본 로그아웃 URL로 처리
                final SharedPreferences prefs = webView.activity.getSharedPreferences( "co.kr.dalrofen.playment", Context.MODE_PRIVATE );
                String logoutUrl = prefs.getString( "shop_logout_url", "" );
                // An unset preference falls back to a fixed logout address.
                if( logoutUrl.equals("") ) {
                    logoutUrl = "http://m.shop.example/exec/front/Member/logout/";
                }

                // Matching uses containment rather than equality, so query strings after the
                // logout path still match. The page is still loaded after the app's own logout.
                if( url.contains( logoutUrl ) ) {
                    webView.logout();
                }
            }

            // All web addresses end here: the default returns false, so the WebView loads them.
            result = super.shouldOverrideUrlLoading(view, url);
        }

        /* intent: 스킴 처리 */
        else if (url.startsWith("intent:")) {
            Intent intent = null;

            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) { return result; }

            // When no activity handles the parsed intent and it names a package, the store search
            // for that package opens instead.
            if (webView.activity.getPackageManager().resolveActivity(intent, 0) == null) {
                String packageName = intent.getPackage();
                if (packageName != null) {
                    Uri uri = Uri.parse("market://search?q=pname:" + packageName);
                    Intent m_intent = new Intent(Intent.ACTION_VIEW, uri);
                    webView.activity.startActivity(m_intent);
                    return result;
                }
            }

            // The launch below uses only the intent's data URI, so an intent without data does
            // nothing.
            if (intent.getDataString() == null) {
                return result;
            }
            Uri uri = Uri.parse(intent.getDataString());
            Intent m_intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                webView.activity.startActivity(m_intent);
            } catch (ActivityNotFoundException ex) {
                // Returning false hands the original intent: URL back to the WebView.
                result = false;
            }
        }

        else if (url.startsWith("ispmobile://")) {  // ISP 신용카드 결제
            // The payment app is launched only when its package is installed; otherwise a popup
            // message asks for the installation.
            if( webView.isPackageInstalled("kvp.jjy.MispAndroid320") ) {    // ISP(모바일 간편 결제)
                Intent m_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                m_intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // EXTRA_APPLICATION_ID tags the launch with this app's package name.
                m_intent.putExtra(Browser.EXTRA_APPLICATION_ID, webView.activity.getPackageName());
                // result stays false if startActivity throws, so the WebView then gets the URL.
                result = false;
                try {
                    webView.activity.startActivity(m_intent);
                    result = true;
                } catch (ActivityNotFoundException ex) {
                }
            }
            else {
                webView.showMessage("ISP 설치가 필요합니다.", true);
            }
        }

        else if(url.startsWith("paypin://")) {
            if( webView.isPackageInstalled("com.skp.android.paypin") ) {
                Intent m_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                m_intent.addCategory(Intent.CATEGORY_BROWSABLE);
                m_intent.putExtra(Browser.EXTRA_APPLICATION_ID, webView.activity.getPackageName());
                try {
                    webView.activity.startActivity(m_intent);
                } catch (ActivityNotFoundException ex) {
                    result = false;
                }
            }
            else {
                webView.showMessage("PAYPIN 설치가 필요합니다.", true);
            }
        }

        else if(url.startsWith("dalrofen://")){
            webView.handleScheme( url );
        }

        else if( url.startsWith("kakaolink://") ) {   // 카카오링크
            // Without the package checked here, its store page opens instead.
            if( webView.isPackageInstalled("com.kakao.talk") ) {
                Intent m_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                m_intent.addCategory(Intent.CATEGORY_BROWSABLE);
                m_intent.putExtra(Browser.EXTRA_APPLICATION_ID, webView.activity.getPackageName());
                try {
                    webView.activity.startActivity(m_intent);
                    // Custom enter and exit animations replace the default transition when the
                    // other app is launched.
                    webView.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
                } catch (ActivityNotFoundException ex) {
                    result = false;
                }
            }
            else {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk"));
                webView.activity.startActivity(marketIntent);
            }
        }
        else if( url.startsWith("storylink://") ) {    // 카카오스토리
            if( webView.isPackageInstalled("com.kakao.story") ) {
                Intent m_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                m_intent.addCategory(Intent.CATEGORY_BROWSABLE);
                m_intent.putExtra(Browser.EXTRA_APPLICATION_ID, webView.activity.getPackageName());
                try {
                    webView.activity.startActivity(m_intent);
                    webView.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
                } catch (ActivityNotFoundException ex) {
                    result = false;
                }
            }
            else {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.story"));
                webView.activity.startActivity(marketIntent);
            }
        }

// ****************************************************************************************************************
// [기본 인텐트 처리 부분] 이메일, 전화걸기 등
// ****************************************************************************************************************
        else if (url.startsWith("sms:")) {  // SMS 전송
            Intent m_intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            webView.activity.startActivity(m_intent);
        }
        else if (url.startsWith("tel:")) {  // 전화걸기
            Intent m_intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            webView.activity.startActivity(m_intent);
        }
        else if (url.startsWith("mailto:")) {  // 메일보내기
            Intent m_intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            webView.activity.startActivity(m_intent);
        }
        else if (url.startsWith("geo:")) {  // 맵 표시
            Intent m_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            webView.activity.startActivity(m_intent);
        }
        else if (url.startsWith("about:")) {}

        else {
            // Any other scheme goes to whichever app handles ACTION_VIEW. When none does, a plain
            // message is shown and result stays true.
            try {
                Intent m_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                webView.activity.startActivity(m_intent);
            }
            catch (ActivityNotFoundException ex) {
                webView.showMessage("해당 앱이 설치되지 않았습니다.", false);
            }
        }

        return result;
    }

}
