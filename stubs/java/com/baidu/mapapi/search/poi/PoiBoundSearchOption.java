// Stand-in for the Baidu map SDK class PoiBoundSearchOption.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLngBounds;

public class PoiBoundSearchOption {
	LatLngBounds mBound;
	String mKeyword;
	int mPageNum = 0;
	int mPageCapacity = 10;

	public PoiBoundSearchOption bound(LatLngBounds bound) { mBound = bound; return this; }
	public PoiBoundSearchOption keyword(String keyword) { mKeyword = keyword; return this; }
	public PoiBoundSearchOption pageNum(int pageNum) { mPageNum = pageNum; return this; }
	public PoiBoundSearchOption pageCapacity(int capacity) { mPageCapacity = capacity; return this; }
}
