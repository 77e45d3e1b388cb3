package com.project.islamap;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.project.islamap.menu.PrayerTimeActivity;
import com.project.islamap.menu.SplashActivity;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The expected times are computed here for today with NOAA's solar calculator formulas (Global
 * Monitoring Laboratory, "General Solar Position Calculations": declination and equation of time from
 * the Julian century), for the Umm al-Qura (Makkah) method the screen sets: Fajr with the sun 18.5°
 * below the horizon, Dhuhr at solar noon, Asr (Shafii) when a shadow is its length plus the noon shadow,
 * Maghrib at sunset (-0.833°), Isha 90 minutes after Maghrib.
 */
@RunWith(AppRunner.class)
public class PrayerTimeTest {

	/** {declination (radians), equation of time (minutes)} at Julian day jd. */
	static double[] sun(double jd) {
		double t = (jd - 2451545) / 36525, om = Math.toRadians(125.04 - 1934.136 * t);
		double l0 = Math.toRadians((280.46646 + t * (36000.76983 + t * 0.0003032)) % 360);
		double m = Math.toRadians(357.52911 + t * (35999.05029 - 0.0001537 * t)), e = 0.016708634 - t * (0.000042037 + 0.0000001267 * t);
		double c = Math.sin(m) * (1.914602 - t * (0.004817 + 0.000014 * t)) + Math.sin(2 * m) * (0.019993 - 0.000101 * t) + Math.sin(3 * m) * 0.000289;
		double lambda = l0 + Math.toRadians(c - 0.00569 - 0.00478 * Math.sin(om));
		double eps = Math.toRadians(23 + (26 + (21.448 - t * (46.815 + t * (0.00059 - t * 0.001813))) / 60) / 60 + 0.00256 * Math.cos(om));
		double y = Math.pow(Math.tan(eps / 2), 2);
		return new double[] { Math.asin(Math.sin(eps) * Math.sin(lambda)), 4 * Math.toDegrees(y * Math.sin(2 * l0) - 2 * e * Math.sin(m)
				+ 4 * e * y * Math.sin(m) * Math.cos(2 * l0) - 0.5 * y * y * Math.sin(4 * l0) - 1.25 * e * e * Math.sin(2 * m)) };
	}

	/** Local minutes of the day when the sun's altitude is h degrees (side -1 morning, 1 afternoon, 0 noon; Double.NaN = Asr). */
	static double at(double jd0, double lat, double lon, double tz, double h, int side) {
		double min = 720, phi = Math.toRadians(lat);
		for (int i = 0; i < 3; i++) {
			double[] s = sun(jd0 + (min / 60 - tz) / 24);
			double alt = Double.isNaN(h) ? Math.atan(1 / (1 + Math.tan(Math.abs(phi - s[0])))) : Math.toRadians(h);
			double ha = Math.toDegrees(Math.acos((Math.sin(alt) - Math.sin(phi) * Math.sin(s[0])) / (Math.cos(phi) * Math.cos(s[0]))));
			min = 720 - 4 * lon - s[1] + tz * 60 + side * 4 * ha;
		}
		return min;
	}

	static void check(double lat, double lon) {
		double jd0 = LocalDate.now(ZoneId.of("Asia/Riyadh")).toEpochDay() + 2440587.5, maghrib = at(jd0, lat, lon, 3, -0.833, 1);
		double[] expected = { at(jd0, lat, lon, 3, -18.5, -1), at(jd0, lat, lon, 3, 0, 0), at(jd0, lat, lon, 3, Double.NaN, 1), maghrib, maghrib + 90 };
		Activity screen = Screens.start(PrayerTimeActivity.class, null);
		int[] ids = { R.id.fajrTime, R.id.duhrTime, R.id.asrTime, R.id.magribTime, R.id.ishaTime };
		for (int i = 0; i < 5; i++) {
			String[] hm = ((TextView) screen.findViewById(ids[i])).getText().toString().split(":");
			double shown = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
			assertTrue(i + ": " + shown + " vs " + expected[i], Math.abs(shown - expected[i]) <= 2);
		}
	}

	@Test
	public void todaysTimesForTheStoredLocationElseTheDevicesAgreeWithTheSolarCalculator() throws Exception {
		TimeZone saved = TimeZone.getDefault();
		Locale savedLocale = Locale.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh"));
		try {
			Screens.device(24.7136, 46.6753); // Riyadh
			Screens.next(Screens.start(SplashActivity.class, null));
			check(24.7136, 46.6753);
			PlaceDetailsTest.located("21.4225", "39.8262"); // Makkah
			check(21.4225, 39.8262);
			Locale.setDefault(new Locale("ms", "MY")); // a phone in Malay, whose am and pm are PG and PTG
			check(21.4225, 39.8262);
		} finally {
			TimeZone.setDefault(saved);
			Locale.setDefault(savedLocale);
		}
	}
}
