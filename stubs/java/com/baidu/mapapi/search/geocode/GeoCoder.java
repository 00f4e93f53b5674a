// Stand-in for the Baidu map SDK class GeoCoder: looks addresses up in the POI data file and answers later on the main thread.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.PoiStore;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

public class GeoCoder {
	private OnGetGeoCoderResultListener mListener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	/**
	 * The place of the city (any city when empty) whose address or name equals the text, else the
	 * first whose address or name holds the text or is held in it. Only POINT places have street
	 * addresses, so stations and lines are not used here or in reverseGeoCode.
	 */
	public boolean geocode(GeoCodeOption option) {
		String text = option.mAddress;
		PoiInfo found = null;
		for (PoiInfo info : PoiStore.Load()) {
			if (info.type != PoiInfo.POITYPE.POINT || (option.mCity != null && !info.city.startsWith(option.mCity)))
				continue;
			if (info.address.equals(text) || info.name.equals(text)) {
				found = info;
				break;
			}
			if (found == null && (info.address.contains(text) || text.contains(info.address)
					|| info.name.contains(text) || text.contains(info.name)))
				found = info;
		}
		GeoCodeResult result = new GeoCodeResult();
		result.error = found == null ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
		if (found != null) {
			result.mAddress = found.address;
			result.mLocation = found.location;
		}
		PoiStore.Answer(() -> mListener.onGetGeoCodeResult(result));
		return true;
	}

	/** The address of the place nearest to the point. */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		PoiInfo nearest = null;
		for (PoiInfo info : PoiStore.Load())
			if (info.type == PoiInfo.POITYPE.POINT && (nearest == null || DistanceUtil.getDistance(option.mLocation, info.location) < DistanceUtil.getDistance(option.mLocation, nearest.location)))
				nearest = info;
		ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.error = nearest == null ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
		if (nearest != null)
			result.mAddress = nearest.address;
		PoiStore.Answer(() -> mListener.onGetReverseGeoCodeResult(result));
		return true;
	}
}
