/*
 * Watches SMS content changes. When the inbox holds a message dated within the last minute and the
 * session's SMS notification setting is on, it asks the band singleton to signal a new message.
 * onChange queries the inbox newest first, tests rows with readSmsInfo until one is recent,
 * notifies, then closes the cursor. onChange runs only after the observer is registered through a
 * ContentResolver.
 */
package com.solbevex.device;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.solbevex.account.SessionManager;

public class BleSmsReceiveNotify extends ContentObserver {

	private final String TAG = "BleSmsReceiveNotify";

	public static final String SMS_URI_INBOX = "content://sms/inbox";
	private Context mContext = null;
	private long currentTime = 0;

	public BleSmsReceiveNotify(Context context, Handler handler) {
		super(handler);
		mContext = context;
		currentTime = System.currentTimeMillis();
	}

	/**
	 * True when the row's date column, in milliseconds, is less than 60 seconds before now; the
	 * address is read only to be printed.
	 */
	private boolean readSmsInfo(Cursor cursor) {//一般为 new sms
		// 获取 手机地址

		String strnumber = cursor.getString(cursor.getColumnIndex("address"));
		System.out.println("BleSmsReceiveNotifysms address:" + strnumber);

		// 获取 短信时间
		long date = cursor.getLong(cursor.getColumnIndex("date"));

		if ((System.currentTimeMillis() - date) < (1000L * 60L)) {
			return true;
		}
		return false;

	}

	@Override
	public void onChange(boolean selfChange) {//接受新短信到传递震动
		System.out.println("BleSmsReceiveNotifyonChange");
		Uri inboxUri = Uri.parse(SMS_URI_INBOX);
		// Reading the SMS provider requires the READ_SMS permission; with a null cursor nothing is
		// checked and no notification is sent.
		Cursor cursor = mContext.getContentResolver().query(inboxUri, null, null, null, "date desc");
		System.out.println("SmsContent onChange");
		if (cursor != null) {
			// stop at the first message received within the last minute
			boolean newSms = false;
			while (cursor.moveToNext()) {
				if (readSmsInfo(cursor)) {
					newSms = true;
					break;
				}

			}
			SessionManager sessionManager = new SessionManager(mContext);
			// At most one notification per change, however many recent messages the cursor holds.
			if (newSms && sessionManager.is_sms_Notify())
				BLEDataProcessor.getInstance().newMessageNotify();

			cursor.close();
			System.out.println("BleSmsReceiveNotifysms already end");
		} else {
			System.out.println("BleSmsReceiveNotifynot read sms");
		}
		super.onChange(selfChange);
	}
}
