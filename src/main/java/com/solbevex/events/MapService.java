package com.solbevex.events;

import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.solbevex.track.CustomDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Places and routes for the event screens: addresses through Android's Geocoder, driving routes
 * and place look-ups through Google's directions and geocoding services.
 */
public class MapService {

	/* The address lines of the place at lat/lng joined with ", ", or null when none is found */
	public static String getAddress(double lat, double lng, Context ctx) {
		try {
			List<Address> addresses = new Geocoder(ctx, Locale.getDefault()).getFromLocation(lat, lng, 1);
			if (addresses == null || addresses.isEmpty())
				return null;
			Address address = addresses.get(0);
			String text = "";
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
				text += (i == 0 ? "" : ", ") + address.getAddressLine(i);
			return text;
		} catch (IOException e) {
			Log.e("MapService", "" + e.getMessage());
			return null;
		}
	}

	/* Google directions request for a driving route between the two points */
	public static String makeURL(double sourcelat, double sourcelog, double destlat, double destlog) {
		return "http://maps.googleapis.com/maps/api/directions/json?origin=" + sourcelat + "," + sourcelog
				+ "&destination=" + destlat + "," + destlog + "&sensor=false&mode=driving";
	}

	/**
	 * Fetches the route off the main thread and draws it on the map, then hands the handler
	 * Boolean.TRUE, or Boolean.FALSE when no route came back. With showProgress a "Please Wait"
	 * dialog shows meanwhile.
	 */
	public static void FetchRoute(final String url, Context ctx, final GoogleMap map, Polyline line,
			final Handler handler, boolean showProgress) {
		final CustomDialog dialog = showProgress ? CustomDialog.show(ctx, "Please Wait", true, false) : null;
		new AsyncTask<Void, Void, List<LatLng>>() {

			@Override
			protected List<LatLng> doInBackground(Void... params) {
				try {
					JSONObject route = new JSONObject(getJSON(url)).getJSONArray("routes").getJSONObject(0);
					return decodePoly(route.getJSONObject("overview_polyline").getString("points"));
				} catch (Exception e) {
					Log.e("MapService", "route: " + e.getMessage());
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<LatLng> points) {
				if (dialog != null)
					dialog.dismiss();
				if (points != null)
					map.addPolyline(new PolylineOptions().addAll(points).width(12).color(Color.parseColor("#05b1fb")));
				Message msg = handler.obtainMessage();
				msg.obj = Boolean.valueOf(points != null);
				handler.sendMessage(msg);
			}
		}.execute();
	}

	/* The location Google's geocoding gives for the place, or null; blocking, so not for the main thread */
	public static LatLng geLatLongFromGoogleServer(String place) {
		try {
			String url = "http://maps.googleapis.com/maps/api/geocode/json?address="
					+ URLEncoder.encode(place, "UTF-8") + "&sensor=false";
			JSONObject location = new JSONObject(getJSON(url)).getJSONArray("results").getJSONObject(0)
					.getJSONObject("geometry").getJSONObject("location");
			return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
		} catch (Exception e) {
			Log.e("MapService", "geocode: " + e.getMessage());
			return null;
		}
	}

	private static String getJSON(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder text = new StringBuilder();
			String row;
			while ((row = reader.readLine()) != null)
				text.append(row);
			return text.toString();
		} finally {
			connection.disconnect();
		}
	}

	/* Google's encoded polyline: per point a latitude and a longitude delta in 1e-5 degrees */
	private static List<LatLng> decodePoly(String encoded) {
		List<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int[] delta = new int[2];
			for (int i = 0; i < 2; i++) {
				// Chunks of 5 bits, least significant first, offset by 63; 0x20 marks a following chunk.
				int b, shift = 0, result = 0;
				do {
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// The lowest bit carries the sign.
				delta[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			lat += delta[0];
			lng += delta[1];
			poly.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return poly;
	}
}
