package com.norvirel.finalgear;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

public class AppContext extends Application {
    private static final String TAG = "AppContext";
    public static AppContext instance;
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Log.d(TAG, "创建 AppContext success");
        // Installed after instance is set, because restartApp reads instance.
        Thread.setDefaultUncaughtExceptionHandler(restartHandler);
    }
    public Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            Log.d(TAG, "uncaughtException: " + e.toString() + "  " + e.getMessage());
            Log.d(TAG, "发生异常  restartapp");
            restartApp();}
    };

    public void restartApp(){
        // Relaunch from the application context, which needs FLAG_ACTIVITY_NEW_TASK, then kill
        // this process so the crashed one does not keep running.
        Intent intent = new Intent(instance, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instance.startActivity(intent);
        //干掉当前的程序
        android.os.Process.killProcess(android.os.Process.myPid());

    }
}
