/*
 * Reads a server reply shaped like {"result":[{"code":"1","msg":"...","msg_pop":"1"}]} and shows
 * its message through webView.showMessage. Only the first array item counts. A message shows only
 * when code is "1" and msg is non-empty, and it appears as a popup when msg_pop is "1". An empty
 * reply is ignored, and malformed JSON is only logged.
 */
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
        // The cast requires String responses, as a StringRequest delivers.
        handleResponse((String) response);
    }

    public void handleResponse( String result ) {
        if(!result.equals("")) {
            try {
                JSONObject json = new JSONObject(result);
                JSONArray array = json.getJSONArray("result");
                JSONObject item = array.getJSONObject(0);
                if (item.getString("code").equals("1")) {

                    if(!item.getString("msg").equals("")) {
                        boolean showPop = false;
                        if( item.has("msg_pop") && item.getString("msg_pop").equals("1") ) {
                            showPop = true;
                        }
                        webView.showMessage(item.getString("msg"), showPop);
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
}
