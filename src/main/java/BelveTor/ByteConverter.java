/*
 * Converts between ints and four-byte big-endian arrays, and between Strings and bytes using the
 * platform default charset of String(byte[]) and getBytes().
 */
package BelveTor;

public class ByteConverter {
    	public static int ByteArrayToInt(byte[] aByteArray) { return ByteArrayToInt(aByteArray, 0); }
    	 
    	/**
    	 * Reads four bytes starting at aOffset, most significant first.
    	 */
    	public static int ByteArrayToInt(byte[] aByteArray, int aOffset) {
    	    int Value = 0;
    	    for (int i=0; i < 4; i++) {
    	        int Shift = (4 - 1 - i) * 8;
    	        // Masking with 0xFF stops sign extension; bytes {0,0,1,2} give 1*256+2 = 258.
    	        Value += (aByteArray[i+aOffset] & 0x000000FF) << Shift;
    	    }
    	    return Value;	    
    	}
        
    	public static byte[] IntToByteArray(int aValue) {
    	    return new byte[] {
    	    		(byte)(aValue >>> 24),
    	    	    (byte)(aValue >>> 16),
    	    	    (byte)(aValue >>> 8),
    	    	    (byte)aValue
    	    	    };
    	}
    	
    	public static String ByteArrayToString(byte[] aByteArray) {
            return new String(aByteArray);
    	}

    	public static byte[] StringToByteArray(String aValue) {
            return aValue.getBytes();    		
    	}    	
}
