/*
 * Gzips a string and returns the compressed bytes as an ISO-8859-1 string, in which each byte
 * becomes exactly one char. Null or empty input comes back unchanged.
 */
package com.mivinex.plugin.statistics.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public final class GzipUtils {
	public static String compress(String str) throws IOException {
		if (str == null || str.length() == 0) {
			return str;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		// getBytes uses the platform default charset.
		gzip.write(str.getBytes());
		gzip.close();
		return out.toString("ISO-8859-1");
	}
}
