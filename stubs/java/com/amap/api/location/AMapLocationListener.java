// Stand-in for the AMap (高德) location SDK's AMapLocationListener.
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation loc);
}
