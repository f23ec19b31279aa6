/*
 * Handles every incoming IM message for a logged-in user. For system messages, a JSON extra's
 * message_type decides whether to post a notification and which id to store in the message-notify
 * table. Other messages become preview text; they are shown as a customer-service notification
 * unless the installed MessageFilter accepts them, and an alert is played. Either path can end
 * with a local broadcast so the message-center screens refresh. Notifications appear only while
 * the app is in the background.
 */
package com.valrara.beautiful.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.support.libs.App;
import com.valrara.beautiful.BeautifulApp;
import com.valrara.beautiful.R;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.ChatActivity;
import com.valrara.beautiful.activity.HistoryRecordActivity;
import com.valrara.beautiful.activity.VideoDetailActivity;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.provider.BeautifulContract;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import org.json.JSONObject;

public final class MessageReceiver implements RongIMClient.OnReceiveMessageListener{
	/**
	 * Static, so a filter set by any screen applies to every message until it is replaced or set
	 * to null.
	 */
	private static MessageFilter filter;
	private static MessageReceiver instance;

	public static MessageReceiver getInstance() {
		if (instance == null) {
			instance = new MessageReceiver();
		}
		return instance;
	}
	
	public static void setFilter(MessageFilter filter) {
		MessageReceiver.filter = filter;
	}

	public interface MessageFilter {
		/**
		 * 是否对接受到的消息进行处理
		 * @param message a rong message
		 * @return true if handle this message, otherwise false
		 */
		public boolean accept(Message message, int left);
	}

	@Override
	public boolean onReceived(Message message, int left) {
		boolean handled = false;
		// Messages are ignored when no user is logged in; this is the only path that returns
		// false.
		if (message == null || TextUtils.isEmpty(UserManager.getToken())) {
			return handled;
		}
		
		String time = String.valueOf(System.currentTimeMillis());
		MessageContent content = message.getContent();
		Conversation.ConversationType ctype = message.getConversationType();
		// Only text messages give a body here; for other content msg stays null.
		String msg = content instanceof TextMessage ? ((TextMessage)content).getContent() : null;
		int system_type = 0;
		boolean notify = false; //是否发送新消息广播
		// Message type 1 notifies with a history-record intent and stores feedback_id. Type 6 is
		// stored without a notification and as already read (is_new 0). Types 2 and 5 notify only
		// when video_id is non-zero but always store it. Types 3 and 4 are stored only with a
		// non-zero topic_id. Other types are neither stored nor notified, yet are still broadcast.
		if(ctype == Conversation.ConversationType.SYSTEM){
			String extra = ((TextMessage)content).getExtra();
			try {
				JSONObject json = new JSONObject(extra);
				system_type = json.optInt("message_type");
				if (system_type == 1) {
					int test_feedback_id = json.optInt("feedback_id");
					Intent intent2 = new Intent(BeautifulApp.instance,HistoryRecordActivity.class);
					showNotification(msg, "", msg, PendingIntent.getActivity(BeautifulApp.instance, 0, intent2, 0));
					saveMessage("", system_type, message, msg,null,test_feedback_id);
				}else if (system_type == 6) {
					saveMessage("", system_type, message, msg,null,-1);
				}else if (system_type == 2||system_type == 5) {
					int vedio_id = json.optInt("video_id");
					if(vedio_id!=0){
						Intent intent2 = new Intent(BeautifulApp.instance,VideoDetailActivity.class).putExtra("id", String.valueOf(vedio_id));
						showNotification(msg, "", msg, PendingIntent.getActivity(BeautifulApp.instance, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT));
					}
					saveMessage("", system_type, message, msg,null,vedio_id);
				}else if (system_type == 3) {
					int topicId = json.optInt("topic_id");
					if (topicId!=0) {
						saveMessage("", system_type, message, msg,null,topicId);
					}
				}else if (system_type == 4) {
					int topicId = json.optInt("topic_id");
					if (topicId!=0) {
						saveMessage("", system_type, message, msg,null,topicId);
					}
				}
				handled = true;
				notify = true;
			} catch (Exception e3) {
				handled = true;
				notify = true;
			}
		}else {
			String text = msg;
			String extra = null;
			if(content instanceof TextMessage){
				text = ((TextMessage) content).getContent();
				extra = ((TextMessage) content).getExtra();
			}else if(content instanceof VoiceMessage){
				text = "[语音]";
				extra = ((VoiceMessage) content).getExtra();
			}else if(content instanceof ImageMessage){
				text = "[图片]";
				extra = ((ImageMessage) content).getExtra();
			}
			String head ="";
			String name ="";
			int sex = 0;
			// Sender head, name and sex come from the extra JSON. If the extra is missing or
			// invalid, the exception is swallowed and name stays empty. If the JSON is valid but
			// has no name, the sender user id is used instead.
			try {
				JSONObject json = new JSONObject(extra);
				head = json.optString("head");
				name = json.optString("name");
				sex = json.optInt("sex");
				if(TextUtils.isEmpty(name)){
					name=message.getSenderUserId();
				}
			}catch (Exception e){
			}
			// A filter that accepts the message suppresses both the notification and the
			// broadcast, but the alert below still plays.
			if (filter !=null && filter.accept(message, left)) {
				//什么都不做
			}else {
				Intent intent = new Intent(BeautifulApp.instance, ChatActivity.class);
				showNotification("您收到一条客服消息", name, text, PendingIntent.getActivity(BeautifulApp.instance, 0, intent, 0));
				notify = true;
			}
			playAlert();
		}
		// handled is true only on the system path, so system messages send the system-message
		// action and chat messages the plain new-message action. Both carry system_type, which
		// stays 0 for chat.
		if(notify){
			 /**
		     * 通知 消息中心页面刷新消息
		     */
			 LocalBroadcastManager lsm = LocalBroadcastManager.getInstance(BeautifulApp.instance);
			 //通知消息中心页面刷新(系统)
			if (handled) {
				lsm.sendBroadcast(new Intent("intent.action.receive.new.system.message").putExtra("system_type", system_type));
			} else {
				lsm.sendBroadcast(new Intent("intent.action.receive.new.message").putExtra("system_type", system_type));
			}
		}
		// Once past the login check, the method always reports the message as handled.
		handled = true;
		return handled;
	}

	/**
	 * Inserts one row per stored system message. update_time is the sender's sent time, not the
	 * local receive time. type_id holds the feedback, video or topic id chosen by the caller. Each
	 * save also plays the alert.
	 */
	private static void saveMessage(String head,int system_type,Message message,String content,String data,int type_id){
		ContentValues values = new ContentValues();
		values.put("text_content", head);
		values.put("system_type", system_type);
		values.put("update_time", message.getSentTime());//接收到的消息内的时间
		values.put("is_new", system_type == 6 ? 0 : 1);
		values.put("content", content);
		values.put("data", data);
		values.put("message_id", message.getMessageId());
		values.put("type_id", type_id);
		values.put("userId", UserManager.getUserId());
		BeautifulApp.instance.getContentResolver().insert(BeautifulContract.MessageNotifyTable.CONTENT_URI, values);
		playAlert();
	}
	/**
	 * Plays the default notification sound through a new MediaPlayer that releases itself on
	 * completion, then vibrates once: a wait of 100 ms, 150 on, 150 off, 150 on (-1 means no
	 * repeat). A failure to play the sound is only logged, and the vibration still runs.
	 */
	private static void playAlert() {
		try {
			MediaPlayer mMediaPlayer = new MediaPlayer();
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(BeautifulApp.instance, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			mMediaPlayer.prepare();
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mMediaPlayer.start();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Vibrator vibrator = (Vibrator)BeautifulApp.instance.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(new long[]{100, 150, 150, 150}, -1);
	}

	  private void showNotification(String ticker, String title, String text, PendingIntent pendingIntent) {
	        // Posts only while the app is in the background. Every notification uses id 1, so a
	        // new one replaces the previous one. The shown title is the app name, and the body
	        // joins title and text with no separator.
	        if (BeautifulApp.instance != null && CommonUtils.isAppInBackground(BeautifulApp.instance)) {
	            App app = BeautifulApp.instance;
				NotificationManager nm = (NotificationManager)BeautifulApp.instance.getSystemService(Context.NOTIFICATION_SERVICE);
	            int notificationId = 1;
	            // Set the icon, scrolling text and timestamp
	            final long when = System.currentTimeMillis();
	            Notification notification = new Notification(R.mipmap.ic_launcher, ticker, when);
	            notification.flags |= Notification.FLAG_AUTO_CANCEL;

	            // Set the info for the views that show in the notification panel.
	            notification.setLatestEventInfo(BeautifulApp.instance,  BeautifulApp.instance.getString(R.string.app_name), title + text, pendingIntent);

	            nm.notify(notificationId, notification);
	        }
	    }
}
