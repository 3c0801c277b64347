// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap: keeps the markers, polylines and camera
// position it is given, and the info-window adapter, and draws them plainly (no tiles) on its fragment's view.
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraPosition cameraPosition;
	private InfoWindowAdapter infoWindowAdapter;
	private boolean myLocationEnabled;
	private int nextMarkerId;
	View view; // the fragment's view it draws on

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + nextMarkerId++, options);
		markers.add(marker);
		changed();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(options);
		polylines.add(line);
		changed();
		return line;
	}

	/** Removes markers and lines; the camera stays where it is. */
	public void clear() {
		markers.clear();
		polylines.clear();
		changed();
	}

	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.position;
		changed();
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/** What the map holds now, for reading back what the app put on it. */
	public List<Marker> getMarkers() {
		return markers;
	}

	public List<Polyline> getPolylines() {
		return polylines;
	}

	private void changed() {
		if (view != null)
			view.postInvalidate();
	}

	/**
	 * Draws what the map holds on a plain background: each route as a line and each marker as a dot with its
	 * title, placed (Web Mercator, 256 dp a world at zoom 0) around the camera's target at its zoom.
	 */
	void draw(Canvas canvas, int width, int height, float density) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xffeae6dc);
		canvas.drawRect(0, 0, width, height, paint);
		if (cameraPosition == null || cameraPosition.target == null)
			return;
		double world = 256 * density * Math.pow(2, cameraPosition.zoom);
		double[] target = project(cameraPosition.target, world);
		float dx = (float) (width / 2.0 - target[0]), dy = (float) (height / 2.0 - target[1]);
		paint.setStrokeCap(Paint.Cap.ROUND);
		for (Polyline line : polylines) {
			paint.setColor(line.getColor());
			paint.setStrokeWidth(line.getWidth());
			for (int i = 1; i < line.getPoints().size(); i++) {
				double[] a = project(line.getPoints().get(i - 1), world), b = project(line.getPoints().get(i), world);
				canvas.drawLine((float) a[0] + dx, (float) a[1] + dy, (float) b[0] + dx, (float) b[1] + dy, paint);
			}
		}
		paint.setTextSize(12 * density);
		for (Marker marker : markers) {
			double[] p = project(marker.getPosition(), world);
			paint.setColor(0xffd32f2f);
			canvas.drawCircle((float) p[0] + dx, (float) p[1] + dy, 6 * density, paint);
			paint.setColor(0xff202020);
			if (marker.getTitle() != null)
				canvas.drawText(marker.getTitle(), (float) p[0] + dx + 9 * density, (float) p[1] + dy + 4 * density, paint);
		}
	}

	private static double[] project(LatLng p, double world) {
		double sin = Math.sin(Math.toRadians(p.latitude));
		return new double[] { (p.longitude / 360 + 0.5) * world, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world };
	}
}
