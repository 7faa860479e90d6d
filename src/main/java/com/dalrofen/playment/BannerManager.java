/*
 * Keeps the lock banners and banner points in step with the server through static methods that
 * share one Context. init stores the context and posts a lock check. Its response listener saves
 * the reply as "lockjson" and then calls syncLockBanners, which downloads each banner whose URL
 * differs from the one stored for its index. saveBannerImage writes each download as a PNG and
 * only then records its URL. checkPoint posts a separate point check for one rid.
 */
package com.dalrofen.playment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerManager {
	/**
	 * The request classes also read preferences and the app version through this field. It must be
	 * set by init or checkPoint before any other method here runs.
	 */
	static Context context;
	
	
	public static void init(Context cont){
		context = cont;
		requestLockCheck();
	}
	
	
	public static void checkPoint(Context cont, String rid) {
		context = cont;
		requestPoint(rid);
	}
	
	
	/**
	 * Sends the stored app uid, member id and member type, each defaulting to an empty string,
	 * plus the device language. The member id and type travel in the reward_id and reward_type
	 * fields.
	 */
	public static void requestPoint(String rid){
		SharedPreferences pref = context.getSharedPreferences("co.kr.dalrofen.playment", Context.MODE_PRIVATE);
		String appUid = pref.getString("app_uid", "");
		String memberId = pref.getString("dalrofenID", "");
		String memberType = pref.getString("mem_type", "");
		String appLang = Locale.getDefault().getLanguage();
		
		PointCheckRequest request = new PointCheckRequest(Request.Method.POST, "https://api.backend.example/API4.5/check_banner_point.php", 
				
				new BannerPointResponseListener() , new PointErrorListener(), appUid, appLang, memberId, memberType, rid);
         
        VolleySingleton.getInstance(context).getRequestQueue().add(request);
	}
	
	
	public static void loadBannerImage(String bannerUrl, String bannerIndex) {
        BannerImageListener listener = new BannerImageListener(bannerUrl, bannerIndex);
        
        BannerImageErrorListener errorListener = new BannerImageErrorListener();
        
		// With zero max width and height, Volley keeps the decoded size, so the scale type has no
		// effect.
		ImageRequest request = new ImageRequest(bannerUrl, listener,
				0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, errorListener);
		
		VolleySingleton.getInstance(context).getRequestQueue().add(request);
	}
	
	
	/**
	 * Writes the bitmap to internal storage as banner<index>.png, for example index "2" gives
	 * banner2.png. Once the file is written, the URL is stored under key "banner2".
	 */
	public static void saveBannerImage(Bitmap image, String bannerUrl, String bannerIndex) {
		String  filePath = context.getFilesDir().getAbsolutePath();
         
        File filesDir = new File(filePath);
        File bannerFile = new File(filePath + "/banner" + bannerIndex + ".png");
         
        OutputStream out = null;
         
        // Creates the files directory if it is missing, before the banner file is opened.
        if(!filesDir.exists()) {
            filesDir.mkdirs();
        }
         
        try{
            // An existing file is kept, and the stream below overwrites its contents.
            bannerFile.createNewFile();
            out = new FileOutputStream(bannerFile);
            // A failed compression returns before the URL is stored. The next sync then still sees
            // the old URL and downloads the banner again.
            if (!image.compress(Bitmap.CompressFormat.PNG, 100, out)) return;
        }catch(Exception e){
            e.printStackTrace();
            return;
        }finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        // The URL is recorded only after a successful write. This is what lets syncLockBanners
        // skip banners already on disk.
        SharedPreferences pref = context.getSharedPreferences("co.kr.dalrofen.playment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("banner" + bannerIndex, bannerUrl);
        editor.commit();
	}
	
	
	public static void syncLockBanners() {
		SharedPreferences pref = context.getSharedPreferences("co.kr.dalrofen.playment", Context.MODE_PRIVATE);
		String lockJson = pref.getString("lockjson", "");
		
		// With no saved lock reply there is nothing to compare, so no download starts.
		if (lockJson.equals("")) return;
		
		try {
			JSONObject json = new JSONObject(lockJson);
			JSONArray banners = json.getJSONArray("banner");
			for (int i=0; i<banners.length(); i++) {
				JSONObject banner = banners.getJSONObject(i);
				
				// The index is the array position. For example, if banner0 already holds URL a and
				// entry 0 is a, it is skipped. If banner0 holds b, loadBannerImage(a, "0") runs.
				String oldBanner = pref.getString("banner"+i, "");
				String newBanner = banner.getString("banner");
				if (!newBanner.equals(oldBanner)) {
					loadBannerImage(banner.getString("banner"), i+""); 
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Unlike requestPoint, a missing member type defaults to "1" here.
	 */
	public static void requestLockCheck(){
		SharedPreferences pref = context.getSharedPreferences("co.kr.dalrofen.playment", Context.MODE_PRIVATE);
		String appUid = pref.getString("app_uid", "");
		String memberId = pref.getString("dalrofenID", "");
		String memberType = pref.getString("mem_type", "1");
		String appLang = Locale.getDefault().getLanguage();
		
		LockCheckRequest request = new LockCheckRequest(Request.Method.POST, "https://api.backend.example/API4.5/check_lock_banner.php", 
				
				new LockResponseListener(pref) , new LockErrorListener(), appUid, appLang, memberId, memberType);
         
        VolleySingleton.getInstance(context).getRequestQueue().add(request);
	}
	

}
