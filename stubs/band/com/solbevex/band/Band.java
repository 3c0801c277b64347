/*
 * Stand-in for the wristband: a "KY-" BLE band. It advertises to LE scans, accepts the GATT connection on the
 * service and characteristic BluetoothLeService names, keeps a step log of 5-minute slots and answers the
 * app's frames in the app's protocol ([header][length][7-bit packed payload][checksum]), asynchronously on
 * the main looper.
 */
package com.solbevex.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.solbevex.device.BluetoothLeService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

public class Band {

	public static final String NAME = "KY-1234";
	public static final String ADDRESS = "C4:7C:8D:6A:12:34";
	private static final long SLOT = 5 * 60 * 1000L;

	/** One 5-minute slot of the step log; distance in decimetres. */
	public static class Slot {
		public final long time;
		public final int steps, calories, distance, sleep;
		boolean synced;

		public Slot(long time, int steps, int calories, int distance, int sleep) {
			this.time = time;
			this.steps = steps;
			this.calories = calories;
			this.distance = distance;
			this.sleep = sleep;
		}
	}

	private static Band current;

	/** Step log, oldest first. */
	public final List<Slot> log = new ArrayList<Slot>();
	/** Every frame the app wrote, in order. */
	public final List<byte[]> received = new ArrayList<byte[]>();
	/** Alarms set by the app: {clock, repeat mode, hour, minute}. */
	public final List<int[]> alarms = new ArrayList<int[]>();
	public int battery = 85;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final BluetoothDevice device;
	private final ScanResult advert;
	private BluetoothGatt connection;
	private ShadowBluetoothGatt gatt;
	private BluetoothGattCharacteristic characteristic;
	private BluetoothGattCallback app;
	private final List<Slot> sending = new ArrayList<Slot>();
	private boolean ackExpected;

	public static Band get() {
		return current;
	}

	/** Switches the band on: it advertises, with the last hour's walk in its log. */
	public static Band install() {
		current = new Band();
		return current;
	}

	private Band() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(NAME);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
		// The advert has no scan record, so getScanRecord() gives null and the name is only on the
		// device; results from an Android scan carry the advertised record.
		advert = new ScanResult(device, null, -50, System.nanoTime());
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advert);
		long now = System.currentTimeMillis() / SLOT * SLOT;
		for (int i = 11; i >= 0; i--)
			log.add(new Slot(now - i * SLOT, 400 + 10 * i, 20, 3000, 0));
	}

	/** The band is out of range: it stops advertising and drops its connection. */
	public void leave() {
		Set<?> adverts = ReflectionHelpers.getField(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()), "scanResults");
		adverts.remove(advert);
		if (gatt != null && gatt.isConnected())
			gatt.notifyDisconnection(ADDRESS);
	}

	/** Frames the app wrote with this header. */
	public int count(int header) {
		int n = 0;
		for (byte[] frame : received)
			if ((frame[0] & 0xFF) == header)
				n++;
		return n;
	}

	private void accept(BluetoothGatt newConnection) {
		connection = newConnection;
		gatt = shadowOf(connection);
		BluetoothGattService service = new BluetoothGattService(BluetoothLeService.UUID_BAND_SERVICE,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		characteristic = new BluetoothGattCharacteristic(BluetoothLeService.UUID_BAND_CHARACTERISTIC,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		characteristic.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.UUID_CLIENT_CHARACTERISTIC_CONFIG,
				BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(characteristic);
		gatt.addDiscoverableService(service);
		gatt.allowCharacteristicNotification(characteristic);
		app = gatt.getGattCallback();
		gatt.setGattCallback(new BluetoothGattCallback() {
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				app.onDescriptorWrite(g, d, status);
			}

			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				final byte[] frame = c.getValue().clone();
				received.add(frame);
				main.post(() -> answer(frame));
				app.onCharacteristicWrite(g, c, status);
			}
		});
		main.post(() -> gatt.notifyConnection(ADDRESS));
	}

	private void answer(byte[] frame) {
		int sum = 0;
		for (byte b : frame)
			sum += b;
		if (frame.length < 3 || (sum & 0x7F) != 0 || frame[1] != frame.length - 2)
			return;
		byte[] p = unpack(Arrays.copyOfRange(frame, 2, frame.length - 1));
		Calendar now = Calendar.getInstance();
		switch (frame[0] & 0xFF) {
		case 0x90:
			if (ackExpected) {
				// the app confirms the sync it received
				ackExpected = false;
				for (Slot s : sending)
					s.synced = true;
				sending.clear();
				return;
			}
			ackExpected = true;
			for (Slot s : log)
				if (!s.synced)
					sending.add(s);
			if (sending.isEmpty()) {
				send(0x90, 0x80, 0, 0);
				return;
			}
			int n = sending.size();
			send(0x90, 0x81, now.get(Calendar.YEAR) & 0xFF, now.get(Calendar.YEAR) >> 8, now.get(Calendar.MONTH) + 1,
					now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
					now.get(Calendar.SECOND), n & 0xFF, n >> 8);
			for (int i = 0; i < n; i++) {
				Slot s = sending.get(i);
				int seq = i + 1;
				send(0x90, 0x82, seq & 0xFF, seq >> 8, s.steps & 0xFF, s.steps >> 8, s.calories & 0xFF, s.calories >> 8,
						s.distance & 0xFF, s.distance >> 8, s.sleep & 0xFF, s.sleep >> 8);
			}
			send(0x90, 0x83, 0x11, 0x11);
			break;
		case 0x81: // real-time steps: today's totals, distance in metres
			int steps = 0, calories = 0, distance = 0;
			for (Slot s : log) {
				Calendar day = Calendar.getInstance();
				day.setTimeInMillis(s.time);
				if (day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
					steps += s.steps;
					calories += s.calories;
					distance += s.distance / 10;
				}
			}
			send(0x81, 0x81, steps & 0xFF, steps >> 8, calories & 0xFF, calories >> 8, distance & 0xFF, distance >> 8);
			break;
		case 0xF1:
			send(0xF1, 0x81, 0, battery);
			break;
		case 0xF0:
			send(0xF0, join(0x81, "102HW1"));
			send(0xF0, join(0x82, "BANDWORKS"));
			send(0xF0, join(0x83, "KY0001234"));
			break;
		case 0x84:
			if (p.length > 0 && p[0] == 2) {
				int[] alarm = { p[1], p[2] & 0xFF, p[3], p[4] };
				alarms.removeIf(a -> a[0] == alarm[0]);
				alarms.add(alarm);
			} else if (p.length == 0) {
				for (int[] a : alarms)
					send(0x84, 0x81, a[0], a[1], a[2], a[3]);
			}
			break;
		default: // 0x83 anti-lost and find, 0x85 vibrate, 0xB0 person, 0x82 time notify: kept in received
			break;
		}
	}

	private static int[] join(int id, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
		int[] payload = new int[bytes.length + 1];
		payload[0] = id;
		for (int i = 0; i < bytes.length; i++)
			payload[i + 1] = bytes[i];
		return payload;
	}

	/** Sends one frame as 20-byte notifications. */
	private void send(int header, int... payload) {
		byte[] data = new byte[payload.length];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) payload[i];
		byte[] frame = frame(header, data);
		for (int from = 0; from < frame.length; from += 20) {
			byte[] chunk = Arrays.copyOfRange(frame, from, Math.min(frame.length, from + 20));
			// Each chunk is delivered on the main looper; on Android, GATT callbacks arrive on a
			// Binder thread unless a Handler was passed to connectGatt.
			main.post(() -> {
				characteristic.setValue(chunk);
				app.onCharacteristicChanged(connection, characteristic, chunk);
			});
		}
	}

	/** [header][length][payload packed 7 bits a byte, least significant bit first][checksum]. */
	public static byte[] frame(int header, byte[] data) {
		byte[] packed = new byte[(data.length * 8 + 6) / 7];
		for (int bit = 0; bit < data.length * 8; bit++)
			if ((data[bit / 8] >> (bit % 8) & 1) != 0)
				packed[bit / 7] |= 1 << (bit % 7);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(header);
		out.write(packed.length + 1);
		out.write(packed, 0, packed.length);
		int sum = 0;
		for (byte b : out.toByteArray())
			sum += b;
		out.write(-sum & 0x7F);
		return out.toByteArray();
	}

	private static byte[] unpack(byte[] packed) {
		byte[] data = new byte[packed.length * 7 / 8];
		for (int bit = 0; bit < data.length * 8; bit++)
			if ((packed[bit / 7] >> (bit % 7) & 1) != 0)
				data[bit / 8] |= 1 << (bit % 8);
		return data;
	}
}
