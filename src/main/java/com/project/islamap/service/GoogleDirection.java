/*
 * Builds a Directions request URL from two coordinates and a travel mode, fetches and parses the
 * XML reply on a new thread, then posts the status and the document to the registered listener
 * through a main-looper Handler. getDirection walks every step element of such a document into one
 * list of LatLng, decoding each step's encoded polyline or falling back to its start and end
 * locations. animateDirection then can put a start marker and a polyline for that list on a map.
 * setOnDirectionResponseListener must be called before request, since the posted callback calls
 * the listener field directly.
 */
package com.project.islamap.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Asks the Google Directions web service (XML output) for a route on a background thread, hands the
 * parsed document to the listener on the main thread, and draws a route on a map.
 */
public class GoogleDirection {

	public interface OnDirectionResponseListener {
		void onResponse(String status, Document doc, GoogleDirection gd);
	}

	private OnDirectionResponseListener listener;
	/**
	 * Bound to the main looper, so the posted Runnable runs the listener callback on the UI thread
	 * even though the fetch runs on a worker thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public GoogleDirection(Context context) {
	}

	public void setOnDirectionResponseListener(OnDirectionResponseListener listener) {
		this.listener = listener;
	}

	public void request(LatLng start, LatLng end, String mode) {
		// Coordinates are appended in Java's default double-to-string form, e.g. 3.139,101.6869,
		// and mode is inserted as given, with no URL encoding.
		final String url = "https://maps.googleapis.com/maps/api/directions/xml?origin=" + start.latitude + "," + start.longitude
				+ "&destination=" + end.latitude + "," + end.longitude + "&sensor=false&units=metric&mode=" + mode;
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
					in.close();
					// Reads the first status element's text; a reply with no status element makes
					// item(0) null, and the resulting exception lands in the catch below, so the
					// listener is not called.
					final String status = doc.getElementsByTagName("status").item(0).getTextContent();
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onResponse(status, doc, GoogleDirection.this);
						}
					});
				} catch (Exception e) {
					// Any network, parse or status failure is only printed, and the listener hears
					// nothing in that case.
					e.printStackTrace();
				}
			}
		}.start();
	}

	//the points of every step's polyline, or its start and end when it has none
	public ArrayList<LatLng> getDirection(Document doc) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		NodeList steps = doc.getElementsByTagName("step");
		for (int i = 0; i < steps.getLength(); i++) {
			Element step = (Element) steps.item(i);
			// getElementsByTagName searches all descendants, so the first points element found
			// anywhere under the step is used.
			NodeList polyline = step.getElementsByTagName("points");
			if (polyline.getLength() > 0) {
				decodePoly(polyline.item(0).getTextContent(), points);
			} else {
				points.add(location(step, "start_location"));
				points.add(location(step, "end_location"));
			}
		}
		return points;
	}

	private LatLng location(Element step, String tag) {
		// Takes the first element with the given tag under the step and parses its first lat and
		// lng children as doubles; a missing element throws.
		Element e = (Element) step.getElementsByTagName(tag).item(0);
		return new LatLng(Double.parseDouble(e.getElementsByTagName("lat").item(0).getTextContent()),
				Double.parseDouble(e.getElementsByTagName("lng").item(0).getTextContent()));
	}

	//encoded polyline algorithm: zig-zag signed deltas in 5-bit chunks, 1e-5 degrees
	private void decodePoly(String encoded, ArrayList<LatLng> points) {
		// lat and lng accumulate across iterations because each encoded pair is a delta from the
		// previous point.
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int[] delta = new int[2];
			for (int k = 0; k < 2; k++) {
				int b, shift = 0, result = 0;
				do {
					// Each character minus 63 gives six bits: the low five are data, and bit 0x20
					// says another chunk follows.
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// Zig-zag decode, where a set low bit means negative: result 3 gives ~(1) = -2,
				// and result 4 gives 2.
				delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			lat += delta[0];
			lng += delta[1];
			// Values are in 1e-5 degrees, so an accumulated lat of 313900 becomes 3.139.
			points.add(new LatLng(lat / 1E5, lng / 1E5));
		}
	}

	public void animateDirection(GoogleMap gm, ArrayList<LatLng> direction, int speed, boolean cameraLock, boolean isCameraTilt,
			boolean isCameraZoom, boolean drawMarker, MarkerOptions mo, boolean flatMarker, boolean drawLine, PolylineOptions po) {
		// The marker is placed at the first point, and only when the list is non-empty and options
		// were given.
		if (drawMarker && mo != null && direction.size() > 0) {
			gm.addMarker(mo.position(direction.get(0)));
		}
		if (drawLine) {
			// addAll appends to the caller's PolylineOptions, so reusing the same po for another
			// route also keeps the earlier points.
			gm.addPolyline(po.addAll(direction));
		}
	}
}
