/*
 * Deletes one system message once the user confirms. position is captured when the dialog is
 * built. On the positive button the fragment's cursor is moved to that position to read the row's
 * _id, and that row is deleted through the content resolver.
 */
package com.valrara.beautiful.fragment;

import android.content.DialogInterface;

import com.valrara.beautiful.provider.BeautifulContract;

class SystemMessageDeleteListener implements DialogInterface.OnClickListener {
    final SystemMessageFragment fragment;
    final int position;

    SystemMessageDeleteListener(SystemMessageFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int index) {
        dialogInterface.dismiss();
        // The dialog is dismissed for every button. A null cursor, or a position the cursor can no
        // longer reach, skips the delete.
        if (DialogInterface.BUTTON_POSITIVE == index && fragment.cursor != null && fragment.cursor.moveToPosition(position)) {
            String messageId = fragment.cursor.getString(fragment.cursor.getColumnIndex("_id"));
            fragment.getActivity().getContentResolver().delete(BeautifulContract.MessageNotifyTable.CONTENT_URI, "_id =? ", new String[]{messageId});
        }
    }
}
