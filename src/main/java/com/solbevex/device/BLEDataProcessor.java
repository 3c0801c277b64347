/*
 * Frames commands for a wristband over one BLE GATT characteristic, and turns the frames it sends
 * back into broadcasts, database records and progress callbacks. For outgoing data,
 * writeProtocolDataBytes packs the payload into 7-bit groups. writeByte then wraps it as header,
 * length, packed data and checksum, and writes it through BluetoothLeService. For incoming data,
 * readByte calls decodeData to check the checksum, strip the framing and unpack, then dispatches
 * on the raw header byte and the first decoded byte. The characteristic, service, singleton,
 * progress listener and sync total are all static, so init must run before writes can succeed, and
 * progress totals depend on the 0x81 sync frame arriving before the 0x82 step frames.
 */
package com.solbevex.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solbevex.device.domain.Alarm;
import com.solbevex.device.domain.AlarmDBHelper;
import com.solbevex.device.domain.StepObject;
import com.solbevex.device.domain.StepSyncObject;

import java.nio.charset.Charset;

public class BLEDataProcessor {
	
	/**
	 * Header bytes sent first in every frame; several share the value 0x81, and for that value
	 * readByte has only the sparkBLEHeader_DeviceInfo case label, so the decoded first byte is
	 * what separates sub-messages.
	 */
	private final static byte sparkBLEHeader_DeviceInfo = (byte) 0x81;
	private final static byte sparkBLEHeader_Device = (byte) 0xF0;
	private final static byte sparkBLEHeader_Battery = (byte) 0xF1;
	private final static byte sparkBLEHeader_Alarm = (byte) 0x84;
	private final static byte sparkBLEHeader_Step = (byte) 0x81;
	private final static byte sparkBLEHeader_Person = (byte) 0xB0;
	private final static byte sparkBLEHeader_Sync = (byte) 0x90;
	
	private final static byte StepID_Value = (byte)0x81;
	
	private final static byte DeviceInfoID_BLEInfo = (byte)0x81;
	private final static byte DeviceInfoID_Manufacturer = (byte)0x81;
	private final static byte DeviceInfoID_SN = (byte)0x81;
	
	private final static byte BatteryID_Value = (byte)0x81;
	
	/**
	 * Static, although the constructor assigns them through this, so each init call replaces the
	 * characteristic and service used by every write method.
	 */
	private static BluetoothGattCharacteristic gattCharacteristic = null;
	private static BluetoothLeService bluetoothLeService = null;
	private static BLEDataProcessor instance = null;
	/**
	 * Incremented once per frame under the sync header and only printed.
	 */
	private static int nSyncPackageCount = 0;
	private static String TAG = BLEDataProcessor.class.getSimpleName();
	
	public static final String TYPE_NO_DATA_TO_SYNC = "TYPE_NO_DATA_TO_SYNC";
	public static final String TYPE_SYNC_DATA_NULL = "type_sync_data_null";
	public static final String TYPE_DEVICE_SEQ = "TYPE_DEVICE_SEQ";
	
	public static final String TYPE_DEVICE_INFO = "TYPE_DEVICE_INFO";
	public static final String TYPE_MANUFACTURER_INFO = "TYPE_MANUFACTURER_INFO";
	public static final String TYPE_PERSON_INFO = "TYPE_PERSON_INFO";
	
	
	public interface  OnProgress {
		void onSuccess();
		
		void onEnd();
		void onError(int error);
		
		void onProgress(int seq , int sum);
		void onStart();
	} 
	
	/**
	 * Static listener shared by all instances; readByte reports sync start, per-record progress
	 * and failure to it, and hands it to stopSync on success.
	 */
	private static OnProgress onProgress = null;

	public void setOnProgress(OnProgress onProgress) {
		BLEDataProcessor.onProgress = onProgress;
	}


	/**
	 * Record count from the 0x81 sync frame, reported as the sum in onProgress; it stays 0, or
	 * keeps the previous sync's count, if step frames arrive before a new start frame.
	 */
	private static int sumPack = 0;
	
	/**
	 * Creates the instance lazily from the current static characteristic and service; before any
	 * init both are null, so setValue throws inside writeByte's try block and every write returns
	 * false.
	 */
	public static BLEDataProcessor getInstance(){
		if(instance == null){
			init(gattCharacteristic, bluetoothLeService);
		}
		return instance;
	}
	
	
	
	
	/**
	 * Replaces the singleton on every call; older instances keep working only because the fields
	 * they use are static.
	 */
	public static void init(BluetoothGattCharacteristic characteristic , BluetoothLeService bluetoothLeService){
		instance = new BLEDataProcessor(characteristic , bluetoothLeService);
	}

	private BLEDataProcessor(BluetoothGattCharacteristic characteristic , BluetoothLeService bluetoothLeService) {
		super();
		this.gattCharacteristic = characteristic;
		this.bluetoothLeService = bluetoothLeService;
	}
	
	/**
	 * Stores the value that makes the low 7 bits of the sum of all bytes zero: it sums every byte
	 * but the last as signed values, negates, and keeps 7 bits. For example, a sum of 133 gives
	 * -133 & 0x7F = 123, and 133 + 123 = 256, which is 0 modulo 128. Signed readings such as 0x81
	 * as -127 give the same result modulo 128.
	 */
	void fillCheckSumByte(byte[] bytes){
		int checkSum = 0;
		for(int ind = 0 ; ind < (bytes.length - 1) ; ind ++){
			checkSum = checkSum + bytes[ind];
		}
		
		checkSum = (byte)((~checkSum + 1)&0x7F);// low 7 bits
		
		bytes[bytes.length - 1] = (byte) checkSum;
	}
	
	// packs the bits of 8-bit bytes into 7-bit groups
	byte[] writeProtocolDataBytes(byte[] data) {
		// Output size is ceil(8n/7): 8 input bytes give (64 + 6) / 7 = 10 output bytes. Each
		// output byte holds data only in bits 0 to 6, and empty input gives an empty array.
		byte[] bytes = new byte[(data.length * 8 + 7 - 1) / 7];
		int m = 0;
		int mod = 0;
		for (int index = 0; index < data.length; index++) {
			// Bits are taken least significant first and placed least significant first; mod
			// counts the filled bits, and after 7 the next output byte starts.
			for (int j = 0; j < 8; j++) {
				byte arr_byte = (byte) (data[index] >> j & 1);
				bytes[m] = (byte) (bytes[m] | arr_byte << mod);
				mod++;
				if (7 == mod) {
					mod = 0;
					m++;
				}
			}
		}
		return bytes;
	}

	// unpacks 7-bit groups back into 8-bit bytes
	public static byte[] readProtocolDataBytes(byte[] data) {
		int size = data.length;
		int mod = 0;
		int m = 0;

		// n bytes of scratch space suffice because 7n bits never fill more than n bytes.
		byte[] bytes = new byte[size];
		for (int index = 0; index < size; index++) {
			// Only bits 0 to 6 of each input byte are read, so bit 7 is ignored; m moves to the
			// next output byte once mod reaches 8.
			for (int j = 0; j < 7; j++) {
				byte arr_byte = (byte) (data[index] >> j & 1);
				bytes[m] = (byte) (bytes[m] | arr_byte << mod);
				m = (m + ((++mod / 8 != 0) ? 1 : 0));
				mod %= 8;
			}
		}
		// Leftover bits that do not fill a byte are dropped: 10 input bytes carry 70 bits and
		// return (10 * 7) / 8 = 8 bytes, undoing writeProtocolDataBytes for an 8-byte payload.
		int returnLength = (size * 7) / 8;
		byte[] returnBytes = new byte[returnLength];
		System.arraycopy(bytes, 0, returnBytes, 0, returnLength);
		return returnBytes;
	}
	
	/**
	 * Adds every byte, header and checksum included, into a byte accumulator, and accepts the
	 * frame when the low 7 bits of the total are zero, as they are for any frame finished by
	 * fillCheckSumByte.
	 */
	public static boolean isCheckSumValid(byte[] bytes){
		byte checkSum = bytes[0];
		for(int ind = 1 ; ind < bytes.length ; ind ++){
			if(bytes[ind] < 0x80)
				checkSum = (byte) (checkSum + bytes[ind]);
			else
				return false;// not a 7bit data;
		}
		checkSum = (byte) (checkSum&0x7F);
		if(checkSum == 0)
			return true;
		
		return false;
	}
	
	/**
	 * Expects header, length, packed payload and checksum, and returns the unpacked payload. A
	 * null, too short, checksum-failing or length-inconsistent frame throws RuntimeException,
	 * which readByte lets propagate to its caller.
	 */
	public static byte[] decodeData(byte[] bytesData){
		
		if(bytesData == null || bytesData.length < 2)
			throw new RuntimeException("Runtime Exception");
		
		boolean valid = isCheckSumValid(bytesData);
	          
		 Log.d(TAG, new String(bytesData));
		 
		 Log.d(TAG, "RECEIVE DTA IS VALIED:"+valid);
		 
		 
		  
		if(!valid)// is not a 7bit data;
			throw new RuntimeException("Runtime Exception");
		
		// The length byte counts the packed bytes plus the checksum, so the packed data sits at
		// indices 2 through packetLength. A signed value above 127 reads as negative and fails the
		// next check. For a 13-byte frame with length 11, the 10 bytes at 2 to 11 are copied and
		// unpack to 8 bytes.
		int packetLength = (bytesData[1]);
		
		if(packetLength < 1 || packetLength - 1 > bytesData.length - 2)
			throw new RuntimeException("Runtime Exception");
		
		byte[] decryptBytes = new byte[packetLength - 1];
		
		for(int i = 0 ; i < decryptBytes.length ; i ++){
			decryptBytes[i] = bytesData[i + 2];
		}
		byte[] decodeBytes = readProtocolDataBytes(decryptBytes);
		
		return decodeBytes;
	}

	/**
	 * The buffer is the header, then the packed length plus one, then the packed payload, then the
	 * checksum. A 5-byte payload packs to 6 bytes, giving a 9-byte buffer with length byte 7, and
	 * an empty payload gives the 3-byte frame header, 1, checksum. Returns false if setValue or
	 * writeCharacteristic throws, otherwise what writeCharacteristic returns.
	 */
	private boolean writeByte(byte arg, byte[] bytes) {

	
		byte[] bytesSource = writeProtocolDataBytes(bytes);
		byte[] buffer = new byte[bytesSource.length + 3];
		
		buffer[0] = arg;
		buffer[1] = (byte) (bytesSource.length + 1);
		for(int index  = 2 ; index < (bytesSource.length + 2) ;index ++){
			buffer[index] = bytesSource[index - 2];
		}
		fillCheckSumByte(buffer);
		if(!isCheckSumValid(buffer))// is not a 7bit data;
				throw new RuntimeException("Runtime Exception");

		boolean[] result = { true };
		try {
			Log.i(TAG, "write byte2  " + buffer);
			gattCharacteristic.setValue(buffer);
			
			result[0] = bluetoothLeService.writeCharacteristic(gattCharacteristic);
			Log.i(TAG, result[0] + "  ");
		} catch (Throwable e) {
			return false;
		}
		return result[0];

	}

	
	
	/**
	 * The raw header picks the case, and dataId, the first decoded byte, picks the sub-message in
	 * most cases. Branches read fixed offsets, so a payload shorter than the highest index used
	 * throws ArrayIndexOutOfBoundsException. Extras go into the caller's intent, which is then
	 * broadcast with the caller's action.
	 */
	public static void readByte(byte[] bytesBuffer, Context context, Intent intent) {
		
		byte[] bytes = decodeData(bytesBuffer);
		
			byte dataId = bytes[0];
			Log.i("DEVICE READ BYTE:", dataId + "" + "case:"+bytesBuffer[0]);
			
	        
			switch (bytesBuffer[0]) {
				
				
				case sparkBLEHeader_DeviceInfo: {
					// No dataId check here; the three values are 16-bit little-endian, so bytes
					// 0x10, 0x02 give 0x0210 = 528 steps.
					int step = (bytes[1] & 0xFF) + ((bytes[2] & 0xFF)<<8);
					int calorie = (bytes[3] & 0xFF) + ((bytes[4] & 0xFF)<<8);
					
					int distance_meters_per_minute = (bytes[5] & 0xFF) + ((bytes[6] & 0xFF)<<8);
					
					intent.putExtra("type", TYPE_REALTIME_STEP);
					intent.putExtra("step",step);
					intent.putExtra("calorie",calorie);
					intent.putExtra("distance",distance_meters_per_minute);
					Log.i("DEVICE READ BYTES-STEP", calorie + ","+"step:"+step);
					context.sendBroadcast(intent);
					break;
					
				}
				
				case sparkBLEHeader_Alarm:
					// Stored only when the first decoded byte is 0x81; clock ID, repeat mode, hour
					// and minute are single unsigned bytes at offsets 1 to 4, the layout setClock
					// sends.
					if (dataId == BatteryID_Value) {
						Log.d("InClock", "inclock");

						int clockid = (bytes[1] & 0xFF) ;
						int repeatMode = (bytes[2] & 0xFF) ;
						int hour = (bytes[3] & 0xFF) ;
						int minute = (bytes[4] & 0xFF) ;
						Alarm alarm = new Alarm();
						alarm.setClock(clockid);
						alarm.setRepeateMode(repeatMode);
						alarm.setHour(hour);
						alarm.setMinute(minute);
						
						AlarmDBHelper.getInstance(context).modifyAlarm(alarm);
					}
					break;
					
				case sparkBLEHeader_Battery:
					// Needs at least 3 decoded bytes: charge state at offset 1 and remaining level
					// at offset 2, each read unsigned.
					if (dataId == BatteryID_Value) {

						int chargeState = (bytes[1] & 0xFF) ;
						int BatRemaining = (bytes[2] & 0xFF) ;
						
						intent.putExtra("type", TYPE_BATTERY_ENERGY);
						intent.putExtra("status",chargeState);
						intent.putExtra("energy",BatRemaining);
						context.sendBroadcast(intent);
						Log.i("DEVICE READ BYTES-TYPE_BATTERY_ENERGY", BatRemaining+"");
					}
					break;
				case sparkBLEHeader_Device: {
					// Sub-ID 0x81 holds two 3-character strings at offsets 1 to 3 and 4 to 6,
					// decoded with the platform default charset; 0x82 and 0x83 take the rest of
					// the payload as text, and 0x84 is only logged.
					if (dataId == DeviceInfoID_BLEInfo) {
						Log.d("sparkBLEHEADER_DEVICE", "true");
						String buildNumber = new String(bytes, 1, 3);
						String device = new String(bytes, 4, 3);
						intent.putExtra("type", BLEDataProcessor.TYPE_DEVICE_INFO);
						intent.putExtra("",buildNumber);
						intent.putExtra("hardwareVer",device);
						
						context.sendBroadcast(intent);
						Log.i("DEVICE READ BYTES-TYPE_DEVICE_INFO", buildNumber + ","+"name:"+device);
					} else if (dataId == (byte) 0x82) {
						Log.d("Read MANUFACTURE INFO", "true");
						String manufacture = new String(bytes, 1, bytes.length - 1);
						intent.putExtra("type", BLEDataProcessor.TYPE_MANUFACTURER_INFO);
						intent.putExtra("manufacturer",manufacture);
						context.sendBroadcast(intent);
						Log.i("DEVICE READ BYTES-TYPE_MANUFACTURER_INFO", manufacture);
					}else if(dataId == (byte) 0x83){
						String seq = new String(bytes, 1, bytes.length - 1);
						intent.putExtra("seq", seq);
						intent.putExtra("type", TYPE_DEVICE_SEQ);
						context.sendBroadcast(intent);
						Log.i("DEVICE READ BYTES-TYPE_DEVICE_SEQ", seq);
					}else if(dataId == (byte) 0x84){
						Log.d("-124", "-124");
					}
				}
				break;
				
				
				
				
				//sync datas
				case sparkBLEHeader_Sync:{
					
					Log.d("IN Switch Case", "true");

					 final byte  sparkBluetoothHelper_FileID_Resp = (byte) 0x80;
					 final byte  sparkBluetoothHelper_FileID_Sync = (byte) 0x81;
					 final byte  sparkBluetoothHelper_FileID_Step = (byte) 0x82; 
					 final byte  sparkBluetoothHelper_FileID_End = (byte) 0x83; 
					 
					
			    	// Counted before the sub-ID is checked, so every frame under the sync header
			    	// increments it, recognised or not.
			    	nSyncPackageCount++;
			    	System.out.println("Receive package count:" + nSyncPackageCount);
					if (dataId == sparkBluetoothHelper_FileID_Resp) {
						
						int status = (bytes[1] & 0xFF) ;
						// When the package number is nonzero, this branch neither writes nor
						// broadcasts anything.
						int packageNum = (bytes[2] & 0xFF) ;
						
						//no data to sync only when the band reports no pending package
						if(packageNum == 0){
							if(instance!= null){
								instance.sendDataSyncResult(true);
							}
							intent.putExtra("type", TYPE_NO_DATA_TO_SYNC);
							context.sendBroadcast(intent);
						}
					
						
					}else if(dataId == sparkBluetoothHelper_FileID_Sync){
						
						Log.d("", "true");
						
						// Year is 16-bit little-endian at offsets 1 and 2, then one byte each for
						// month, day, hour, minute and second; offsets 8 and 9 hold the record
						// count, so at least 10 decoded bytes are needed.
						int syncYear = (bytes[1] & 0xFF) + ((bytes[2] & 0xFF) << 8);
						int syncMonth = (bytes[3] & 0xFF);
						int syncDay = (bytes[4] & 0xFF);
						int syncHour = (bytes[5] & 0xFF);
						int syncMin = (bytes[6] & 0xFF);
						int syncSec = (bytes[7] & 0xFF);
						
						int count = (bytes[8] & 0xFF) + ((bytes[9] & 0xFF) << 8);
					
					    sumPack = count;
						
						StepSyncObject stepSyncObject = new StepSyncObject();
						stepSyncObject.setYear(syncYear);
						stepSyncObject.setMonth(syncMonth);
						stepSyncObject.setDay(syncDay);
						stepSyncObject.setHour(syncHour);
						stepSyncObject.setMinute(syncMin);
						stepSyncObject.setSec(syncSec);
						stepSyncObject.setSum(count);
						// init runs before each getInstance so the helper is ready with the
						// application context even for the first frame handled.
						BLEDBHelper.init(context.getApplicationContext());
						BLEDBHelper.getInstance().saveStepSyncObject(stepSyncObject);
						
						
						
						if(onProgress != null){
							onProgress.onStart();
						}
					}else if(dataId == sparkBluetoothHelper_FileID_Step){
						
						Log.d("", "true");
						// Five 16-bit little-endian fields at offsets 1 to 10, so at least 11
						// decoded bytes are needed; Seq is reported as the current position
						// against sumPack.
						int Seq = (bytes[1] & 0xFF) + ((bytes[2] & 0xFF)<<8);
						int Steps= (bytes[3] & 0xFF) + ((bytes[4] & 0xFF)<<8);
						int Cals = (bytes[5] & 0xFF) + ((bytes[6] & 0xFF)<<8);
						
						int Distance_in_Decimeters = (bytes[7] & 0xFF) + ((bytes[8] & 0xFF)<<8);
						int Sleep = (bytes[9] & 0xFF) + ((bytes[10] & 0xFF)<<8);
						
						StepObject stepObject = new StepObject();
						stepObject.setCalorie(Cals);
						stepObject.setStep(Steps);
						stepObject.setDistance(Distance_in_Decimeters);
						stepObject.setSeq(Seq);
						stepObject.setSleep(Sleep);
						Log.d("stepObject", stepObject+"");
						
						Log.i("Sync Object >>>>:", stepObject.toString());
						BLEDBHelper.init(context.getApplicationContext());
						
						
						BLEDBHelper.getInstance().saveStepObject(stepObject);
						
						if(onProgress != null){
							onProgress.onProgress(Seq, sumPack);
						}
						
					}
					else if(dataId == sparkBluetoothHelper_FileID_End){
						
						int res = (bytes[1] & 0xFF) ;
						int type = (bytes[2] & 0xFF) ;
						
						// Any other pair of values calls onError(-1). On success the thread blocks
						// for one second before stopSync receives the listener; an interrupted
						// sleep repeats the whole wait, so the loop ends only when sleep and
						// stopSync finish without InterruptedException.
						if(res == 17 && type == 17){
							//success
							while(true){
								try {
									Thread.sleep(1000);
									BLEDBHelper.init(context);
									BLEDBHelper.getInstance().stopSync(onProgress);
									break;
								}
								catch (InterruptedException ex) {
									ex.printStackTrace();
								}
							}
						}else{
							if(onProgress != null){
								onProgress.onError(-1);
							}
						}
						
					}
				
				break;
				
				
					
				}
				case sparkBLEHeader_Person:
						Log.d("IN PERSON", "IN PERSON");
						// Sub-ID 0x81 here carries height and weight as 16-bit little-endian
						// values, then age, gender and target as single bytes at offsets 5 to 7,
						// so 8 decoded bytes are needed.
						if(dataId == sparkBLEHeader_Step){
							//person read
							
							int tall = (bytes[1] & 0xFF) + ((bytes[2] & 0xFF)<<8);
							int weight = (bytes[3] & 0xFF) + ((bytes[4] & 0xFF)<<8);
							int age = (bytes[5] & 0xFF);
							int gender = (bytes[6] & 0xFF);
							int sporttarget = (bytes[7] & 0xFF);
							
							intent.putExtra("type", BLEDataProcessor.TYPE_PERSON_INFO);
							intent.putExtra("tall", tall);
							intent.putExtra("weight", weight);
							intent.putExtra("age", age);
							intent.putExtra("gender", gender);
							intent.putExtra("sporttarget", sporttarget);
							context.sendBroadcast(intent);
						}else if(dataId == (byte) 0x82){
							
							String manufacturer = new String(bytes, 1, bytes.length - 1);
							intent.putExtra("type", "TYPE_MANUFACTRUE_INFO");
							intent.putExtra("manufacturer",manufacturer);
							context.sendBroadcast(intent);
						}
		}
	}
	
	
	/**
	 * Values of the type extra for battery broadcasts and for the 0x81 real-time frames in
	 * readByte.
	 */
	public static String TYPE_BATTERY_ENERGY = "TYPE_BATTERY_ENERGY";
	public static String TYPE_REALTIME_STEP = "TYPE_REALTIME_STEP";

	
	/**
	 * Like most commands below, sends the header with an empty payload, which writeByte turns into
	 * the 3-byte frame header, 1, checksum.
	 */
	public boolean startRealtimeStep(){//reg step
		return writeByte(sparkBLEHeader_Step, new byte[]{});
	}

	public boolean startEnergyWatch(){//reg battery
		return writeByte(sparkBLEHeader_Battery, new byte[]{});
	}
	
	
	public boolean stopRealtimeStep(){//dereg step
		return writeByte(sparkBLEHeader_Step, new byte[]{});
	}


	public boolean startHeartRateTest(){
		return writeByte((byte) 0x80, new byte[]{});
	}
	
	public boolean stopHeartRateTest(){
		return writeByte((byte) 0x80, new byte[]{});
	}
	
	public boolean readPhysic(){
		return writeByte(sparkBLEHeader_Person, new byte[]{});
	}
	
	public boolean setPhysic(int tall , int weight ,byte age , byte gender ,  byte sporttarget){
		return writeByte(sparkBLEHeader_Person, new byte[]{});
	}
	
	public boolean setShortDistanceLostRemind(){
		return writeByte((byte) 0x83, new byte[]{});
	}
	
	
	/**
	 * The payload is 0x1, the year little-endian in two bytes, then one byte per remaining field;
	 * 8 bytes pack into 10, so the frame is 13 bytes with length byte 11.
	 */
	public boolean setSystemTime(int year ,  byte month , byte day ,byte hour , byte min , byte sec ){
		byte[] buffer = new byte[8];
		buffer[0] = 0x1;
		buffer[1] = (byte) (year&0xFF);
		buffer[2] = (byte) ((year>>8)&0xFF);
		buffer[3] = month;
		buffer[4] = day;
		buffer[5] = hour;
		buffer[6] = min;
		buffer[7] = sec;
		
		return writeByte(sparkBLEHeader_Alarm, buffer);
	}
	
	public boolean setLongDistanceLostRemind(){
		return writeByte((byte) 0x83, new byte[]{});
	}

	public boolean turnOffLostRemind(){
		return writeByte((byte) 0x83, new byte[]{});
	}
	
	public boolean setTimeNotify(int hour) {
		return writeByte((byte) 0x82, new byte[]{});
	}

	public boolean cancelTimeNotify() {
		return writeByte((byte) 0x82, new byte[]{});
	}
	
	/**
	 * The payload starts with 0x2, followed by clock ID, repeat mode, hour and minute; masking
	 * each byte with 0xFF leaves its value unchanged.
	 */
	public boolean setClock(byte clockId , byte repeateMode , byte hour ,byte min){
		byte[] buffer = new byte[5];
		buffer[0] = 0x2;
		buffer[1] = (byte) (clockId & 0xFF);
		buffer[2] = (byte) (repeateMode & 0xFF);  
		buffer[3] = (byte) (hour & 0xFF);
		buffer[4] = (byte) (min & 0xFF);
		return writeByte(sparkBLEHeader_Alarm, buffer);
	}
	
	public boolean readClock() {
		return writeByte(sparkBLEHeader_Alarm, new byte[]{});
	}
	
	
	public boolean startSearchBle(){
		return writeByte((byte) 0x83, new byte[]{});
	}
	
	public boolean endSearchBle(){
		return writeByte((byte) 0x83, new byte[]{});
	}
	
	public boolean holdCallNotify(){
		byte[] buffer = new byte[0];
		
		return writeByte((byte) 0x85, buffer);
	}
	
	/**
	 * Sends the same frame twice, the second time only if the first write succeeded; it returns
	 * the result of the last write attempted.
	 */
	public boolean newCallNotify(){
		byte[] buffer = new byte[0];
		
		boolean result = writeByte((byte) 0x85, buffer);
		if(result){
			   result = writeByte((byte) 0x85, buffer);
		}
		return result;
		
		
	}
	
	public boolean cancelCallNotify() {
		byte[] buffer = new byte[0];
		return writeByte((byte) 0x85, buffer);
	}
	
	/**
	 * Same double write as newCallNotify.
	 */
	public boolean newMessageNotify(){
		byte[] buffer = new byte[0];
		
		boolean result = writeByte((byte) 0x85, buffer);
		if(result){
			   result = writeByte((byte) 0x85, buffer);
		}
		return result;
		
	}
	
	
	/**
	 * UTF-8 bytes are cut at 12, which can split a multi-byte character. The payload is 2 followed
	 * by the name, at most 13 bytes, which pack into (104 + 6) / 7 = 15 bytes. A null name throws
	 * before anything is written.
	 */
	public boolean setBarceletName(String originName){
		byte[] bytes = originName.getBytes(Charset.forName("utf-8"));
		
		int len = bytes.length > 12 ? 12 : bytes.length;
		byte[] buffer = new byte[1 + len];
		buffer[0] = 2;
		System.arraycopy(bytes, 0, buffer, 1, len);
		return writeByte(sparkBLEHeader_Person, buffer);
	}
	
	public boolean resetDevice(){
		return writeByte(sparkBLEHeader_Person, new byte[]{});
	}
	
	
	public boolean readUserName(){
		return writeByte(sparkBLEHeader_Person, new byte[]{});
	}
	
	public boolean startDataSync(){
		return writeByte(sparkBLEHeader_Sync, new byte[]{});
	} 

	/**
	 * readByte calls this with true when the band reports zero pending packages.
	 */
	public boolean sendDataSyncResult(boolean result){
		 return writeByte(sparkBLEHeader_Sync, new byte[]{});
	}
	
	
	public boolean successSyncStep(){
		return writeByte(sparkBLEHeader_Sync, new byte[]{});
	}
	
	/**0xF0 */
	public boolean readDeviceInfo(){
		return writeByte(sparkBLEHeader_Device, new byte[]{});
	} 
	

		public boolean readDeviceRomInfo(){
			return writeByte(sparkBLEHeader_Device, new byte[]{});
		}
	
	public boolean switchHourRemind(boolean on){
		return writeByte(sparkBLEHeader_Alarm, new byte[]{});
	}
	

}
