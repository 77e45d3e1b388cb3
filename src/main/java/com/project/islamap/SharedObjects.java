package com.project.islamap;

import android.content.Context;

/**
 * <code>SharedObjects</code> class contains public static objects that can be used by any component in this application.
 **/
public class SharedObjects {
	
	// context of the application
	public static Context context;
	
}
