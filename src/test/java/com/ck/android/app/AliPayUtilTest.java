/*
 * Checks that AliPayUtil builds the order text in a fixed field order and signs it with
 * PartnerConfig's key, and that checkInfo needs both partner and seller.
 */
package com.ck.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ck.android.app.alipay.PartnerConfig;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AliPayUtilTest {

	@Test
	public void orderTextIsSignedWithThePartnerKey() throws Exception {
		// PartnerConfig fields are static, so each test sets the ones it reads.
		PartnerConfig.PARTNER = "2088000000000001";
		PartnerConfig.SELLER = "seller@example.com";
		String orderInfo = AliPayUtil.getOrderInfo("42", new ProductInfo("100 gold coins", "6.00", "gold"));
		// The third ProductInfo argument becomes subject and the first becomes body.
		assertEquals("partner=\"2088000000000001\"&seller=\"seller@example.com\"&out_trade_no=\"42\""
				+ "&subject=\"gold\"&body=\"100 gold coins\"&total_fee=\"6.00\"&notify_url=\"" + App_Config.Notify + "\"",
				orderInfo);

		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keyPair = generator.generateKeyPair();
		// A fresh PKCS#8 key on each run; sign must read it from RSA_PRIVATE.
		PartnerConfig.RSA_PRIVATE = Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded());
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(keyPair.getPublic());
		verifier.update(orderInfo.getBytes("UTF-8"));
		// The signature decodes with standard Base64 and verifies against the exact order text.
		assertTrue(verifier.verify(Base64.getDecoder().decode(AliPayUtil.sign(orderInfo))));
	}

	@Test
	public void checkInfoNeedsPartnerAndSeller() {
		PartnerConfig.PARTNER = "2088000000000001";
		PartnerConfig.SELLER = "seller@example.com";
		assertTrue(AliPayUtil.checkInfo());
		// An empty seller and a null partner each fail the check.
		PartnerConfig.SELLER = "";
		assertFalse(AliPayUtil.checkInfo());
		PartnerConfig.SELLER = "seller@example.com";
		PartnerConfig.PARTNER = null;
		assertFalse(AliPayUtil.checkInfo());
	}
}
