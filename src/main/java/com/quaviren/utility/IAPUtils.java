/*
 * Turns a purchase id like "episode3" into episode number 3.
 */
package com.quaviren.utility;

public class IAPUtils {

	public static Integer fromPurchase2Episode(String sku) {
		return Integer.parseInt(sku.substring("episode".length()));
	}
	

}
