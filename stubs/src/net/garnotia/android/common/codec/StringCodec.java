/*
 * Stand-in for the offer-wall SDK's string codec. The SDK's encoding is its own and is not
 * rebuilt: decode hands its input back unchanged.
 */
package net.garnotia.android.common.codec;

public class StringCodec {

	public static String decode(String text) {
		return text;
	}
}
