package com.solbevex.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.solbevex.account.SessionManager;
import com.solbevex.band.Band;
import com.solbevex.device.domain.Alarm;
import com.solbevex.device.domain.AlarmDBHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The band protocol: [header][length][payload packed 7 bits a byte][checksum], reassembled from notifications. */
@RunWith(RobolectricTestRunner.class)
public class BandProtocolTest {

	Application app = RuntimeEnvironment.getApplication();

	/** The band page's alarm goes out packed and checksummed; the band reports it back into the alarm table. */
	@Test
	public void anAlarmSetOnTheBandComesBackIntoTheAlarmTable() {
		new SessionManager(app).setWristBandDetails(Band.NAME, Band.ADDRESS);
		shadowOf(Looper.getMainLooper()).idle();

		BLEDataProcessor.getInstance().setClock((byte) 1, (byte) 0x3E, (byte) 7, (byte) 5);
		List<byte[]> received = Band.get().received;
		assertArrayEquals(new byte[] { (byte) 0x84, 0x07, 0x02, 0x02, 0x78, 0x39, 0x50, 0x00, 0x70 },
				received.get(received.size() - 1));

		AlarmDBHelper.getInstance(app).getAlarmList(); // the band page lists clocks 1 and 2
		BLEDataProcessor.getInstance().readClock();
		shadowOf(Looper.getMainLooper()).idle();
		Alarm alarm = AlarmDBHelper.getInstance(app).getAlarmList().get(0);
		assertEquals(1, alarm.getClock());
		assertEquals(0x3E, alarm.getRepeateMode());
		assertEquals(7, alarm.getHour());
		assertEquals(5, alarm.getMinute());
	}

	@Test
	public void aFrameWithABadChecksumIsRefused() {
		byte[] battery = { (byte) 0xF1, 0x05, 0x01, 0x01, 0x54, 0x02, 0x32 };
		assertEquals(3, BLEDataProcessor.decodeData(battery).length);
		battery[4]++;
		assertThrows(RuntimeException.class, () -> BLEDataProcessor.decodeData(battery));
	}

	/** A frame split across notifications, and across the end of the ring, comes out whole. */
	@Test
	public void cycleBufferJoinsSplitFrames() {
		byte[] header = { (byte) 0x90, 0x0D, 0x01, 0x51, 0x1F, 0x30, 0x70, 0x21, 0x43, 0x16, 0x1E, 0x18, 0x00, 0x00, 0x22 };
		CycleBuffer buffer = new CycleBuffer(20);
		buffer.put(header);
		assertArrayEquals(header, buffer.getUnit());

		buffer.put(Arrays.copyOfRange(header, 0, 9));
		assertNull(buffer.getUnit());
		buffer.put(Arrays.copyOfRange(header, 9, 15));
		assertArrayEquals(header, buffer.getUnit());
		assertNull(buffer.getUnit());
	}

	/** A put that would fill the ring to the last byte is refused, so what it holds is not read as empty. */
	@Test
	public void cycleBufferKeepsItsUnitsWhenAPutWouldFillIt() {
		byte[] header = { (byte) 0x90, 0x0D, 0x01, 0x51, 0x1F, 0x30, 0x70, 0x21, 0x43, 0x16, 0x1E, 0x18, 0x00, 0x00, 0x22 };
		CycleBuffer buffer = new CycleBuffer(20);
		buffer.put(new byte[] { (byte) 0x85, 0x02, 0x01, 0x01 });
		buffer.getUnit();
		buffer.put(header); // from 4 to 18
		assertFalse(buffer.put(new byte[5])); // would wrap round to 4
		assertArrayEquals(header, buffer.getUnit());

		buffer.put(header); // wraps round: 19, then 0 to 13
		assertFalse(buffer.put(new byte[5])); // the gap from 14 to 18
		assertArrayEquals(header, buffer.getUnit());
	}

	/** A sync response with packages pending is not told as nothing to sync; a person read brings the band's figures. */
	@Test
	public void theBandsAnswersCarryWhatTheySay() {
		BLEDataProcessor.readByte(Band.frame(0x90, new byte[] { (byte) 0x80, 0, 5 }), app, new Intent("band"));
		BLEDataProcessor.readByte(Band.frame(0xB0, new byte[] { (byte) 0x81, (byte) 170, 0, 64, 0, 30, 1, 7 }), app,
				new Intent("band"));

		List<Intent> told = new ArrayList<Intent>(shadowOf(app).getBroadcastIntents());
		told.removeIf(i -> !"band".equals(i.getAction()));
		assertEquals(1, told.size());
		Intent person = told.get(0);
		assertEquals(BLEDataProcessor.TYPE_PERSON_INFO, person.getStringExtra("type"));
		assertEquals(170, person.getIntExtra("tall", 0));
		assertEquals(64, person.getIntExtra("weight", 0));
		assertEquals(30, person.getIntExtra("age", 0));
		assertEquals(1, person.getIntExtra("gender", 0));
		assertEquals(7, person.getIntExtra("sporttarget", 0));
	}
}
