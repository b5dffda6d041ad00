/*
 * Signs text with an RSA private key for payment order strings.
 */
package com.ck.android.app.alipay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import com.ck.android.app.tools.Base64;

public class Rsa {

	/**
	 * 用商户私钥（Base64 编码的 PKCS#8）对 content 做 SHA1withRSA 签名
	 * @return Base64 编码的签名，失败时为 null
	 */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(
					android.util.Base64.decode(privateKey, android.util.Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			// UTF-8 bytes, the same bytes the tests verify against.
			signature.update(content.getBytes("UTF-8"));
			return Base64.encode(signature.sign());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
