// Stand-in for the AMap (高德) location SDK's AMapLocationClient. startLocation() reads the
// last known NETWORK_PROVIDER location from Android's LocationManager and names it with
// android.location.Geocoder (province = adminArea, city = locality, district = subLocality),
// provider "network", errorCode 0. Error codes: 12 no location permission, 13 no location
// known, 4 Geocoder failed, 8 Geocoder found no address. The listener is called once, on the
// thread that called startLocation(). Each call makes a new Geocoder, so tests feed addresses
// through their own @Implements(Geocoder.class) shadow (ShadowGeocoder keeps them per instance).
package com.amap.api.location;

import java.io.IOException;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

public class AMapLocationClient {
	private final Context context;
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		AMapLocation loc = locate();
		AMapLocationListener l = listener;
		if (l != null)
			l.onLocationChanged(loc);
	}

	public void onDestroy() {
		listener = null;
	}

	private AMapLocation locate() {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location last = lm == null ? null : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (last == null)
				return new AMapLocation(13, null, null, null);
			List<Address> found = new Geocoder(context).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
			if (found == null || found.isEmpty())
				return new AMapLocation(8, null, null, null);
			Address a = found.get(0);
			return new AMapLocation(0, a.getAdminArea(), a.getLocality(), a.getSubLocality());
		} catch (SecurityException e) {
			return new AMapLocation(12, null, null, null);
		} catch (IOException | IllegalArgumentException e) {
			return new AMapLocation(4, null, null, null);
		}
	}
}
