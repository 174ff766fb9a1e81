/*
 * Turns objects into strings and back by running Java serialization into a byte array and writing
 * each byte as two lowercase letters, so the result can be stored as plain text. deserialize is
 * the inverse of both serialize overloads. A null object becomes "", and "" or null becomes null
 * again.
 */
package com.quaviren.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public  class ObjectSerializer {

    /**
     * Read the object from an encoded string.
     */
    public static  Object deserialize(String s) throws IOException,
            ClassNotFoundException {
        if(s==null || s.length()==0){
            return null;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(decodeBytes(s));
        ObjectInputStream ois = new ObjectInputStream(bis);
        return ois.readObject();
    }

    /**
     * Write the object to an encoded string.
     */
    public static String serialize(Object obj) throws IOException {
        if(obj==null){
            return "";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(obj);
        oos.close();
        return encodeBytes(baos.toByteArray());
    }


    /**
     * Write the object to an encoded string.
     */
    public static String serialize(Serializable obj) throws IOException {
        if(obj==null){
            return "";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(obj);
        oos.close();
        return encodeBytes(baos.toByteArray());
    }
    
     /**
      * Writes the high nibble, then the low nibble, each offset from 'a' (97), so only 'a' to 'p'
      * appear. For example, 0x3C gives "dm". The & 0xf masks away sign extension for negative
      * bytes.
      */
     public static String encodeBytes(byte[] b) {
    	
	
        StringBuffer sb = new StringBuffer();
	
        for (int i=0; i<b.length; ++i) {
	    sb.append( (char)(((b[i]>>4)&0xf)+97));
	    sb.append( (char)(((b[i]   )&0xf)+97));
        }
	
        return sb.toString();
    }


    public static byte[] decodeBytes(String s) {
	// The input length must be even. "dm" rebuilds (3 << 4) + 12 = 60, and "pa" gives 240, which
	// the byte cast turns into -16 (0xF0).
	byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < s.length(); i += 2) {
	       char c = s.charAt(i);
	       bytes[i / 2] = (byte) ((c - 97) << 4);
	       c = s.charAt(i + 1);
	       bytes[i / 2] += (c - 97);
        }
        return bytes;
    }
}
