/*
 * Converts loosely typed values into bytes, ints, longs, booleans, strings and string arrays by
 * parsing their toString() text. On null or unparsable input the caller's default comes back.
 * getBytes serializes an object to bytes. Each method is independent and stateless.
 */
package com.nordaria.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class ValueFormatUtils {
	
	public static byte getByte(Object value, byte defValue){
		byte result = defValue;
		if(value != null){
			try{
				// Parses the text, so "12" gives 12, while "300" is out of range and, like "abc",
				// falls back to defValue.
				result = Byte.valueOf(value.toString());
			}catch(NumberFormatException e){
				result = defValue;
			}
		}
		return result;
	}
	
	public static int getInt(Object value, int defValue){
		int result = defValue;
		if(value != null){
			try{
				// Decimal text only: "3.5" or " 7" with a space fails and gives defValue. getLong
				// behaves the same way.
				result = Integer.valueOf(value.toString());
			}catch(NumberFormatException e){
				result = defValue;
			}
		}
		return result;
	}

	public static long getLong(Object value, long defValue) {
		long result = defValue;
		if(value != null){
			try{
				result = Long.valueOf(value.toString());
			}catch(NumberFormatException e){
				result = defValue;
			}
		}
		return result;
	}
	
	public static boolean getBoolean(Object value, boolean defValue){
		boolean result = defValue;
		if(value != null){
			try{
				// This parse never throws: any casing of "true" gives true, and any other text
				// such as "yes" gives false, not defValue.
				result = Boolean.valueOf(value.toString());
			}catch(Exception e){
				result = defValue;
			}
		}
		return result;
	}
	
	public static String getString(Object object, String defValue) {
		return object != null ? object.toString() : defValue;
	}
	
	public static String[] getStringArray(Object object, String[] defValue) {
		if (object != null && 
				object.getClass() != null && 
				object.getClass().isArray()) {
			Object[] array =  (Object[]) object;
			if (array != null) {
				String[] result = new String[array.length];
				for (int i = 0; i < array.length; i++) {
					// Each element goes through String.valueOf, so null elements become "null".
					result[i] = String.valueOf(array[i]);
				}
				return result;
			}
		}
		return defValue;
	}
	
    /**
     * Uses Java serialization. A null input, or an IOException such as a non-serializable member,
     * gives null. Both streams are closed in finally either way.
     */
    public static byte[] getBytes(Object obj){
        if(obj == null)
            return null;
        byte[] bytes = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            bytes = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CloserUtils.close(oos, baos);
        }
        return bytes;
    }
}
