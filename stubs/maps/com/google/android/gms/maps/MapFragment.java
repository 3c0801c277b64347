// Stand-in for Google Maps' com.google.android.gms.maps.MapFragment: a framework Fragment whose view
// shows what its GoogleMap holds, and that hands out the map.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map.view = new View(inflater.getContext()) {
			@Override
			protected void onDraw(Canvas canvas) {
				map.draw(canvas, getWidth(), getHeight(), getResources().getDisplayMetrics().density);
			}
		};
		return map.view;
	}

	public GoogleMap getMap() {
		return map;
	}
}
