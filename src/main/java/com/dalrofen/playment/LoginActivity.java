/*
 * Collects a user's ID and password, validates them, and drives a chain of network logins through
 * the shared Volley queue; each request hands its response to a listener object built with this
 * activity. submitLogin starts the chain with a certificate request. requestSslAuth, requestAuth
 * and reloadUrl are package-visible steps that take the shop settings. reloadUrl saves those
 * settings, asks MainActivity to reload the pending page with a login POST body, then sends the
 * self-member login. The static pendingUrl carries the page to open after login between screens
 * and is cleared when the user backs out, and saved credentials trigger an automatic submit at the
 * end of onCreate.
 */
package com.dalrofen.playment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginActivity extends Activity{

	// 뷰제어
	EditText idInput;
	EditText pwdInput;
	/**
	 * Spinner dialog built once in onCreate and reused for every request; shown before requests
	 * are queued and dismissed in onPause.
	 */
	Dialog progressDialog;

	/**
	 * Set to the current instance in onCreate; toasts, colors and the request queue use it as
	 * their Context, so it must be set before validate or any request runs.
	 */
	public static Context appContext;
	/**
	 * onCreate strips the custom-button parameters from it, reloadUrl sends it as the action link,
	 * and exitLogin resets it; an empty value is sent as "reload".
	 */
	public static String pendingUrl = ""; // 로그인 후 이동할 페이지 주소
	/**
	 * Both are read from the launching intent's extras in onCreate and default to false when an
	 * extra is absent.
	 */
	boolean fromSettings = false;
	boolean fromPopview  = false;
	/** 입력값 검증 후 로그인 인증 요청 시작 */
	final void submitLogin(){

		// validate shows a toast and returns false for the first empty field, so nothing is sent
		// and no spinner appears.
		if(validate()){ // 사용자 입력 값에 대한 검증
			//키보드 숨김
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(idInput.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(pwdInput.getWindowToken(), 0);

			// Shown before the request is queued so it covers the whole wait.
			progressDialog.show();
			requestLoginCert(); // 먼저 로그인 인증 정보를 받아옴
		}
	}

	// 로그인 보안키보드 설정
	void changeKeyboard(View v){
		ImageView keyboard = (ImageView)findViewById(R.id.keyboard);
		// When the keyboard image is hidden it is shown and the button gets the "off" background;
		// otherwise the image is hidden and the button gets the "on" background.
		if( keyboard.getVisibility() == View.GONE ) {
			keyboard.setVisibility(View.VISIBLE);
			v.setBackgroundResource(R.drawable.btn_keyboard_off);
		}else{
			keyboard.setVisibility(View.GONE);
			v.setBackgroundResource(R.drawable.btn_keyboard_on);
		}
	}

	/** 자체 회원 인증 */
	private void requestSelfCertLogin(final String user_id){

		// xml 파일에서 값 얻어오기
		SharedPreferences appPref = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		// Missing preferences fall back to an empty app id and member type "1".
		final String app_uid = appPref.getString("app_uid", "");
		final String mem_type = appPref.getString("mem_type", "1");

		// Only the language code of the default locale is sent, for example "ko" for Korean.
		final String device_language = Locale.getDefault().getLanguage();

		// RequestQueue를 생성하고 요청을 전송.
		MemberLoginRequest mStringRequest = new MemberLoginRequest(LoginActivity.this, Request.Method.POST, "https://api2.appbuilder.example/API4.5/login_cert_self.php", new AppPointResponseListener(LoginActivity.this, appPref), new LoginDismissErrorListener(LoginActivity.this), app_uid, device_language, user_id, mem_type);
		// AppPointResponseListener receives the same preferences object; errors go to
		// LoginDismissErrorListener.
		VolleySingleton.getInstance(appContext).getRequestQueue().add(mStringRequest);

	}

	/** 보안서버 로그인 인증 */
	final void requestSslAuth(final String shop_host, final String client_id, final String login_exe, final String logout_url, final String login_param, final String login_cookie){

		// The fields are read again here rather than passed in, so they must still hold the values
		// validated in submitLogin.
		final String user_id = idInput.getText().toString(); // 아이디
		final String user_pd = pwdInput.getText().toString(); // 비밀번호

		// 유저 에이전트 추출
		final String app_user_agent = System.getProperty("http.agent");

		// POST 본문(JSON)
		final String login_data = "{\"adminLoginForm::member_id\":" + JSONObject.quote(user_id) + ",\"adminLoginForm::member_passwd\":" + JSONObject.quote(user_pd) + ",\"adminLoginForm::check_save_id\":\"\"}";

		// RequestQueue를 생성하고 요청을 전송.
		EncryptLoginRequest mStringRequest = new EncryptLoginRequest(LoginActivity.this, Request.Method.POST, "https://login2.cafe24ssl.com/crypt/AuthSSLManagerV2.php", new ShopTokenListener(LoginActivity.this, client_id, app_user_agent, shop_host, login_exe, logout_url, login_param, login_cookie), new LoginErrorListener(LoginActivity.this), login_data, app_user_agent);
		// The body escapes both values with JSONObject.quote, so an ID like a"b becomes "a\"b" and
		// cannot break the JSON. The shop arguments are not sent here; they are handed on to
		// ShopTokenListener for the next step.
		VolleySingleton.getInstance(appContext).getRequestQueue().add(mStringRequest);

	}

	/** 쇼핑몰 로그인 */
	final void requestAuth(final String shop_host, final String client_id, final String login_exe, final String logout_url, final String login_param, final String login_cookie, Map<String, String> Params){

		// login_exe가 비어 있으면 기본 로그인 주소 사용
		String en_link = ( login_exe.equals("") && !"https://m.shop.example/openapi/member/v2/login/".equals("") ) ? "https://m.shop.example/openapi/member/v2/login/" : login_exe;

		// RequestQueue를 생성하고 요청을 전송.
		LoginFormRequest mStringRequest = new LoginFormRequest(LoginActivity.this, Request.Method.POST, en_link, new LoginResponseListener(LoginActivity.this, shop_host, client_id, login_exe, logout_url, login_param, login_cookie), new LoginCheckErrorListener(LoginActivity.this), Params);
		// LoginResponseListener receives the original login_exe, not the fallback address, so it
		// still sees an empty value when the default was used; Params goes to LoginFormRequest
		// unchanged.
		VolleySingleton.getInstance(appContext).getRequestQueue().add(mStringRequest);

	}

	/** 설정값 저장 + 이동할페이지 리로드 + 자체 로그인 */
	final void reloadUrl(final String shop_host, final String client_id, final String login_exe, final String logout_url, final String login_param, final String login_cookie){

		// Shown first so it covers the saving and both requests that follow.
		progressDialog.show();

		final String user_id = idInput.getText().toString(); // 아이디
		final String user_pd = pwdInput.getText().toString(); // 비밀번호

		// 비밀번호는 암호화해서 보관
		String en_data = user_pd;
		// If encryption throws, en_data keeps the entered password and that value is saved under
		// shop_key; onCreate later tries to decrypt whatever is stored there.
		try{
			en_data = AppUtils.encryptAes(user_pd);
		}catch(Exception ee){
			ee.printStackTrace();
		}

		// shared preferences 값저장 + loginLink 비는거 방지
		SharedPreferences appPref = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		SharedPreferences.Editor editPref = appPref.edit();

		editPref.putString("dalrofenID", user_id); // 아이디 보관
		editPref.putString("shop_key", en_data); // 비밀번호는 복호화 가능하도록 암호화해서 보관
		editPref.putString("shop_host", shop_host);
		editPref.putString("shop_client_id", client_id);
		editPref.putString("shop_login_exe", login_exe);
		editPref.putString("shop_logout_url", logout_url);
		editPref.putString("shop_login_param", login_param);
		editPref.putString("shop_login_cookie", login_cookie);

		// commit writes synchronously, so the values are stored before the reload and the self
		// login below start.
		editPref.commit();

		// Same fallback as requestAuth: an empty login_exe means the default login address.
		String req_link = ( login_exe.equals("") && !"https://m.shop.example/openapi/member/v2/login/".equals("") ) ? "https://m.shop.example/openapi/member/v2/login/" : login_exe;

		String req_post = "";
		// For this special host value the body carries the stored shop token and member type
		// instead of the entered credentials. For example, member type 1, token t and client c
		// give shop_no=1&encrypted_str=t&client_id=c&app_user_agent= followed by the agent, with
		// the app marker appended directly. The token is URL-encoded; the agent is not.
		if(shop_host.equals("cafe24")){
			final String mem_type = appPref.getString("mem_type", "1");
			final String app_token = appPref.getString("shop_token", "");
			final String app_user_agent = System.getProperty("http.agent");
			final String req_shop_no = "shop_no=" + mem_type + "&encrypted_str=" + AppUtils.urlEncode(app_token) + "&client_id=" + client_id;

			req_post = req_shop_no + "&app_user_agent=" + app_user_agent + "from@APP_DALROFEN_ANDROID";
		}else{
			// login_param is "idField|pwdField|extra...". For example, "id|pw|a=1" with user "u"
			// and password "p" gives "id=u&pw=p&a=1" (user and password URL-encoded). It must contain
			// at least one "|"; otherwise paramArr[1] throws.
			String[] paramArr = login_param.split(Pattern.quote("|"));
			if(paramArr.length > 2){
				req_post = paramArr[0] + "=" + AppUtils.urlEncode(user_id) + "&" + paramArr[1] + "=" +  AppUtils.urlEncode(pwdInput.getText().toString());
				// Extra entries after the two field names are appended verbatim, without URL
				// encoding.
				for(int i=2; i<paramArr.length; i++){
					req_post += "&" + paramArr[i];
				}
			}else{
				req_post = paramArr[0] + "=" + AppUtils.urlEncode(user_id) + "&" + paramArr[1] + "=" +  AppUtils.urlEncode(pwdInput.getText().toString());
			}
		}

		// MainActivity.appContext must hold a MainActivity, or the cast on the reload call throws
		// ClassCastException.
		String act_link = pendingUrl.equals("") ? "reload" : pendingUrl;

		// 이동할 페이지 리로드
		((MainActivity)MainActivity.appContext).reloadAfterCookieSync(req_link, req_post, act_link, 1);

		// 자체사용자 로그인 요청
		requestSelfCertLogin(user_id);

	}


	/**
	 * Checks the ID before the password, so when both are empty only the ID toast appears; the
	 * text is not trimmed, so spaces count as input.
	 */
	private boolean validate(){
		if(idInput.getText().toString().equals("")){
			String msg = getString(R.string.toast_msg_id);
			Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
			return false;
		}else if(pwdInput.getText().toString().equals("")){
			String msg = getString(R.string.toast_msg_pw);
			Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * First network step of a manual login: it posts the app id and device language.
	 * LoginHostResponseListener receives the answer and LoginNetErrorListener any failure.
	 */
	private void requestLoginCert(){

		final String device_language = Locale.getDefault().getLanguage();

		// xml 파일에서 값 얻어오기
		SharedPreferences appPref = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		final String app_uid = appPref.getString("app_uid", "");


		// RequestQueue를 생성하고 요청을 전송.
		LoginHostRequest mStringRequest = new LoginHostRequest(LoginActivity.this, Request.Method.POST, "https://api2.appbuilder.example/API4.5/login_cert.php", new LoginHostResponseListener(LoginActivity.this), new LoginNetErrorListener(LoginActivity.this), app_uid, device_language);
		VolleySingleton.getInstance(appContext).getRequestQueue().add(mStringRequest);

	}

	/**
	 * Builds the screen, strips the custom-button parameters from pendingUrl, themes the bar from
	 * the saved tab style, reads the launch flags, and attempts auto login. Auto login comes last
	 * because submitLogin needs the fields, the dialog and appContext already set up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, or the platform throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 시스템 다이얼로그 애니메이션 지정
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);

		// xml layout 지정
		setContentView(R.layout.loginpage);

		// Set before any use below; getCompatColor calls and toasts read it.
		appContext = this;

		progressDialog = new Dialog(LoginActivity.this, R.style.NewDialog);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View subview = mInflater.inflate(R.layout.progress_circle, null);
		progressDialog.setContentView(subview);


		SharedPreferences appPref = getSharedPreferences("co.kr.dalrofen.playment", MODE_PRIVATE);
		// When nothing is saved, tabarr[0] is #000000, and the bar, send button and custom button
		// get that color below.
		String tabstyle = appPref.getString("tabstyle", "#000000|default_1");

		idInput = (EditText)findViewById(R.id.user_id); // 사용자 아이디
		pwdInput = (EditText)findViewById(R.id.user_pwd); // 사용자 비밀번호

		String topbarBtnText = "";
		String topbarBtnLink = "";
		// The button text and link come from dalrofenBtn and dalrofenLink in pendingUrl. For example,
		// "page?a=1&dalrofenBtn=Go&dalrofenLink=self" gives the button "Go", the link "page?a=1", and
		// pendingUrl "page?a=1".
		if(pendingUrl.contains("dalrofenBtn")){
			topbarBtnText = AppUtils.getQueryParameterOrEmpty(pendingUrl, "dalrofenBtn");
			topbarBtnLink = AppUtils.getQueryParameterOrEmpty(pendingUrl, "dalrofenLink");

			// 버튼 파라미터를 주소에서 제거
			String del_parameter_word = (pendingUrl.contains("?dalrofenBtn") ? "?dalrofenBtn" : "&dalrofenBtn");
			// Everything from the marker on is cut, including any parameters after it. If
			// "dalrofenBtn" appears only outside a query parameter, indexOf returns -1 and substring
			// throws.
			String stringUrl = pendingUrl.substring( 0, pendingUrl.indexOf(del_parameter_word) );

			topbarBtnLink = topbarBtnLink.equals("self") ? stringUrl : topbarBtnLink;
			// pendingUrl is overwritten, so opening the screen again with the same static value
			// finds no dalrofenBtn and shows no custom button.
			pendingUrl = stringUrl;
		}

		ImageButton closeBtn = (ImageButton)findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(new LoginButtonListener(LoginActivity.this));

		ImageButton keyboardBtn = (ImageButton)findViewById(R.id.keyboardBtn);
		keyboardBtn.setOnClickListener(new LoginToggleClickListener(LoginActivity.this));

		Button sendBtn = (Button)findViewById(R.id.sendBtn);
		Button topbarBtn = (Button)findViewById(R.id.customBtn);

		sendBtn.setOnClickListener(new SubmitClickListener(LoginActivity.this));

		// The custom button is wired only when dalrofenBtn had a value.
		if(!topbarBtnText.equals("")){
			topbarBtn.setVisibility(View.VISIBLE);
			topbarBtn.setText(topbarBtnText);
			topbarBtn.setOnClickListener(new BannerClickListener(LoginActivity.this, topbarBtnLink));
		}

		// 탭 스타일 입히기
		String[] tabarr = tabstyle.split(Pattern.quote("|"));

		// For "default", tabarr[0] becomes #ffffff. The white branch below then gives the two
		// buttons a dark background with white text, replacing any text color set by the
		// light-color branch.
		if(tabarr[0].equals("default")) tabarr[0] = "#ffffff";
		if( !AppUtils.isDarkColor(tabarr[0]) ) {
			((TextView)findViewById(R.id.titleBar)).setTextColor( AppUtils.getCompatColor(appContext, R.color.text_default) );
			closeBtn.setBackgroundResource(R.drawable.top_close);
			sendBtn.setTextColor( AppUtils.getCompatColor(appContext, R.color.text_default) );
			topbarBtn.setTextColor( AppUtils.getCompatColor(appContext, R.color.text_default) );
		}

		// Any non-white value must be a color that Color.parseColor accepts, such as #RRGGBB, or
		// it throws IllegalArgumentException.
		if(!tabarr[0].equals("#ffffff")){
			RelativeLayout topBar = (RelativeLayout)findViewById(R.id.topBar);
			topBar.setBackgroundColor( Color.parseColor(tabarr[0]) );
			sendBtn.setBackgroundColor( Color.parseColor(tabarr[0]) );
			topbarBtn.setBackgroundColor( Color.parseColor(tabarr[0]) );
		}else{
			sendBtn.setBackgroundColor( AppUtils.getCompatColor(appContext, R.color.bg_dark) );
			topbarBtn.setBackgroundColor( AppUtils.getCompatColor(appContext, R.color.bg_dark) );
			sendBtn.setTextColor( AppUtils.getCompatColor(appContext, R.color.text_white) );
			topbarBtn.setTextColor( AppUtils.getCompatColor(appContext, R.color.text_white) );
		}

		pwdInput.setOnKeyListener( new EnterKeyListener(LoginActivity.this) );

		Intent fromIntent = getIntent();
		fromSettings = fromIntent.getBooleanExtra("fromSettings", false);
		fromPopview  = fromIntent.getBooleanExtra("fromPopview", false);

		((MainActivity)MainActivity.appContext).injectCafe24ShopNum();

		// 자동로그인 시도
		if(AppUtils.getAutoLogin(appContext)){

			// Auto login reuses the ID and encrypted password saved by reloadUrl.
			String autologin_id = appPref.getString("dalrofenID", "");
			String autologin_key = appPref.getString("shop_key", "");

			try{
				// If decryption throws, the stored string is kept and is still filled into the
				// password field.
				if(!autologin_key.equals("")) autologin_key = AppUtils.decryptAes(autologin_key);
			}catch(Exception ee){
				ee.printStackTrace();
			}

			// Both values must be non-empty; submitLogin then runs the normal validation and
			// request chain.
			if( !autologin_id.equals("") && !autologin_key.equals("") ){
				idInput.setText( autologin_id );
				pwdInput.setText( autologin_key );
				submitLogin(); // 로그인 절차 시작
			}

		}
	}

	/**
	 * Dismisses the spinner whenever the screen leaves the foreground, including when auto login
	 * or a request left it showing.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if(progressDialog.isShowing()) progressDialog.dismiss();
	}


	/** 백버튼 */
	final void exitLogin(){

		// 로그인 취소 시 이동할 페이지 초기화
		pendingUrl = "";

		// overridePendingTransition follows finish so that the fade-out applies to this closing.
		finish();
		overridePendingTransition(R.anim.noani, R.anim.fade_out);
	}

	@Override
	public void onBackPressed() {
		// Back always cancels the login through exitLogin, which also clears the pending page.
		exitLogin();
	}

}
