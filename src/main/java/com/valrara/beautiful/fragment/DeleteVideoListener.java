/*
 * Dialog button handler that dismisses the dialog and, for any button other than the positive one,
 * sends the stored video id list with the user's token to the delete-video endpoint, handing the
 * response to the fragment's deleteCallback.
 */
package com.valrara.beautiful.fragment;

import android.content.DialogInterface;

import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;

import java.util.HashMap;
import java.util.Map;

class DeleteVideoListener implements DialogInterface.OnClickListener {

    final MyUploadVideoFragment fragment;
    final String videoIds;

    DeleteVideoListener(MyUploadVideoFragment fragment,String videoIds) {
        this.fragment = fragment;
        this.videoIds = videoIds;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // The positive button only closes the dialog; no request is made.
        if (which == DialogInterface.BUTTON_POSITIVE)
            return;

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserManager.getToken());
        params.put("id_list", videoIds);
        ResponseChecker.getRequest(fragment.hostActivity, "https://api.example/beauty/api/v1/video/deleted_video", params, fragment.deleteCallback, false);

    }
}
