/*
 * fromJSONStr fills only the listing fields: id, name, coordinates, address, thumbnail string and
 * the three counts. All other fields keep their defaults. The setters fill what the share flow
 * collects, and toJSONStr writes those fields under fixed key names. Every string field starts as
 * "", except categoryStr which starts as "0", and both arrays start empty, so toJSONStr writes no
 * nulls unless a setter was given null.
 */
package com.project.islamap.models;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place, either read from a server place list (fromJSONStr) or filled in while sharing a new place
 * and sent to the server as JSON (toJSONStr). No setter exists for the email, so a shared place
 * keeps "".
 */
public class Place {
	private int place_id;
	private String name = "";
	private String address = "";
	private String city = "";
	private String country = "";
	private String telp = "";
	private String email = "";
	private String url = "";
	private String categoryStr = "0";
	private String description = "";
	private double latitude;
	private double longitude;
	/**
	 * Set only by fromJSONStr from "size_80", so it is null on a place built for sharing.
	 * toJSONStr does not send it.
	 */
	private String imageString;
	/**
	 * Local file paths of the photos picked while sharing. They are not part of toJSONStr's
	 * output.
	 */
	private String[] images = new String[0];
	private int likecount;
	private int dislikecount;
	private int review;
	/**
	 * Left empty unless setDetails is called, in which case toJSONStr sends an empty "detail"
	 * array.
	 */
	private SectionDetail[] details = new SectionDetail[0];

	/**
	 * A non-static inner class, so each Section needs an enclosing Place instance. It groups
	 * SectionDetail items under a name. Its id has a setter but no getter.
	 */
	public class Section {
		private int id;
		private String name;
		private ArrayList<SectionDetail> items;

		public void setId(int id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setItems(ArrayList<SectionDetail> items) {
			this.items = items;
		}

		public String getName() {
			return name;
		}

		public ArrayList<SectionDetail> getItems() {
			return items;
		}
	}

	/**
	 * toJSONStr sends keyname as item_name, name as item_description, section_category, and value.
	 * The options and type fields are not sent.
	 */
	public class SectionDetail {
		private String name;
		private String options;
		private int section_category;
		private String keyname;
		private String type;
		/**
		 * Starts as "", so a detail whose value was never set is sent as an empty string.
		 */
		private String value = "";

		public void setName(String name) {
			this.name = name;
		}

		public void setOptions(String options) {
			this.options = options;
		}

		public void setSection_category(int section_category) {
			this.section_category = section_category;
		}

		public void setKeyname(String keyname) {
			this.keyname = keyname;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}
	}

	//one item of a place list
	public static Place fromJSONStr(JSONObject o) throws JSONException {
		// Every listed key is required. A missing key or wrong type throws JSONException to the
		// caller, and no partial Place is returned.
		Place p = new Place();
		p.place_id = o.getInt("place_id");
		p.name = o.getString("place_name");
		p.longitude = o.getDouble("place_long");
		p.latitude = o.getDouble("place_lat");
		p.address = o.getString("place_address");
		p.imageString = o.getString("size_80");
		p.likecount = o.getInt("place_like");
		p.dislikecount = o.getInt("place_unlike");
		p.review = o.getInt("place_review");
		return p;
	}

	//the body of a place create request
	public String toJSONStr() {
		JSONObject o = new JSONObject();
		// put rejects only a NaN or infinite coordinate. In that case the stack trace is printed
		// and the keys added so far are returned without the rest, including detail.
		try {
			o.put("place_name", name);
			o.put("place_address", address);
			o.put("place_town", city);
			o.put("place_country", country);
			o.put("place_telp", telp);
			o.put("place_email", email);
			o.put("place_url", url);
			o.put("place_long", longitude);
			o.put("place_lat", latitude);
			o.put("place_category", categoryStr);
			// Always sent as "0". No field or setter controls it.
			o.put("place_strict", "0");
			o.put("place_description", description);
			JSONArray detail = new JSONArray();
			for (SectionDetail d : details) {
				JSONObject item = new JSONObject();
				item.put("item_name", d.keyname);
				item.put("item_description", d.name);
				item.put("section_category", d.section_category);
				item.put("value", d.value);
				detail.put(item);
			}
			o.put("detail", detail);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o.toString();
	}

	@Override
	public String toString() {
		// Example: name "Masjid", address "Main St", latitude 1.5 and longitude 2.0 give "Masjid,
		// Main St (1.5, 2.0)".
		return name + ", " + address + " (" + latitude + ", " + longitude + ")";
	}

	public int getPlace_id() {
		return place_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getTelp() {
		return telp;
	}

	public void setTelp(String telp) {
		this.telp = telp;
	}

	public String getEmail() {
		return email;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCategoryStr() {
		return categoryStr;
	}

	public void setCategoryStr(String categoryStr) {
		this.categoryStr = categoryStr;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getImageString() {
		return imageString;
	}

	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		// Keeps the given array itself, so later changes to that array show through getImages and
		// getImagesString.
		this.images = images;
	}

	public String getImagesString() {
		// Joins the image paths with ", ". For example, ["a.jpg", "b.jpg"] gives "a.jpg, b.jpg",
		// and an empty array gives "".
		return TextUtils.join(", ", images);
	}

	public int getLikecount() {
		return likecount;
	}

	public int getDislikecount() {
		return dislikecount;
	}

	public int getReview() {
		return review;
	}

	public void setDetails(SectionDetail[] details) {
		this.details = details;
	}
}
