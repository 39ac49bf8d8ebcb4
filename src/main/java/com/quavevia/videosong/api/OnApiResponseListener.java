/*
 * Callback pair through which a request reports either a parsed JSON response or an error message.
 */
package com.quavevia.videosong.api;

import org.json.JSONObject;

public interface OnApiResponseListener {

    void onSuccess(JSONObject response);
    void onFailed(String error);
}
