/*
 * Mutable holder for one result entry: an index, identifier, name, address, option text, distance,
 * favorite flag, coordinates, image URL and memo, each reached through a getter and setter pair.
 * Every field starts at zero, false or an empty string, so an unset string getter returns ""
 * rather than null.
 */
package com.skplanet.tmap;

public class ResultInfo {

	private int mIndex = 0;
	private String mPOIId = "";
	private String mFeatureName = "";
	private String mAddress = "";
	private String mOption = "";
	private double mDistance = 0.0;
	private boolean mIsFavorite = false;
	private double mLongitude = 0.0;
	private double mLatitude = 0.0;
	/**
	 * Integer positions kept apart from the double longitude and latitude; nothing here converts
	 * one to the other.
	 */
	private int mX = 0;
	private int mY = 0;
	private String mImgURL = "";
	private String mMemo = "";
	
	public void SetMemo(String strMemo)
	{
		mMemo = strMemo;
	}
	public String GetMemo()
	{
		return mMemo;
	}
	public void SetImgURL(String url)
	{
		mImgURL = url;
	}
	public String GetImgURL()
	{
		return mImgURL;
	}
	
	public void SetPOIID(String strID)
	{
		mPOIId = strID;
	}
	public String GetPOIID()
	{
		return mPOIId;
	}
	
	/**
	 * The argument is scaled down by 1000 before storing, so SetDistance(2500.0) makes
	 * GetDistance() return 2.5; callers reading the value back must not divide again.
	 */
	public void SetDistance(double dbDistance)
	{
		mDistance = dbDistance/1000.0;
	}
	public double GetDistance()
	{
		return mDistance;
	}
	
	public void SetFavorite(boolean bFavorite)
	{
		mIsFavorite = bFavorite;
	}
	public boolean GetFavorite()
	{
		return mIsFavorite;
	}
	
	public void SetIndex(int nIndex)
	{
		mIndex = nIndex;
	}
	public int GetIndex()
	{
		return mIndex;
	}
	
	public void SetLongitude(double dbLongitude)
	{
		mLongitude = dbLongitude;
	}
	public void SetLatitude(double dbLatitude)
	{
		mLatitude = dbLatitude;
	}
	public double GetLongitude()
	{
		return mLongitude;
	}
	public double GetLatitude()
	{
		return mLatitude;
	}
	
	public void SetAddress(String strAddress)
	{
		mAddress = strAddress;
	}
	public String GetAddress()
	{
		return mAddress;
	}
	
	public void SetOption(String strOption)
	{
		mOption = strOption;
	}
	public String GetOption()
	{
		return mOption;
	}
	public int getX() {
		return mX;
	}
	public void setX(int x) {
		this.mX = x;
	}
	public int getY() {
		return mY;
	}
	public void setY(int y) {
		this.mY = y;
	}
	public void SetFeatureName(String strFName)
	{
		mFeatureName = strFName;
	}
	public String GetFeatureName()
	{
		return mFeatureName;
	}
	
}
