/*
 * Builds SQL and id text for the schema code: getStringCreateTable pairs column names with type
 * strings into a CREATE TABLE statement, and getUniqId formats the current time.
 */
package com.project.islamap.database;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DatabaseFunctionTemplate {

	public String getStringCreateTable(String table, String[] column, String[] typedata) {
		String createTableCommand = null;
		int lenColumn = column.length;
		int lenTypeData = typedata.length;

		// Unequal array lengths return null. Example: t, {a, b}, {integer, text} yields CREATE
		// TABLE t (a integer, b text).
		if (lenColumn == lenTypeData) {
			StringBuffer sb = new StringBuffer();
			sb.append("CREATE TABLE " + table +" (");
			for (int i = 0; i < lenColumn; i++) {
				if (i == lenColumn - 1) {
					sb.append(column[i]+" "+typedata[i]);
				} else {
					sb.append(column[i]+" "+typedata[i]+", ");
				}
			}
			sb.append(")");
			createTableCommand = sb.toString();
		}

		return createTableCommand;
	}

	@SuppressLint("SimpleDateFormat")
	public String getUniqId() {
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date now = new Date();
		String text = dateFormatter.format(now);
		return text;
	}


}
