/*
 * Hosts a Baidu map inside a RelativeLayout and tracks the device with Android's LocationManager
 * rather than the map SDK's own locator, with rotation, compass and overlook gestures turned off.
 * Each fix is converted from WGS-84 to BD-09 and stored in the static mCurLocation, which
 * BaiduSearchUtil also reads. The fix is then shown as the map's my-location point, and only the
 * first fix recentres the camera. Public methods move the camera, zoom, place one destination
 * marker and convert coordinates both ways. Detaching from the window stops updates and destroys
 * the map view.
 */
package com.baidu.map;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.welvodor.app.sendtocarBaidu.R;
import com.soldatra.library.log.AppLog;

public class BaiduMapEx extends RelativeLayout {
	/**
	 * Static, so it is shared by every instance and by BaiduSearchUtil. It holds the BD-09
	 * position of the latest fix and keeps this fixed default until the first fix arrives.
	 */
	public static LatLng mCurLocation = new LatLng(39.898542, 116.40514);
	
    private MapView mMapView;
    private BaiduMap mMap;
    
    /**
     * Null until the first SetDstMarker call; after that the same overlay is moved, so at most one
     * destination marker exists.
     */
    private Overlay mDstMarker;
    
    /**
     * One converter serves every conversion; its source type and point are set again on each call
     * before convert.
     */
    private CoordinateConverter mCoordConverter;
    
    private LocationManager mLocationManager;
    /**
     * Cleared by the first fix so the camera jumps only once; later fixes move only the location
     * point.
     */
    private boolean isFirstLoc = true;
	
	public BaiduMapEx(Context context, AttributeSet attr)
	{
		super(context,attr);
		
		mCoordConverter = new CoordinateConverter(); 
		mMapView = new MapView(getContext(), new BaiduMapOptions().zoomControlsEnabled(false));
		mMap = mMapView.getMap();
		mMap.getUiSettings().setRotateGesturesEnabled(false);
		mMap.getUiSettings().setCompassEnabled(false);
		mMap.getUiSettings().setOverlookingGesturesEnabled(false);
		//打开GPS
		mMap.setMyLocationEnabled(true);
		//指定要用的图片.
		mMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, BitmapDescriptorFactory.fromResource(R.drawable.search_gps_pin36)));
		// The listener is a field initializer, so it already exists when the constructor registers
		// it here.
		InitLocationManager();
		addView(mMapView);
	}
	
	private void InitLocationManager()
	{
		mLocationManager = (LocationManager) getContext().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setPowerRequirement(Criteria.POWER_HIGH);
		criteria.setAltitudeRequired(false);//不需要获取海拔方向
		criteria.setBearingRequired(false);//不需要获取方位方向
		criteria.setSpeedRequired(false);
		criteria.setCostAllowed(true);//是否允许付费
		// With enabledOnly set to true, only providers that are currently enabled are considered.
		String strGPSProvider = mLocationManager.getBestProvider(criteria, true);
		
		// No provider is returned when all matching providers are disabled
		if (strGPSProvider != null)
			mLocationManager.requestLocationUpdates(strGPSProvider, 1000, 5, GPSLocationChangeCallback);
		// The network provider, where the device has one, is registered too, on the same 1000 ms /
		// 5 m thresholds and listener, so a fix can arrive without GPS.
		if (mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 5, GPSLocationChangeCallback);
	}
	
	private LocationListener GPSLocationChangeCallback = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
		@Override
		public void onProviderEnabled(String provider) {
		}
		
		@Override
		public void onProviderDisabled(String provider) {
		}
		
		@Override
		public void onLocationChanged(Location location) {
			AppLog.e(getContext(), "LocationUpdate");
			if (location != null && mMapView != null) {
				LatLng curPOS = ConvertWGS84toBD(new LatLng(location.getLatitude(), location.getLongitude()));
				mCurLocation = curPOS;
				// The direction is always 100 and is not taken from the fix; the accuracy comes
				// from the fix.
				MyLocationData locData = new MyLocationData.Builder().accuracy(location.getAccuracy()).direction(100).latitude(mCurLocation.latitude).longitude(mCurLocation.longitude).build();
				mMap.setMyLocationData(locData);
				if (isFirstLoc) {
					isFirstLoc = false;
					MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(mCurLocation);
					mMap.animateMapStatus(update);
				}
			}
		}
	};
	
	public void SetOnMapLongClickListener(BaiduMap.OnMapLongClickListener listener)
	{
		mMap.setOnMapLongClickListener(listener);
	}
	
	public void SetMapCenter(LatLng latlng)
	{
		mMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latlng));
	}
	
	public void SetDstMarker(LatLng latlng)
	{
		// The cast in the else branch holds because the overlay was created from MarkerOptions.
		if(mDstMarker == null)
		{
			OverlayOptions oo = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.search_pin)).position(latlng);
			mDstMarker = mMap.addOverlay(oo);
		}
		else
			((Marker)mDstMarker).setPosition(latlng);
	}
	
	public void ZoomIn()
	{
		mMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());
	}
	
	public void ZoomOut()
	{
		mMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
	}
	
	/**
	 * The converter's source type is set to GPS on every call, because the instance is shared with
	 * ConvertBDtoWGS84.
	 */
	public LatLng ConvertWGS84toBD(LatLng latlng)
	{
		mCoordConverter.from(CoordinateConverter.CoordType.GPS);
		mCoordConverter.coord(latlng);
		return mCoordConverter.convert();
	}
	
	/**
	 * The converter only converts into BD-09, so the GPS point is found by moving a guess by the
	 * error of its own conversion until the conversion lands on latlng.
	 */
	public LatLng ConvertBDtoWGS84(LatLng latlng)
	{
		// The first guess is the BD-09 point itself. Each pass adds the gap between the target and
		// the conversion of the guess. If the conversion shifted every point by the same offset d,
		// the first pass would give latlng minus d and the later passes would leave it unchanged.
		// Three passes are run with no convergence check.
		LatLng wgs = latlng;
		for(int i = 0; i < 3; i++)
		{
			LatLng bd = ConvertWGS84toBD(wgs);
			wgs = new LatLng(wgs.latitude + latlng.latitude - bd.latitude, wgs.longitude + latlng.longitude - bd.longitude);
		}
		return wgs;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Updates are removed first so no callback reaches the map after it is destroyed.
		mLocationManager.removeUpdates(GPSLocationChangeCallback);
		mMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		super.onDetachedFromWindow();
	}
}
