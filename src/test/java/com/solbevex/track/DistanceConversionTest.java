package com.solbevex.track;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Distances are stored in metres and shown in the user's unit. */
@RunWith(RobolectricTestRunner.class)
public class DistanceConversionTest {

	@Test
	public void metresBecomeKilometresWhateverTheCaseOrMiles() {
		// The screens pass both "Km" and "KM".
		assertEquals(12.35, UploadData.DistanceConversion("Km", 12345), 0.0);
		assertEquals(12.35, UploadData.DistanceConversion("KM", 12345), 0.0);
		assertEquals(7.67, UploadData.DistanceConversion("mi", 12345), 0.0);
	}
}
