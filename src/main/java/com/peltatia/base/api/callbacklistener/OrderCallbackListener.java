package com.peltatia.base.api.callbacklistener;

/**
 * 下订单的回调接口
 */
public interface OrderCallbackListener {

    /**
     * 订单成功
     * 
     * @param godOrder
     * @param successMessage
     */
    void onSuccess(String godOrder, String successMessage);
    
    /**
     * 异常
     * @param godOrder
     * @param error
     */
    void onError(String godOrder, BaseSdkError error);
    
    /**
     * 失败
     * @param godOrder
     * @param error
     */
    void onFailed(String godOrder, BaseSdkError error);

}
