// Stand-in for Simple Facebook's OnLoginListener: callbacks of SimpleFacebook.login.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

public interface OnLoginListener {
	void onLogin();
	void onNotAcceptingPermissions(Permission.Type type);
	void onThinking();
	void onException(Throwable throwable);
	void onFail(String reason);
}
