package com.dalrofen.playment;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ResultResponseListener implements Response.Listener {
    final DalrofenWebView webView;

    ResultResponseListener( final DalrofenWebView webView ) {
        this.webView = webView;
    }

    @Override
    public void onResponse(Object response) {
        String result = (String) response;
        handleResponse(result);
    }

    public void handleResponse( String result ) {
        if(!result.equals("")) {
            try {
                JSONObject obj = new JSONObject(result);
                JSONArray array = obj.getJSONArray("result");
                JSONObject obj2 = array.getJSONObject(0);
                if (obj2.getString("code").equals("1")) {

                    if(!obj2.getString("msg").equals("")) {
                        boolean showPop = false;
                        if( obj2.has("msg_pop") && obj2.getString("msg_pop").equals("1") ) {
                            showPop = true;
                        }
                        webView.showMessage(obj2.getString("msg"), showPop);
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
}
