/*
 * Confirms posting a question from PublicQuestionActivity. The dialog always closes, and the
 * positive button does nothing more. Any other button sends the token, the themeId extra of the
 * launch intent and the stored title through ResponseChecker.getRequest, with
 * PublicQuestionSubmitResponseListener handling the reply.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;

import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;

import java.util.HashMap;
import java.util.Map;

class PublicQuestionSubmitDialogListener implements DialogInterface.OnClickListener {
    final PublicQuestionActivity activity;
    /**
     * Title captured when the dialog was built, sent unchanged as the title parameter.
     */
    final String title;

    PublicQuestionSubmitDialogListener(PublicQuestionActivity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                break;

            default:
                Map<String, String> map = new HashMap<>();
                map.put("token", UserManager.getToken());
                map.put("theme_id", activity.getIntent().getStringExtra("themeId"));
                map.put("title", title);

                ResponseChecker.getRequest(
                        activity, "https://api.example/beauty/api/v1/topic/create_topic", map, new PublicQuestionSubmitResponseListener(this), true);
                break;
        }
    }
}
