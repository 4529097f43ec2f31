/*
 * Reads APK signing certificates through PackageManager and turns them into text: either the
 * certificate's public key or an MD5 fingerprint. Both public methods use only the first signature
 * and return null on failure rather than throwing.
 */
package com.lorvatec.monitor.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class SignatureUtils {
	/**
	 * 获取包体中的公钥
	 * 
	 * @param context
	 *            上下文
	 */
	public static String getPublicKey2(Context context) {
		try {
			// 包名获取失败时,直接返回Null
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo("com.aneesoft.ygqf", PackageManager.GET_SIGNATURES);
			byte[] publicKey = packageInfo.signatures[0].toByteArray();
			return parsePublicKey(publicKey);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 解析公钥内容
	 * 
	 * @param publicKey
	 *            包体中的公钥
	 */
	private static String parsePublicKey(byte[] publicKey) {
		try {
			CertificateFactory certificateFactory = CertificateFactory
					.getInstance("X.509");
			InputStream in = new ByteArrayInputStream(publicKey);
			X509Certificate certificate = (X509Certificate) certificateFactory
					.generateCertificate(in);
			PublicKey puk = certificate.getPublicKey();
			// Returns the key's toString(), whose format depends on the security provider.
			return puk.toString();
		} catch (CertificateException e) {
			return null;
		}
	}

	/**
	 * 获取包体签名MD5
	 * 
	 * @param context
	 *            上下文
	 */
	public static String getSignatureMd5(Context context) {
		try {
			Signature sig = context.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							PackageManager.GET_SIGNATURES).signatures[0];
			byte[] digest = null;
			// Signature签名用MD5进行消息摘要获取
			MessageDigest md = MessageDigest.getInstance("MD5");
			// 使用签名内容刷新摘要
			md.update(sig.toByteArray());
			// 获取摘要内容
			digest = md.digest();

			// 输出MD5值
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				if (i != 0) {
					sb.append(":");
				}
				// Masks off sign extension and pads to two digits, e.g. byte -1 gives "ff" and 10
				// gives "0a". The 16 MD5 bytes yield 47 characters including colons.
				int b = digest[i] & 0xFF;
				String str = Integer.toHexString(b);
				if (str.length() == 1) {
					sb.append("0");
				}
				sb.append(str);
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}


}
