// Stand-in for Simple Facebook's OnProfileListener: callbacks of SimpleFacebook.getProfile.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public abstract class OnProfileListener {
	public abstract void onComplete(Profile profile);
	public abstract void onFail(String reason);
	public abstract void onException(Throwable throwable);
}
