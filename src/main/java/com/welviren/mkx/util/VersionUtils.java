package com.welviren.mkx.util;

/**
 * 版本号比较: "2.3.1" gets the id 2003001, so a later version has a larger id. Up to three parts
 * of up to three digits count; characters other than digits are left out.
 */
public class VersionUtils {

	private long versionID;

	public VersionUtils(String versionName) {
		String[] parts = versionName == null ? new String[0] : versionName.split("\\.");
		for (int i = 0; i < 3; i++) {
			String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
			long part = digits.length() == 0 ? 0 : Long.parseLong(digits.length() > 3 ? digits.substring(0, 3) : digits);
			versionID = versionID * 1000 + part;
		}
	}

	public long getVersionID() {
		return versionID;
	}
}
