/*
 * Shows a popup message on MainNewActivity from a server reply. When the reply passes
 * ResponseChecker, its data field is parsed as JSON, that object's value field is parsed again,
 * and the text inside is shown in a MessageDialog.
 */
package com.valrara.beautiful.activity;

import android.text.TextUtils;

import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.widget.MessageDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PopupResponseListener implements ResponseListener
{
    final MainNewActivity activity;

    PopupResponseListener(MainNewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> customHeaders)
    {
        if (ResponseChecker.isSuccess(response))
        {
            String data = response.optString("data");
            try
            {
                JSONObject json = new JSONObject(data);
                String value = json.optString("value");

                // The value field is itself a JSON string, so it needs a second parse; a malformed
                // layer throws JSONException and no dialog appears.
                JSONObject valueJson = new JSONObject(value);
                if (valueJson != null)
                {
                    String text = valueJson.optString("text");
                    // Whitespace-only text shows nothing, and a finishing activity gets no dialog.
                    if (!TextUtils.isEmpty(text.trim()))
                    {
                        if (activity != null && !activity.isFinishing())
                        {
                            new MessageDialog(activity, text).show();
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String errorMsg)
    {
    }
}
