package com.solbevex.device;

/**
 * Ring buffer of bytes holding framed units. Empty when startPos equals endPos; wrapped when
 * startPos is greater than endPos.
 */
public class CycleBuffer {
	
	private final int capacity;

	private final byte[] buffer;

	private int startPos;

	private int endPos;

	public CycleBuffer(int capacity) {
		super();
		this.capacity = capacity;
		this.buffer = new byte[capacity];
	}
	
	/**
	 * get a unit from buffer,0x80 is a flag of beginning
	 * @return
	 */
	public byte[] getUnit(){
		/* linear mode */
		int p;
		int a;
		// Linear case: unread bytes are buffer[startPos..endPos). Equal positions mean empty and
		// fall through to null.
		if( endPos > startPos ){
			p = startPos;
			while(p < endPos ){// find 0x80
				a = buffer[p];
				// A byte with the high bit set starts a unit, and the next byte is its payload
				// length. Bytes before a flag are passed over but not consumed unless a unit is
				// returned.
				if((a & 0xff) >= 0x80){
					if( p + 1 >= endPos ){// length not received yet
						return null;
					}
					// Unit length counts the flag and length bytes, so a length byte of 5 gives a
					// 7-byte unit.
					int length = (buffer[p + 1] & 0xff) + 2;
					if( length > capacity ){// can never fit, skip this flag
						p ++;
						continue;
					}
					a = endPos - p;
					if( a >= length ){// really the unit ready
						byte[] unit = new byte[length];
						System.arraycopy(buffer, p, unit, 0, length);
						// Only a complete unit advances startPos. Every null return leaves the
						// buffer untouched, so the next call rescans from the same place.
						startPos = p + length;
						return unit;
					}else{// not enough
						return null;
					}
				}else{// not 0x80
					p ++;
				}
			}
			return null;
		}
		/* cycle mode */
		if( startPos > endPos ){
			p = startPos;
			// p runs on an unwrapped scale and is reduced modulo capacity. With capacity 16, start
			// 14 and end 4, p goes from 14 to 19.
			while( p < capacity + endPos){
				a = buffer[p % capacity];
				if((a & 0xff) >= 0x80){
					if( p + 1 >= capacity + endPos ){// length not received yet
						return null;
					}
					int length = (buffer[(p + 1) % capacity] & 0xff) + 2;
					if( length > capacity ){// can never fit, skip this flag
						p ++;
						continue;
					}
					a = capacity + endPos - p;
					if( a >= length ){
						byte[] unit = new byte[length];
						int start = p % capacity;
						a = capacity - start;// remain
						// With start 14, capacity 16 and length 5, 2 bytes come from the tail and
						// 3 from index 0, leaving startPos at 3.
						if( a < length){// grab two parts
							System.arraycopy(buffer, start, unit, 0, a);// first part
							System.arraycopy(buffer, 0, unit, a, length - a );// the second part 
							startPos = length - a;
						}else{// grab one part
							System.arraycopy(buffer, start, unit, 0, length);
							startPos = start + length;
						}
						return unit;
					}else{// not enough
						return null;
					}
				}else{
					p ++;
				}
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Appends whole packets only. Returns false without writing anything if the packet does not
	 * fit while leaving startPos and endPos apart, since equal positions read as empty.
	 */
	public boolean put(byte[] bytes){
		/* linear mode */
		if( startPos <= endPos ){
			if( bytes.length < capacity - (endPos - startPos)){
				if( bytes.length <= capacity - endPos){//last part is enough
					System.arraycopy(bytes, 0, buffer, endPos, bytes.length);
					endPos += bytes.length;
				}else{// turn to the first part
					System.arraycopy(bytes, 0, buffer, endPos, capacity - endPos );
					// With capacity 10, start 2, end 8 and 3 bytes, 2 bytes go to indices 8 and 9,
					// 1 byte goes to index 0, and endPos becomes 1.
					System.arraycopy(bytes, capacity - endPos, buffer, 0, bytes.length - (capacity - endPos));
					endPos = bytes.length - (capacity - endPos);
				}
				return true;
			}
			return false;// give up this packet
		}else{// cycle mode
			// When wrapped, the free space is the gap between endPos and startPos, and the write
			// never crosses the array end.
			if( bytes.length < startPos - endPos ){
				System.arraycopy(bytes, 0, buffer, endPos, bytes.length);
				endPos += bytes.length;
				return true;
			}
			return false;
		}
	}
}
