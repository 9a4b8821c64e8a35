/*
 * Decoded license fields; LicenseLocalManager checks the key, expiry, mode, package names and
 * device hash against the running app.
 */
package com.tencent.tbs.license.data;

public final class LicenseInfo {
	public String licenseKey;
	public String environment; // 环境
	public String licenseMode; // 授权模式
	public long issueTime;
	public long expireTime; // 过期时间
	public boolean isPerpetual;
	public String packageNames;
	public int deviceHash;
	public long checkTime;
}
