package app.strings;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class StringPoolReader extends ArrayList<Object> {
	
	/**
	 * Expects the position just past an 8-byte chunk header and returns the strings in index
	 * order.
	 */
	public static String[] readStringPool(ByteBuffer buffer) throws IOException {
		
		// chunk start (header is 8 bytes before the current position)
		int offset = buffer.position() - 8;
		
		int numStrings = buffer.getInt();
		// number of styles, not used
		buffer.getInt();
		int flags = buffer.getInt();

		// start of string data
		int stringsOffset = buffer.getInt();
		// start of style data, not used
		buffer.getInt();
		
		// each string offset takes 4 bytes of the remaining data
		if (numStrings < 0 || numStrings > buffer.remaining() / 4) {
			throw new IOException("Invalid string count: " + numStrings);
		}
		
		// read string offsets
		int[] stringOffsets = new int[numStrings];
		String strings[] = new String[numStrings];
		for (int i=0; i<numStrings; i++) {
			stringOffsets[i] = buffer.getInt();
		}
		
		// String offsets count from the chunk start plus stringsOffset.
		offset = offset + stringsOffset;
		
		for (int i=0; i<numStrings; i++) {
			String string;
			// go to string
			((Buffer) buffer).position(stringOffsets[i] + offset);
			// readString
			if ((flags & 0x100) != 0) {
				int length;
				// character count, not used
				readEncodedInt(buffer);
				length = readEncodedInt(buffer);
				
				int start = buffer.position();
				// The string runs until the first zero byte at or after the encoded length.
				while(buffer.get(start+length) != 0) {
					++length;
				}
				string = new String(buffer.array(), start, length, "UTF-8");
			} else {
				int length = buffer.getShort() & 0xFFFF;
				if (length > 0x7FFF) {
					length = ((length & 0x7FFF) << 16) | (buffer.getShort() & 0xFFFF);
				}
				// Length counts 2-byte units, so a length of 3 reads 6 bytes.
				string = new String(buffer.array(), buffer.position(), length*2, "UTF-16LE");
			}
			strings[i] = string;
		}
		
		return strings;
	}
	
	/**
	 * A set high bit means a two-byte value, so 0x81 0x05 gives 261.
	 */
	public static int readEncodedInt(ByteBuffer buffer) {
		int len = buffer.get() & 0xFF;
		if ((len & 0x80) != 0) {
			return ((len & 0x7F) << 8) | (buffer.get() & 0xFF);
		} else {
			return len;
		}
	}
}
