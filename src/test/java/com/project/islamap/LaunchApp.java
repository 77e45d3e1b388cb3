package com.project.islamap;

import android.app.Activity;

import com.project.islamap.menu.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The README's start: the app launched as a phone's launcher does, printing each screen it reaches. */
@RunWith(AppRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Screens.device(3.1390, 101.6869);
		Activity screen = Screens.start(SplashActivity.class, null);
		print(screen);
		print(Screens.next(screen));
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName() + "\n" + Screens.text(screen));
	}
}
