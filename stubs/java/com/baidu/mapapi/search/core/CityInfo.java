// Stand-in for the Baidu map SDK class CityInfo: a city and how many places in it matched.
package com.baidu.mapapi.search.core;

public class CityInfo {
	public String city;
	public int num;
}
