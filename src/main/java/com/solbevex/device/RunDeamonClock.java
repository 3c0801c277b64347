/*
 * Each onStart call reads the clock through the data processor on a new thread.
 */
package com.solbevex.device;

public class RunDeamonClock {
		
	public void onStart(){
		new Thread(new Runnable(){
			public void run(){
				BLEDataProcessor.getInstance().readClock();// 读取时间
			}
		}).start();
	}
}
