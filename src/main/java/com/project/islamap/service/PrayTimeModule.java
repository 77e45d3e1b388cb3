package com.project.islamap.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Prayer times from the sun's position. Declination and equation of time come from the Julian day;
 * Fajr and Isha are the times the sun is at the method's twilight angle below the horizon (or Isha
 * a fixed time after Maghrib), Asr is when a shadow is the juristic factor plus the noon shadow,
 * Dhuhr is solar noon and Sunrise/Sunset are at 0.833 degrees below the horizon.
 */
public class PrayTimeModule {

	// calculation methods
	public final int Jafari = 0, Karachi = 1, ISNA = 2, MWL = 3, Makkah = 4, Egypt = 5, Custom = 6;
	// Asr juristic methods
	public final int Shafii = 0, Hanafi = 1;
	// higher latitude adjustments
	public final int None = 0, MidNight = 1, OneSeventh = 2, AngleBased = 3;
	// time formats
	public final int Time24 = 0, Time12 = 1, Time12NS = 2, Floating = 3;

	// per method: fajr angle, maghrib selector (0 angle, 1 minutes after sunset), maghrib value,
	// isha selector (0 angle, 1 minutes after maghrib), isha value
	private static final double[][] METHODS = {
		{16, 0, 4, 0, 14},
		{18, 1, 0, 0, 18},
		{15, 1, 0, 0, 15},
		{18, 1, 0, 0, 17},
		{18.5, 1, 0, 1, 90},
		{19.5, 1, 0, 0, 17.5},
		{18, 1, 0, 0, 17}};

	private int timeFormat = Time24;
	private int calcMethod = MWL;
	private int asrJuristic = Shafii;
	private int adjustHighLats = MidNight;
	private int[] offsets = new int[7];
	private double lat;
	private double jDate;

	public void setTimeFormat(int timeFormat) {
		this.timeFormat = timeFormat;
	}

	public void setCalcMethod(int calcMethod) {
		this.calcMethod = calcMethod;
	}

	public void setAsrJuristic(int asrJuristic) {
		this.asrJuristic = asrJuristic;
	}

	public void setAdjustHighLats(int adjustHighLats) {
		this.adjustHighLats = adjustHighLats;
	}

	public void tune(int[] offsetTimes) {
		this.offsets = offsetTimes;
	}

	public ArrayList<String> getTimeNames() {
		return new ArrayList<String>(Arrays.asList("Fajr", "Sunrise", "Dhuhr", "Asr", "Sunset", "Maghrib", "Isha"));
	}

	public ArrayList<String> getPrayerTimes(Calendar date, double latitude, double longitude, double tZone) {
		lat = latitude;
		jDate = julianDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH)) - longitude / (15 * 24);
		double[] m = METHODS[calcMethod];

		// first guesses of the times as day portions
		double[] times = {
			sunAngleTime(m[0], 5 / 24.0, true),
			sunAngleTime(0.833, 6 / 24.0, true),
			midDay(12 / 24.0),
			sunAngleTime(-darctan(1 / (1 + asrJuristic + Math.abs(dtan(lat - sunPosition(jDate + 13 / 24.0)[0])))), 13 / 24.0, false),
			sunAngleTime(0.833, 18 / 24.0, false),
			sunAngleTime(m[2], 18 / 24.0, false),
			sunAngleTime(m[4], 18 / 24.0, false)};

		for (int i = 0; i < 7; i++) {
			times[i] += tZone - longitude / 15;
		}
		if (m[1] == 1) {
			times[5] = times[4] + m[2] / 60;
		}
		if (m[3] == 1) {
			times[6] = times[5] + m[4] / 60;
		}

		if (adjustHighLats != None) {
			double night = fix(times[1] - times[4], 24);
			double diff = nightPortion(m[0]) * night;
			if (Double.isNaN(times[0]) || fix(times[1] - times[0], 24) > diff) {
				times[0] = times[1] - diff;
			}
			// Maghrib (i 5) uses m[1], m[2]; Isha (i 6) uses m[3], m[4]
			for (int i = 5; i <= 6; i++) {
				if (m[i * 2 - 9] == 0) {
					diff = nightPortion(m[i * 2 - 8]) * night;
					if (Double.isNaN(times[i]) || fix(times[i] - times[4], 24) > diff) {
						times[i] = times[4] + diff;
					}
				}
			}
		}

		ArrayList<String> result = new ArrayList<String>();
		for (int i = 0; i < 7; i++) {
			result.add(format(times[i] + offsets[i] / 60.0));
		}
		return result;
	}

	private double nightPortion(double angle) {
		if (adjustHighLats == AngleBased) {
			return angle / 60;
		}
		return adjustHighLats == MidNight ? 0.5 : 1 / 7.0;
	}

	private String format(double time) {
		if (Double.isNaN(time)) {
			return "-----";
		}
		if (timeFormat == Floating) {
			return String.valueOf(time);
		}
		time = fix(time + 0.5 / 60, 24);
		int hours = (int) Math.floor(time);
		int minutes = (int) Math.floor((time - hours) * 60);
		if (timeFormat == Time24) {
			return String.format(Locale.US, "%02d:%02d", hours, minutes);
		}
		String s = String.format(Locale.US, "%02d:%02d", (hours + 11) % 12 + 1, minutes);
		return timeFormat == Time12 ? s + (hours < 12 ? " am" : " pm") : s;
	}

	// {declination in degrees, equation of time in hours}
	private double[] sunPosition(double jd) {
		double d = jd - 2451545.0;
		double g = fix(357.529 + 0.98560028 * d, 360);
		double q = fix(280.459 + 0.98564736 * d, 360);
		double l = fix(q + 1.915 * dsin(g) + 0.020 * dsin(2 * g), 360);
		double e = 23.439 - 0.00000036 * d;
		double ra = fix(Math.toDegrees(Math.atan2(dcos(e) * dsin(l), dcos(l))) / 15, 24);
		return new double[] {Math.toDegrees(Math.asin(dsin(e) * dsin(l))), q / 15 - ra};
	}

	private double midDay(double t) {
		return fix(12 - sunPosition(jDate + t)[1], 24);
	}

	// time when the sun is the given angle below the horizon, before (ccw) or after noon
	private double sunAngleTime(double angle, double t, boolean ccw) {
		double decl = sunPosition(jDate + t)[0];
		double v = Math.toDegrees(Math.acos((-dsin(angle) - dsin(decl) * dsin(lat)) / (dcos(decl) * dcos(lat)))) / 15;
		return midDay(t) + (ccw ? -v : v);
	}

	private static double julianDate(int year, int month, int day) {
		if (month <= 2) {
			year--;
			month += 12;
		}
		double a = Math.floor(year / 100.0);
		double b = 2 - a + Math.floor(a / 4);
		return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
	}

	private static double fix(double a, double b) {
		return a - b * Math.floor(a / b);
	}

	private static double dsin(double d) {
		return Math.sin(Math.toRadians(d));
	}

	private static double dcos(double d) {
		return Math.cos(Math.toRadians(d));
	}

	private static double dtan(double d) {
		return Math.tan(Math.toRadians(d));
	}

	private static double darctan(double x) {
		return Math.toDegrees(Math.atan(x));
	}
}
