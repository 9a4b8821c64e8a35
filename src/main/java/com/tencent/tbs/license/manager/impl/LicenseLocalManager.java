/*
 * Checks a license offline. authenticate takes hex text from init, or else from the license file,
 * and verifies the payload signature. It then decrypts the payload with the embedded key, parses
 * it into LicenseInfo, and checks the mode, package, device, key and expiry. Each failure reports
 * one numeric code through callBack.onError and stops.
 */
package com.tencent.tbs.license.manager.impl;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tbs.license.LicenseManagerConfig;
import com.tencent.tbs.license.data.LicenseBlob;
import com.tencent.tbs.license.data.LicenseInfo;
import com.tencent.tbs.license.manager.AbstractLocalManager;
import com.tencent.tbs.license.utils.LicenseParser;
import com.tencent.tbs.license.utils.common.Base64Utils;
import com.tencent.tbs.license.utils.common.ByteUtils2;
import com.tencent.tbs.license.utils.common.CipherNames;
import com.tencent.tbs.license.utils.common.CryptoNames;
import com.tencent.tbs.license.utils.common.DeviceUtils2;
import com.tencent.mtt.external.reader.utils.FileUtils2;
import com.tencent.tbs.license.utils.common.HexUtils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;

public class LicenseLocalManager extends AbstractLocalManager {
	public String licenseText;
	public LicenseEnv licenseEnv = LicenseEnv.FORMAL;
	/**
	 * When false, a license whose package list lacks this app is still accepted.
	 */
	public boolean needPackageVerification = true;

	public LicenseLocalManager(Context context, LicenseManagerConfig options) {
		super(context, options);
	}

	@Override
	public final LicenseEnv getLicenseEnv() {
		return licenseEnv;
	}

	@Override
	public final void init(String text) {
		licenseText = text;
	}

	@Override
	public void setDefaultLicenseKey(String key) {
		defaultLicenseKey = key;
	}

	public void setNeedPackageNameVerification(boolean needPackageNameVerification) {
		needPackageVerification = needPackageNameVerification;
	}

	/**
	 * An empty defaultLicenseKey skips the key comparison. An expireTime of 0 means the license
	 * never expires; otherwise the current time in milliseconds must not be later than it.
	 */
	public void validateInfo(LicenseInfo info) {
		if (!TextUtils.isEmpty(defaultLicenseKey)) {
			if (!info.licenseKey.equals(defaultLicenseKey)) {
				callBack.onError(232, "default licenseKey not match");
				return;
			}
		}

		long timeNow = System.currentTimeMillis();
		if (timeNow > info.expireTime && info.expireTime != 0) {
			callBack.onError(213, "license expired: " + info.expireTime);
			return;
		}
		callBack.onSuccess();
	}

	@Override
	public final void authenticate() {
		String content = licenseText;
		// Fails with 102 only when the text from init and the license file are both absent.
		if (TextUtils.isEmpty(content) && !licenseParser.getLicenseFile().exists()) {
			callBack.onError(102, "license not set");
			return;
		}

		if (TextUtils.isEmpty(content)) {
			try {
				content = new String(FileUtils2.readFile(licenseParser.getLicenseFile().getAbsolutePath()));
			} catch (Exception e1) {
				callBack.onError(228, e1.getMessage());
				return;
			}
		}

		LicenseBlob blob = null;
		try {
			// Hex decoding also runs inside this try, and since Throwable is caught, any failure
			// there or in parsing gives 202.
			blob = LicenseParser.parseBlob(HexUtils.decode(content));
		} catch (Throwable e) {
			callBack.onError(202, e.getMessage());
			return;
		}

		// The signature is checked over the raw payload bytes with the embedded public key.
		boolean verified = false;
		try {
			byte[] signed = blob.payload;
			// The signature and key are stored as Base64 text, so each is turned into a string
			// before decoding; the key is read as an X.509 encoding.
			byte[] signatureBytes = Base64Utils.decode(ByteUtils2.bytesToString(blob.signature));
			byte[] keyBytes = Base64Utils.decode(ByteUtils2.bytesToString(blob.publicKey));
			PublicKey key = KeyFactory.getInstance(String.valueOf(CryptoNames.keyAlgorithm)).generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature verifier = Signature.getInstance(String.valueOf(CryptoNames.signatureAlgorithm));
			verifier.initVerify(key);
			verifier.update(signed);
			verified = verifier.verify(signatureBytes);
		} catch (Exception e) {
			callBack.onError(203, e.getMessage());
			return;
		}
		// An exception during setup gives 203, while a signature that does not match gives 204.
		if (!verified) {
			callBack.onError(204, "failed to verify license");
			return;
		}

		String payload = null;
		try {
			// The signed payload is itself Base64 ciphertext, and the key is the aesKey section's
			// string bytes in the default charset; any failure gives 205.
			String encrypted = ByteUtils2.bytesToString(blob.payload);
			byte[] keyBytes = ByteUtils2.bytesToString(blob.aesKey).getBytes();
			byte[] cipherText = Base64Utils.decode(encrypted);
			SecretKeySpec keySpec = new SecretKeySpec(keyBytes, String.valueOf(CipherNames.keyAlgorithm));
			Cipher cipher = Cipher.getInstance(String.valueOf(CipherNames.transformation));
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			byte[] plain = cipher.doFinal(cipherText);
			payload = new String(plain, "utf-8");
		} catch (Exception e) {
			callBack.onError(205, e.getMessage());
			return;
		}

		LicenseInfo info = null;
		try {
			info = LicenseParser.parseInfo(payload);
		} catch (JSONException e) {
			callBack.onError(206, e.getMessage());
			return;
		}

		if (info == null) {
			callBack.onError(207, "");
			return;
		}

		// The environment is recorded before the remaining checks, so licenseEnv stays TRIAL even
		// if a later check fails.
		if (info.environment.equals("trial")) {
			licenseEnv = LicenseEnv.TRIAL;
		}

		if (!info.licenseMode.equalsIgnoreCase("of")) {
			callBack.onError(208, info.licenseMode);
			return;
		}

		boolean packageFound = false;
		// Entries are not trimmed, so "a, b" does not match "b"; the entry "all" matches any app.
		String[] packageNames = info.packageNames.split(",");
		for (String pkgName : packageNames) {
			if (pkgName.equals(context.getPackageName()) || pkgName.equals("all")) {
				packageFound = true;
				break;
			}
		}

		if (!packageFound && needPackageVerification) {
			callBack.onError(210, "packageName not match.");
			return;
		}

		// A deviceHash of -1 accepts any device; any other value must equal the hash computed for
		// this context and config.
		if (DeviceUtils2.getDeviceHash(context, config) != info.deviceHash && info.deviceHash != -1) {
			callBack.onError(211, "device not match.");
			return;
		}

		// validateInfo is the only place in this class that calls onSuccess.
		validateInfo(info);
	}
}
