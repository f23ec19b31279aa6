/*
 * Application startup: after the base App setup it initialises ShareSDK, sets the AppPaths debug
 * flag and connects the Rong IM listeners. It then starts face loading on a background thread and
 * creates the crash handler.
 */
package com.valrara.beautiful;

import cn.sharesdk.framework.ShareSDK;

import com.support.libs.App;
import com.support.libs.storage.AppPaths;
import com.valrara.beautiful.push.ConnectionStatusHandler;
import com.valrara.beautiful.push.MessageReceiver;

import io.rong.imlib.RongIMClient;

public class BeautifulApp extends App {

	private Thread.UncaughtExceptionHandler exceptionHandler;
	
    @Override
    public void onCreate() {
        super.onCreate();
        
        
        //①初始化 ShareSDK
		ShareSDK.initSDK(this);
		
		// Every build type other than "release" turns debug mode on.
		AppPaths.debugMode = !"release".equals(BuildConfig.BUILD_TYPE);
        
        // onCreate runs once in each process of the app, so Rong IM is initialised only in the
        // main process or the io.rong.push process.
        if (getApplicationInfo().packageName.equals(getProcessName(getApplicationContext())) ||
                "io.rong.push".equals(getProcessName(getApplicationContext()))) {

                /**
                 * IMKit SDK调用第一步 初始化
                 */
                RongIMClient.init(this);
                RongIMClient.setConnectionStatusListener(ConnectionStatusHandler.getInstance());
                RongIMClient.getInstance().setOnReceiveMessageListener(MessageReceiver.getInstance());
            }
		
        initImageCache();
        initVolley();
    }
    

    private void initImageCache() {
        new Thread(new AppInitTask(BeautifulApp.this))
                .start();
    }
    
    private void initVolley() {
        exceptionHandler = new AppCrashHandler(this, this, AppPaths.logDir);
    }
}
