package com.tencent.tbs.license.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tbs.license.LicenseManagerConfig;
import com.tencent.tbs.license.data.LicenseBlob;
import com.tencent.tbs.license.data.LicenseInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the licence formats. A licence blob is four fields in this order: public key, AES key, payload and
 * signature, each a 4-byte big-endian length followed by that many bytes. The decrypted payload is a JSON
 * object whose keys are the field names of {@link LicenseInfo}.
 */
public final class LicenseParser {
	private final Context context;
	private final LicenseManagerConfig config;

	public LicenseParser(Context context, LicenseManagerConfig config) {
		this.context = context;
		this.config = config;
	}

	/** The licence file: "<name>.lic" in the config's external root directory, else in the app's files directory. */
	public File getLicenseFile() {
		String root = config.getExternalRootDir();
		// A null or empty root falls back to the app's files directory.
		File dir = TextUtils.isEmpty(root) ? context.getFilesDir() : new File(root);
		return new File(dir, config.getName() + ".lic");
	}

	public static LicenseBlob parseBlob(byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		LicenseBlob blob = new LicenseBlob();
		blob.publicKey = readField(in);
		blob.aesKey = readField(in);
		blob.payload = readField(in);
		blob.signature = readField(in);
		// Bytes left after the signature reject the blob, so only exactly four fields pass.
		if (in.available() != 0)
			throw new IOException("trailing bytes after the license fields");
		return blob;
	}

	private static byte[] readField(DataInputStream in) throws IOException {
		// readInt throws EOFException when fewer than 4 bytes remain.
		int length = in.readInt();
		// The length is checked against the remaining bytes before allocating, so a negative or
		// oversized length cannot make a large array. Example: 00 00 00 03 followed by 3 bytes
		// gives a 3-byte field.
		if (length < 0 || length > in.available())
			throw new IOException("bad license field length: " + length);
		byte[] field = new byte[length];
		in.readFully(field);
		return field;
	}

	public static LicenseInfo parseInfo(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		LicenseInfo info = new LicenseInfo();
		// getString, getLong and getInt throw JSONException for a missing key; only issueTime,
		// isPerpetual and checkTime are optional, and they default to 0 or false.
		info.licenseKey = object.getString("licenseKey");
		info.environment = object.getString("environment");
		info.licenseMode = object.getString("licenseMode");
		info.issueTime = object.optLong("issueTime");
		info.expireTime = object.getLong("expireTime");
		info.isPerpetual = object.optBoolean("isPerpetual");
		info.packageNames = object.getString("packageNames");
		// Read as an int, to match DeviceUtils2.getDeviceHash.
		info.deviceHash = object.getInt("deviceHash");
		info.checkTime = object.optLong("checkTime");
		return info;
	}
}
