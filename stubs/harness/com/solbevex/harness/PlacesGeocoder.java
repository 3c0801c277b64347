/*
 * Stand-in for the device's geocoding service behind android.location.Geocoder (Robolectric's answers whatever it
 * was given): it answers from the places the stand-in server's Google geocoding uses, stubs/server/places.txt
 * (name|latitude|longitude|address). robolectric.properties registers it.
 */
package com.solbevex.harness;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class PlacesGeocoder {

	/** The places whose name or address contains the text, in file order. */
	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
		List<Address> found = new ArrayList<Address>();
		for (String[] p : places())
			if (found.size() < maxResults && !locationName.trim().isEmpty()
					&& (p[0] + " " + p[3]).toLowerCase().contains(locationName.trim().toLowerCase()))
				found.add(address(p));
		return found;
	}

	/** The nearest place within 5 km of the point, or none. */
	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		List<Address> found = new ArrayList<Address>();
		String[] best = null;
		float[] metres = new float[1];
		float nearest = 5000;
		for (String[] p : places()) {
			Location.distanceBetween(latitude, longitude, Double.parseDouble(p[1]), Double.parseDouble(p[2]), metres);
			if (metres[0] < nearest) {
				nearest = metres[0];
				best = p;
			}
		}
		if (best != null && maxResults > 0)
			found.add(address(best));
		return found;
	}

	private static List<String[]> places() throws IOException {
		List<String[]> places = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get("stubs/server/places.txt")))
			if (!line.startsWith("#") && line.split("\\|").length == 4)
				places.add(line.split("\\|"));
		return places;
	}

	private static Address address(String[] p) {
		Address a = new Address(Locale.getDefault());
		a.setFeatureName(p[0]);
		a.setAddressLine(0, p[3]);
		a.setLatitude(Double.parseDouble(p[1]));
		a.setLongitude(Double.parseDouble(p[2]));
		return a;
	}
}
