/*
 * Turns an encoded string constant into the client id or secret. It reads the string's first
 * character as a marker and routes the string to the matching decoder. Markers outside the eight
 * known characters return the input unchanged. Only the '$' path goes through real, which splits
 * out two decimal numbers, XORs them and reads the result as UTF-8 bytes.
 */
package com.velvadex.android.auth;

import com.velvadex.android.ClientIdObfuscate;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.Charset;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ClientId {
    /**
     * Never assigned, so it stays 0 and every marker check reads the first character.
     */
    private int ZERO;

    private char[] SPECIAL_CHAR = {'~', '!', '@', '#', '$', '%', '^', '&'};

    @Inject
    public ClientId() {
    	
    }

    public final String getClientId() {
        return deobfuscate(ClientIdObfuscate.CLIENT_ID);
    }

    public final String getClientSecret() {
        return deobfuscate(ClientIdObfuscate.CLIENT_SECRET);
    }

    /**
     * Deobfuscates the value according to the first character in the obfuscated value.
     */
    protected final String deobfuscate(String encodedString) {
    	// An empty input throws StringIndexOutOfBoundsException here, before any branch is chosen.
    	if(encodedString.charAt(ZERO) == SPECIAL_CHAR[0]) {
    		return fake1(encodedString);
    	} else if(encodedString.charAt(ZERO) == SPECIAL_CHAR[1]) {
    		return fake2(encodedString);
    	} else if(encodedString.charAt(ZERO) == SPECIAL_CHAR[2]) {
    		return fake3(encodedString);
    	} else if(encodedString.charAt(ZERO) == SPECIAL_CHAR[3]) {
    		return fake1(encodedString);
    	} else if(encodedString.charAt(ZERO) == SPECIAL_CHAR[4]) {
    		return real(encodedString);
    	} else if(encodedString.charAt(ZERO) == SPECIAL_CHAR[5]) {
    		return fake2(encodedString);
    	} else if(encodedString.charAt(ZERO) == SPECIAL_CHAR[6]) {
    		return fake3(encodedString);
    	} else if(encodedString.charAt(ZERO) == SPECIAL_CHAR[7]) {
    		return fake1(encodedString);
    	} else {
    		return encodedString;
    	}
    }
    
    private String fake1(String encodedString) { //placeholder sample for junk
    	
    	String neverReachHere = encodedString.substring(5);
    	
    	String[] junk = neverReachHere.split("1");
    	BigDecimal junk2, junk3, junk4;
    	junk2 = new BigDecimal(junk[0]);
    	junk3 = new BigDecimal(junk[1]);
    	junk4 = junk2.divide(junk3);
    	
    	return "4622" + (char) junk4.byteValueExact();
    	
    }
    
    private String fake2(String encodedString) { //placeholder sample for junk
    	
    	String neverReachHere = encodedString.substring(5);
    	
    	String[] junk = neverReachHere.split("8");
    	BigInteger junk2, junk3, junk4;
    	junk2 = new BigInteger(junk[0]);
    	junk3 = new BigInteger(junk[1]);
    	junk4 = junk2.or(junk3);
    	
    	return new String(junk4.toByteArray(), Charset.defaultCharset());
    	
    }
    
    /**
     * Example: "$12O34" becomes "12O34", which splits into 12 and 34; 12 XOR 34 is 46, giving the
     * single byte 46 to decode.
     */
    private String real(String encodedString) {
    	
    	String encodedStringWithoutId = encodedString.substring(1);  // drop the leading marker character
    	// Needs at least one 'O' with digits on both sides; fewer parts throw
    	// ArrayIndexOutOfBoundsException and non-digits throw NumberFormatException.
    	String[] splitValue = encodedStringWithoutId.split("O");
    	BigInteger key;
    	BigInteger value;
    	BigInteger decodedValue;

    	key = new BigInteger(splitValue[0]);
    	value = new BigInteger(splitValue[1]);
    	decodedValue = value.xor(key);
    	
		// toByteArray is big-endian two's complement, so a positive value whose top byte has its
		// high bit set gets an extra leading zero byte, which ends up in the string.
		return new String(decodedValue.toByteArray(), Charset.forName("UTF-8"));
    	
    }

    
    private String fake3(String encodedString) { //placeholder sample for junk
    	
    	
    	String neverReachHere = encodedString.substring(5);
    	
    	String[] junk = neverReachHere.split("9");
    	BigInteger junk2, junk3, junk4;
    	junk2 = new BigInteger(junk[0]);
    	junk3 = new BigInteger(junk[1]);
    	junk4 = junk2.andNot(junk3);
    	
    	return new String(junk4.toByteArray(), Charset.forName("UTF-16"));
    	
    }


}
