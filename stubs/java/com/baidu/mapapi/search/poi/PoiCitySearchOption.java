// Stand-in for the Baidu map SDK class PoiCitySearchOption.
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {
	String mCity;
	String mKeyword;
	int mPageNum = 0;
	int mPageCapacity = 10;

	public PoiCitySearchOption city(String city) { mCity = city; return this; }
	public PoiCitySearchOption keyword(String keyword) { mKeyword = keyword; return this; }
	public PoiCitySearchOption pageNum(int pageNum) { mPageNum = pageNum; return this; }
	public PoiCitySearchOption pageCapacity(int capacity) { mPageCapacity = capacity; return this; }
}
