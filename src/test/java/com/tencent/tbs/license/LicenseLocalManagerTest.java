/*
 * Builds a LicenseLocalManager for the licence "demo" of the OFFLINE type, gives it licence text
 * or a licence file, calls authenticate and reads the code the callback stored. check reads that
 * code right after authenticate without waiting on the latch, so these refusals are expected to
 * arrive before authenticate returns. OnlineLicenseManagerTest reuses Result and config.
 */
package com.tencent.tbs.license;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.tencent.tbs.license.config.AbstractURLManager;
import com.tencent.tbs.license.manager.impl.LicenseLocalManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The offline check refuses: it is tried with no licence, with text that is no licence, and with a licence-shaped blob. */
@RunWith(RobolectricTestRunner.class)
public class LicenseLocalManagerTest {
	/**
	 * This callback keeps the last outcome, 0 for success or the error code, and opens done when
	 * either arrives.
	 */
	static final class Result implements LicenseCallBack {
		final CountDownLatch done = new CountDownLatch(1);
		int code;

		@Override
		public void onSuccess() {
			code = 0;
			done.countDown();
		}

		@Override
		public void onError(int errorCode, String message) {
			code = errorCode;
			done.countDown();
		}
	}

	static LicenseManagerConfig config(final String url) {
		return new LicenseManagerConfig("demo", LicenseSDK.LicenseType.OFFLINE, new AbstractURLManager() {
			@Override
			public String getRequestUrl() {
				return url + "/request";
			}

			@Override
			public String getUpdateUrl() {
				return url + "/update";
			}
		});
	}

	private final Context context = RuntimeEnvironment.getApplication();

	private int check(String text) {
		LicenseLocalManager manager = new LicenseLocalManager(context, config("http://127.0.0.1:1"));
		Result result = new Result();
		// The code stays -1 if no callback runs, which tells a silent manager apart from a
		// refusal.
		result.code = -1;
		manager.setCallBack(result);
		manager.init(text);
		manager.authenticate();
		return result.code;
	}

	@Test
	public void noLicenseTextAndNoLicenseFileIs102() {
		assertEquals(102, check(null));
	}

	@Test
	public void textThatIsNotALicenseIs202() {
		assertEquals(202, check("this is not a license"));
		assertEquals(202, check("00ff00ff")); // hex, but not the four length-prefixed fields
	}

	@Test
	public void licenseFileInTheBlobLayoutStopsAtTheSignatureStep() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < 4; i++) { // public key, AES key, payload, signature: Base64 text, no key in it
			// writeInt writes each length as 4 big-endian bytes, so each field takes 8 bytes, the
			// four fields take 32, and the hex text is 64 chars.
			out.writeInt(4);
			out.write("AAAA".getBytes(StandardCharsets.US_ASCII));
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes.toByteArray())
			hex.append(String.format("%02x", b));
		LicenseLocalManager manager = new LicenseLocalManager(context, config("http://127.0.0.1:1"));
		// The file goes where this manager's parser looks, and the fresh manager built in
		// check(null) reads it from there.
		try (FileOutputStream file = new FileOutputStream(manager.licenseParser.getLicenseFile())) {
			file.write(hex.toString().getBytes(StandardCharsets.US_ASCII));
		}

		assertEquals(203, check(null));
	}
}
