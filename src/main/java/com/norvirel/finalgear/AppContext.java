package com.norvirel.finalgear;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class AppContext extends Application {
    private static final String TAG = "AppContext";
    public static AppContext instance;
    /** The handler in place before restartHandler: the system's crash handling and report. */
    private Thread.UncaughtExceptionHandler systemHandler;
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Log.d(TAG, "创建 AppContext success");
        // Installed after instance is set, because restartApp reads instance.
        systemHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(restartHandler);
    }
    public Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            Log.d(TAG, "uncaughtException: " + e.toString() + "  " + e.getMessage());
            // A crash within a minute of the last restart goes to the system, so a crash on every
            // start does not relaunch the app forever.
            SharedPreferences prefs = getSharedPreferences("crash_restart", MODE_PRIVATE);
            long now = System.currentTimeMillis();
            if (systemHandler != null && now - prefs.getLong("restarted_at", 0) < 60000) {
                systemHandler.uncaughtException(thread, e);
                return;
            }
            prefs.edit().putLong("restarted_at", now).commit();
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
