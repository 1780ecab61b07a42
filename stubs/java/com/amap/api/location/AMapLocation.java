// Stand-in for the AMap (高德) location SDK's AMapLocation: a located address or an error code.
package com.amap.api.location;

public class AMapLocation {
	private final int errorCode;
	private final String province, city, district;

	AMapLocation(int errorCode, String province, String city, String district) {
		this.errorCode = errorCode;
		this.province = province;
		this.city = city;
		this.district = district;
	}

	/** 0 when located; non-zero otherwise. */
	public int getErrorCode() {
		return errorCode;
	}

	public String getProvider() {
		return "network";
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
