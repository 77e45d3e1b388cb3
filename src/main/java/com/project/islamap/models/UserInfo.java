/*
 * Carries one user account as text fields plus two int counts, and can be written with Java
 * serialization. parseJSON builds an instance from JSON by copying a fixed set of keys, so every
 * other field is filled only through setters. Accessors come in two styles, such as setUacc_region
 * and set_uacc_id, and each field is reachable through one style only. get_uacc_religion returns a
 * label instead of the stored code.
 */
package com.project.islamap.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable {
	/**
	 * Fixed at 1, so Java deserialization accepts a stream while the stored value matches; fields
	 * added since then read as null or 0, and fields no longer present are ignored.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Every account and group value is kept as a String, whatever it looks like; for example
	 * uacc_active or uacc_fail_login_attempts hold text such as "1", so callers compare or parse
	 * the text themselves.
	 */
	private String uacc_id;
	private String uacc_group_fk;
	private String uacc_email;
	private String uacc_username;
	private String uacc_password;
	private String uacc_ip_address;
	private String uacc_salt;
	private String uacc_activation_token;
	private String uacc_forgotten_password_token;
	private String uacc_forgotten_password_expire;
	private String uacc_update_email_token;
	private String uacc_update_email;
	private String uacc_active;
	private String uacc_suspend;
	private String uacc_fail_login_attempts;
	private String uacc_fail_login_ip_address;
	private String uacc_date_fail_login_ban;
	private String uacc_date_last_login;
	private String uacc_date_added;
	private String uacc_first_name;
	private String uacc_last_name;
	private String uacc_country;
	private String uacc_region;
	private String uacc_stay_region;
	private String uacc_stay_country;
	private String uacc_religion;
	private String uacc_strictness;
	private String uacc_isfb;
	private String uacc_verified;
	private String uacc_photo_40;
	private String uacc_photo_80;
	private String uacc_photo_160;
	private String ugrp_id;
	private String ugrp_name;
	private String ugrp_desc;
	private String ugrp_admin;
	/**
	 * Both default to 0 and parseJSON sets them only when the key exists, so a 0 here cannot tell
	 * an absent key from a real zero.
	 */
	private int following;
	private int follower;
	
	
	/**
	 * Region, stay region and stay country are reached only through these camel-case accessors;
	 * there is no get_uacc_region form, so code written against the underscore style must use
	 * these names instead.
	 */
	public String getUacc_region() {
		return uacc_region;
	}

	public void setUacc_region(String uacc_region) {
		this.uacc_region = uacc_region;
	}

	public String getUacc_stay_region() {
		return uacc_stay_region;
	}

	public void setUacc_stay_region(String uacc_stay_region) {
		this.uacc_stay_region = uacc_stay_region;
	}

	public String getUacc_stay_country() {
		return uacc_stay_country;
	}

	public void setUacc_stay_country(String uacc_stay_country) {
		this.uacc_stay_country = uacc_stay_country;
	}

	public int getFollowing() {
		return following;
	}

	public void setFollowing(int following) {
		this.following = following;
	}

	public int getFollower() {
		return follower;
	}

	public void setFollower(int follower) {
		this.follower = follower;
	}
	
	/**
	 * Fills only thirteen string fields plus the two optional counts, and every other field stays
	 * null. It never returns null, but the result may be only partly filled.
	 */
	public static UserInfo parseJSON(JSONObject usrJson){
	    
	    // Created before the try so the object survives any failed read; with an empty JSONObject
	    // the first getString throws, and the caller gets an instance whose strings are all null
	    // and counts 0.
	    UserInfo userinfo=new UserInfo();		
	    try {
	    	// getString throws on a missing key, which skips every later read. For example, if
	    	// "uacc_email" is absent, id, names, country and region are set while religion through
	    	// photo_160 stay null. Numbers come back as their text, so 12 becomes "12".
	    	userinfo.uacc_id= usrJson.getString("uacc_id");
		    userinfo.uacc_first_name= usrJson.getString("uacc_first_name");
		    userinfo.uacc_last_name= usrJson.getString("uacc_last_name");
		    userinfo.uacc_country= usrJson.getString("uacc_country");
		    userinfo.uacc_region= usrJson.getString("uacc_region");
		    userinfo.uacc_email= usrJson.getString("uacc_email");
		    userinfo.uacc_religion= usrJson.getString("uacc_religion");
		    userinfo.uacc_isfb= usrJson.getString("uacc_isfb");
		    userinfo.uacc_stay_country=usrJson.getString("uacc_stay_country");
			userinfo.uacc_stay_region=usrJson.getString("uacc_stay_region");
		    userinfo.uacc_photo_40= usrJson.getString("uacc_photo_40");
		    userinfo.uacc_photo_80= usrJson.getString("uacc_photo_80");
		    userinfo.uacc_photo_160= usrJson.getString("uacc_photo_160");
		    
		    // has() makes the counts optional, so absent keys leave 0. getInt also takes a numeric
		    // string such as "7", but a value like "abc" throws. That exception is caught below
		    // and leaves that count and any later one at 0, while the thirteen strings are already
		    // in place.
		    if(usrJson.has("following"))
		    	userinfo.following=usrJson.getInt("following");
		    if(usrJson.has("follower"))
		    	userinfo.follower=usrJson.getInt("follower");
	    } catch (JSONException e) {
	    	// Only a stack trace is printed and the method returns normally, so a caller detects a
	    	// failed read only by finding null fields.
	    	e.printStackTrace();

	    }
	    
	    return userinfo;
	}
	
	/**
	 * These setters are the only way to fill the fields parseJSON skips, such as group, username,
	 * tokens and dates; each stores its argument as given, null included, without checks.
	 */
	public void set_uacc_id(String uacc_id) {
		this.uacc_id = uacc_id;
	}
	public void set_uacc_group_fk(String uacc_group_fk) {
		this.uacc_group_fk = uacc_group_fk;
	}
	public void set_uacc_email(String uacc_email) {
		this.uacc_email = uacc_email;
	}
	public void set_uacc_username(String uacc_username) {
		this.uacc_username = uacc_username;
	}
	public void set_uacc_password(String uacc_password) {
		this.uacc_password = uacc_password;
	}
	public void set_uacc_ip_address(String uacc_ip_address) {
		this.uacc_ip_address = uacc_ip_address;
	}
	public void set_uacc_salt(String uacc_salt) {
		this.uacc_salt = uacc_salt;
	}
	public void set_uacc_activation_token(String uacc_activation_token) {
		this.uacc_activation_token = uacc_activation_token;
	}
	public void set_uacc_forgotten_password_token(
			String uacc_forgotten_password_token) {
		this.uacc_forgotten_password_token = uacc_forgotten_password_token;
	}
	public void set_uacc_forgotten_password_expire(
			String uacc_forgotten_password_expire) {
		this.uacc_forgotten_password_expire = uacc_forgotten_password_expire;
	}
	public void set_uacc_update_email_token(String uacc_update_email_token) {
		this.uacc_update_email_token = uacc_update_email_token;
	}
	public void set_uacc_update_email(String uacc_update_email) {
		this.uacc_update_email = uacc_update_email;
	}
	public void set_uacc_active(String uacc_active) {
		this.uacc_active = uacc_active;
	}
	public void set_uacc_suspend(String uacc_suspend) {
		this.uacc_suspend = uacc_suspend;
	}
	public void set_uacc_fail_login_attempts(String uacc_fail_login_attempts) {
		this.uacc_fail_login_attempts = uacc_fail_login_attempts;
	}
	public void set_uacc_fail_login_ip_address(
			String uacc_fail_login_ip_address) {
		this.uacc_fail_login_ip_address = uacc_fail_login_ip_address;
	}
	public void set_uacc_date_fail_login_ban(String uacc_date_fail_login_ban) {
		this.uacc_date_fail_login_ban = uacc_date_fail_login_ban;
	}
	public void set_uacc_date_last_login(String uacc_date_last_login) {
		this.uacc_date_last_login = uacc_date_last_login;
	}
	public void set_uacc_date_added(String uacc_date_added) {
		this.uacc_date_added = uacc_date_added;
	}
	public void set_uacc_first_name(String uacc_first_name) {
		this.uacc_first_name = uacc_first_name;
	}
	public void set_uacc_last_name(String uacc_last_name) {
		this.uacc_last_name = uacc_last_name;
	}
	public void set_uacc_country(String uacc_country) {
		this.uacc_country = uacc_country;
	}
	/**
	 * Expects the raw code, the same form parseJSON stores directly into the field.
	 */
	public void set_uacc_religion(String uacc_religion) {
		this.uacc_religion = uacc_religion;
	}
	public void set_uacc_strictness(String uacc_strictness) {
		this.uacc_strictness = uacc_strictness;
	}
	public void set_uacc_isfb(String uacc_isfb) {
		this.uacc_isfb = uacc_isfb;
	}
	public void set_uacc_verified(String uacc_verified) {
		this.uacc_verified = uacc_verified;
	}
	public void set_uacc_photo_40(String uacc_photo_40) {
		this.uacc_photo_40 = uacc_photo_40;
	}
	public void set_uacc_photo_80(String uacc_photo_80) {
		this.uacc_photo_80 = uacc_photo_80;
	}
	public void set_uacc_photo_160(String uacc_photo_160) {
		this.uacc_photo_160 = uacc_photo_160;
	}
	/**
	 * The ugrp fields are never touched by parseJSON, so they stay null unless these setters run.
	 */
	public void set_ugrp_id(String ugrp_id) {
		this.ugrp_id = ugrp_id;
	}
	public void set_ugrp_name(String ugrp_name) {
		this.ugrp_name = ugrp_name;
	}
	public void set_ugrp_desc(String ugrp_desc) {
		this.ugrp_desc = ugrp_desc;
	}
	public void set_ugrp_admin(String ugrp_admin) {
		this.ugrp_admin = ugrp_admin;
	}
	/**
	 * Getters return the stored value unchanged, or null if it was never set; get_uacc_religion is
	 * the one exception.
	 */
	public String get_uacc_id() {
		return uacc_id;
	}
	public String get_uacc_group_fk() {
		return uacc_group_fk;
	}
	public String get_uacc_email() {
		return uacc_email;
	}
	public String get_uacc_username() {
		return uacc_username;
	}
	public String get_uacc_password() {
		return uacc_password;
	}
	public String get_uacc_ip_address() {
		return uacc_ip_address;
	}
	public String get_uacc_salt() {
		return uacc_salt;
	}
	public String get_uacc_activation_token() {
		return uacc_activation_token;
	}
	public String get_uacc_forgotten_password_token() {
		return uacc_forgotten_password_token;
	}
	public String get_uacc_forgotten_password_expire() {
		return uacc_forgotten_password_expire;
	}
	public String get_uacc_update_email_token() {
		return uacc_update_email_token;
	}
	public String get_uacc_update_email() {
		return uacc_update_email;
	}
	public String get_uacc_active() {
		return uacc_active;
	}
	public String get_uacc_suspend() {
		return uacc_suspend;
	}
	public String get_uacc_fail_login_attempts() {
		return uacc_fail_login_attempts;
	}
	public String get_uacc_fail_login_ip_address() {
		return uacc_fail_login_ip_address;
	}
	public String get_uacc_date_fail_login_ban() {
		return uacc_date_fail_login_ban;
	}
	public String get_uacc_date_last_login() {
		return uacc_date_last_login;
	}
	public String get_uacc_date_added() {
		return uacc_date_added;
	}
	public String get_uacc_first_name() {
		return uacc_first_name;
	}
	public String get_uacc_last_name() {
		return uacc_last_name;
	}
	public String get_uacc_country() {
		return uacc_country;
	}
	public String get_uacc_religion() {
		// The stored code is turned into a label: "1" gives "Muslim", and anything else, null
		// included, gives "Non Muslim". Passing this result back into set_uacc_religion stores the
		// label, which then always reads as "Non Muslim".
		if (uacc_religion != null && uacc_religion.equals("1")) {
			return "Muslim";
		} else {
			return "Non Muslim";
		}
	}
	public String get_uacc_strictness() {
		return uacc_strictness;
	}
	public String get_uacc_isfb() {
		return uacc_isfb;
	}
	public String get_uacc_verified() {
		return uacc_verified;
	}
	/**
	 * Each photo value is the JSON text stored without checks; in parseJSON, a missing
	 * "uacc_photo_80" leaves photo_40 set while photo_80 and photo_160 stay null.
	 */
	public String get_uacc_photo_40() {
		return uacc_photo_40;
	}
	public String get_uacc_photo_80() {
		return uacc_photo_80;
	}
	public String get_uacc_photo_160() {
		return uacc_photo_160;
	}
	public String get_ugrp_id() {
		return ugrp_id;
	}
	public String get_ugrp_name() {
		return ugrp_name;
	}
	public String get_ugrp_desc() {
		return ugrp_desc;
	}
	public String get_ugrp_admin() {
		return ugrp_admin;
	}

}
