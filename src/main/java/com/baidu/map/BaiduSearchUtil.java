/*
 * Wraps Baidu PoiSearch and GeoCoder behind one OnCompleteListener for keyword search, address
 * search and reverse lookup. A keyword search first queries a small box around
 * BaiduMapEx.mCurLocation. If Baidu answers that the keyword is ambiguous, the same keyword is
 * searched in the first suggested city. Results gather in mPOISearchResultList, which is passed to
 * the listener and then replaced with a new list. Requests are asynchronous and share mKeyword,
 * mSuggestList, mCurSuggestIdx and the result list, so a search started before the previous one
 * answers changes how that answer is handled. The callbacks call the listener without a null
 * check, so it must be set before any result arrives.
 */
package com.baidu.map;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiBoundSearchOption;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.skplanet.tmap.ResultInfo;

import java.util.ArrayList;
import java.util.List;

public class BaiduSearchUtil {
	private OnCompleteListener mListener;
	
	private PoiSearch mPoiSearch;
	private GeoCoder mGeoCoder;
	/**
	 * Kept so the city step reuses the keyword of the bound search that preceded it.
	 */
	private String mKeyword = "";
	/**
	 * Index of the next suggested city. It is reset on each ambiguous answer and after the city
	 * step reports.
	 */
	private int mCurSuggestIdx = 0;
	/**
	 * Null means no city step is pending, so POI results are reported as soon as they arrive.
	 */
	private List<CityInfo> mSuggestList;
	
	/**
	 * Gathers entries across the bound and city steps. The listener gets this list object and the
	 * field then points to a fresh list, so the listener keeps what it received.
	 */
	private ArrayList<ResultInfo> mPOISearchResultList = new ArrayList<ResultInfo>();
	
	private Context mContext;
	
	public BaiduSearchUtil(Context context)
	{
		mContext = context;
		// The result listeners are field initializers, so they already exist when they are
		// registered here.
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(mPOISearchResultListener);
		mGeoCoder = GeoCoder.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(mGeoCoderResultListener);
	}
    
	public void convertPOIToAddress(LatLng latlng)
    {
    	// The one GeoCoder serves every request; the result comes back through the shared geocode
    	// listener.
		mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latlng));
    }
	
	public void SearchKeyword(String keyword)
    {
		mKeyword = keyword;
		// A new search does not continue an earlier city suggestion search
		mSuggestList = null;
    	PoiBoundSearchOption option = new PoiBoundSearchOption();
		// The bound is about a kilometre around the device position; a keyword with no place
		// there goes on to the suggested cities.
		LatLngBounds bounds = new LatLngBounds.Builder()
				.include(new LatLng(BaiduMapEx.mCurLocation.latitude - 0.01, BaiduMapEx.mCurLocation.longitude - 0.012))
				.include(new LatLng(BaiduMapEx.mCurLocation.latitude + 0.01, BaiduMapEx.mCurLocation.longitude + 0.012)).build();
		// With the default mCurLocation the box spans latitudes 39.888542 to 39.908542 and
		// longitudes 116.39314 to 116.41714.
		option.bound(bounds);
		option.keyword(keyword);
		option.pageNum(0);
		// Only page 0 is requested, so at most 10 places come from the bound search; the city step
		// asks for up to 50.
		option.pageCapacity(10);
		mPoiSearch.searchInBound(option);
    }
	
	private void SearchKeyword2Step(String cityName)
    {
		PoiCitySearchOption option = new PoiCitySearchOption();
		option.city(cityName);
		option.keyword(mKeyword);
		option.pageNum(0);
		option.pageCapacity(50);
		mPoiSearch.searchInCity(option);
    }
	
	public void SearchAddress(String address)
    {
    	mGeoCoder.geocode(new GeoCodeOption().address(address).city(""));
    }
	
	private OnGetGeoCoderResultListener mGeoCoderResultListener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// A successful lookup reports a single address string. A null result and an error
			// result both go to OnSearchError, and a null result gives an empty message.
			if(result != null && result.error == SearchResult.ERRORNO.NO_ERROR)
			{
				mListener.OnConvertComplete(result.getAddress());
			}
			else
				mListener.OnSearchError(result == null ? "" : result.error.toString());
		}

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if(result != null && result.error == SearchResult.ERRORNO.NO_ERROR)
			{
				// An address search yields one entry whose feature name and address are both the
				// returned address. It is reported with isSearchAddress true, while POI reports
				// pass false.
				ResultInfo ri = new ResultInfo();
				ri.SetFeatureName(result.getAddress());
				ri.SetAddress(result.getAddress());
				ri.SetLatitude(result.getLocation().latitude);
				ri.SetLongitude(result.getLocation().longitude);
				ArrayList<ResultInfo> infoList = new ArrayList<ResultInfo>();
				infoList.add(ri);
				mListener.OnComplete(infoList, true);
			}
			else
				mListener.OnSearchError(result == null ? "" : result.error.toString());
		}
	};
	
	private OnGetPoiSearchResultListener mPOISearchResultListener = new OnGetPoiSearchResultListener() {
		@Override
		public void onGetPoiResult(PoiResult result) {
			// A missing or empty result still reports the current list, possibly empty, and
			// replaces it like any other report.
			if(result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND)
			{
				mListener.OnComplete(mPOISearchResultList, false);
				mPOISearchResultList = new ArrayList<ResultInfo>();
				return ;
			}
			else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				List<PoiInfo> list = result.getAllPoi();
				for(PoiInfo info : list)
				{
					// Bus and subway line entries are skipped and get no index.
					if(info.type == PoiInfo.POITYPE.BUS_LINE || info.type == PoiInfo.POITYPE.SUBWAY_LINE) continue;
					
					ResultInfo ri = new ResultInfo();
					// The index is the entry's position in the gathered list, so city-step entries
					// number on from the bound-step entries without gaps left by skipped lines.
					ri.SetIndex(mPOISearchResultList.size());
					ri.SetAddress(info.address);
					ri.SetFeatureName(info.name);
					ri.SetLatitude(info.location.latitude);
					ri.SetLongitude(info.location.longitude);
					// Distance from the stored device position, not from the centre of the
					// searched area.
					ri.SetDistance(DistanceUtil.getDistance(BaiduMapEx.mCurLocation, info.location));
					
					mPOISearchResultList.add(ri);
				}
				// A plain bound search, or any search after SearchKeyword cleared the suggestions,
				// reports at once.
				if(mSuggestList == null)
				{
					mListener.OnComplete(mPOISearchResultList, false);
					mPOISearchResultList = new ArrayList<ResultInfo>();
				}
				else
				{
					// Only the first suggested city is searched before reporting
					if(mCurSuggestIdx < 1)
					{
						SearchKeyword2Step(mSuggestList.get(mCurSuggestIdx++).city);
					}
					else
					{
						// After an ambiguous answer the index is already 1, so the city step's own
						// result lands here and is reported; the index then returns to 0.
						mListener.OnComplete(mPOISearchResultList, false);
						mPOISearchResultList = new ArrayList<ResultInfo>();
						mCurSuggestIdx = 0;
					}
				}
			} 
			else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
				// Replaces any earlier suggestion list, and the first suggested city is searched
				// at once with the kept keyword.
				mCurSuggestIdx = 0;
				mSuggestList = result.getSuggestCityList();
				SearchKeyword2Step(mSuggestList.get(mCurSuggestIdx++).city);
			}
			else
			{
				// A failed search (network, key ...) ends the search without a result list
				mListener.OnSearchError(result.error.toString());
			}
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
		}
	};
	
	/**
	 * Must be called before any search starts, since every callback reports to this listener.
	 */
	public void SetOnCompleteListener(OnCompleteListener listener)
	{
		mListener = listener;
	}
	
	/**
	 * Receives exactly one of these calls for each finished request. An ambiguous POI answer
	 * reports only after its city step finishes.
	 */
	public interface OnCompleteListener
	{
		void OnSearchError(String error);
		void OnComplete(ArrayList<ResultInfo> resultList, boolean isSearchAddress);
		void OnConvertComplete(String address);
	}
}
