package com.peltatia.base.api.callbacklistener;

import android.os.Bundle;

/**
 * Task lifecycle hooks. SimpleTaskCallBackListener opens a dialog in onStart and closes it only in
 * onFinish, so every task that calls onStart must also call onFinish.
 */
public interface TaskCallBackListener {
    /**
     * onStart when task before to start
     * 
     */
    public void onStart();
    
    /**
     * onSuccess when task end and success. bundle with your need info
     * 
     * @param bundle 
     */
    public void onSuccess(Bundle bundle);
    
    /**
     * onFailed when task onFailed. bundle with your need info
     *  include message error info for user
     * @param bundle 
     */
    public void onFailed(Bundle bundle);
    
    /**
     * onFinish when task finish
     */
    public void onFinish();
}
