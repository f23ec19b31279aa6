/*
 * Singleton listener for the IM client's connection status. onChanged stores each new status in
 * the public static connectionStatus field for other code to read. It logs the user out when the
 * account is kicked off by a login on another device while the app is in the foreground.
 */
package com.valrara.beautiful.push;

import com.valrara.beautiful.BeautifulApp;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.common2.SharedPrefs;

import io.rong.imlib.RongIMClient;

/**
 * 融云IM 状态监听 
 */
public final class ConnectionStatusHandler implements RongIMClient.ConnectionStatusListener {
	private static ConnectionStatusHandler instance;
    public static RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus;
    /**
     * 返回此对象的单例
     * @return ConnectionStatusHandler
     */
	public static ConnectionStatusHandler getInstance() {
		if (null == instance) {
			instance = new ConnectionStatusHandler();
		}
		return instance;
	}

	/**
	 * IM连接状态变动回调
	 * 在前台时被其他设备踢下线则退出登录
	 */
	@Override
	public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
		ConnectionStatusHandler.connectionStatus = connectionStatus;
		//用户账户在其他设备登录，本机会被踢掉线
		if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT
				&& BeautifulApp.instance != null && !CommonUtils.isAppInBackground(BeautifulApp.instance)) {
			// Logout runs only in the foreground; a kick received in the background is just
			// recorded in connectionStatus.
			SharedPrefs.logout2(BeautifulApp.instance, true);
		}
	}

}
