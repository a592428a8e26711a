/*
 * Declares the SDK entry points a game calls for login, login status, role creation, logout and
 * user info; four of them report back through a CallbackListener.
 */
package com.misavio.android.dynamic;

import com.peltatia.base.api.callbacklistener.AccountCallBackListener;
import com.peltatia.base.api.callbacklistener.CallbackListener;

public interface IBSGameSdk {

	public void setAccountListener(AccountCallBackListener accountListener);
	
	public void login(CallbackListener callbackListener);

	public void isLogin(CallbackListener callbackListener);
	
	public void createRole(String rolelevel, String reserved2);
	
	public void logout(CallbackListener callbackListener);
	
	public void getUserInfo(CallbackListener callbackListener);
	
}
