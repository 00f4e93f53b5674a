// Stand-in for the Baidu map SDK class ReverseGeoCodeResult.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	String mAddress;

	public String getAddress() { return mAddress; }
}
