/*
 * Exposes a static getInstance that returns null on every call.
 */
package com.solbevex.device.domain;

public class BLEDBHelper {
public static Object getInstance() {
	return null;
}

}
