// Stand-in for the Baidu map SDK class PoiSearch: searches the POI data file by name and answers later on the main thread
// (NETWORK_ERROR when the file cannot be read).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.PoiStore;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PoiSearch {
	private OnGetPoiSearchResultListener mListener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	/**
	 * Places whose name holds the keyword inside the bounds; when none lies inside, the cities
	 * that hold matches, most matches first.
	 */
	public boolean searchInBound(PoiBoundSearchOption option) {
		if (!PoiStore.Reachable())
			return Unreachable();
		List<PoiInfo> inside = new ArrayList<PoiInfo>();
		LinkedHashMap<String, CityInfo> cities = new LinkedHashMap<String, CityInfo>();
		for (PoiInfo info : PoiStore.Load()) {
			if (!info.name.contains(option.mKeyword))
				continue;
			if (option.mBound.contains(info.location))
				inside.add(info);
			CityInfo city = cities.get(info.city);
			if (city == null) {
				city = new CityInfo();
				city.city = info.city;
				cities.put(info.city, city);
			}
			city.num++;
		}
		PoiResult result = Page(inside, option.mPageNum, option.mPageCapacity);
		if (inside.isEmpty() && !cities.isEmpty()) {
			result.error = SearchResult.ERRORNO.AMBIGUOUS_KEYWORD;
			result.mPois = null;
			result.mSuggestCities = new ArrayList<CityInfo>(cities.values());
			result.mSuggestCities.sort((a, b) -> b.num - a.num);
		}
		Answer(result);
		return true;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		if (!PoiStore.Reachable())
			return Unreachable();
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (PoiInfo info : PoiStore.Load())
			if (info.city.startsWith(option.mCity) && info.name.contains(option.mKeyword))
				found.add(info);
		Answer(Page(found, option.mPageNum, option.mPageCapacity));
		return true;
	}

	private static PoiResult Page(List<PoiInfo> found, int pageNum, int pageCapacity) {
		PoiResult result = new PoiResult();
		int from = Math.min(found.size(), pageNum * pageCapacity);
		result.mPois = new ArrayList<PoiInfo>(found.subList(from, Math.min(found.size(), from + pageCapacity)));
		result.error = result.mPois.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
		return result;
	}

	private boolean Unreachable() {
		PoiResult result = new PoiResult();
		result.error = SearchResult.ERRORNO.NETWORK_ERROR;
		Answer(result);
		return true;
	}

	private void Answer(PoiResult result) {
		PoiStore.Answer(() -> mListener.onGetPoiResult(result));
	}
}
