package com.project.islamap.common;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date strings, a log file writer and bitmap helpers. Callers construct it without a Context, so the
 * logs go to the islamap folder of the external storage.
 */
@SuppressLint("SimpleDateFormat")
public class CommonFunction {

	public String getDate() {
		return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
	}

	public String getTime() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	public String getTimeAmPm() {
		return new SimpleDateFormat("hh:mm a").format(new Date());
	}

	public void writeLog(String fileName, String line) {
		File dir = new File(Environment.getExternalStorageDirectory(), "islamap");
		dir.mkdirs();
		try {
			FileWriter writer = new FileWriter(new File(dir, fileName), true);
			writer.write(getDate() + " " + getTime() + " " + line + "\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//decode with a power-of-two sample size so that the longest side is at most 1024 pixels
	public static Bitmap decodeFile(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int scale = 1;
		while (Math.max(options.outWidth, options.outHeight) / scale > 1024) {
			scale *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(filePath, options);
	}

	//scale so that the longest side is maxSize, keeping the aspect ratio
	public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
		int width = image.getWidth();
		int height = image.getHeight();
		if (width > height) {
			height = Math.max(1, height * maxSize / width);
			width = maxSize;
		} else {
			width = Math.max(1, width * maxSize / height);
			height = maxSize;
		}
		return Bitmap.createScaledBitmap(image, width, height, true);
	}
}
