/*
 * Four sleep categories that a SleepObject can carry, including none.
 */
package com.solbevex.device.domain;

public enum SleepType 
{

	none,
	deep,
	wake,
	normal,
}
