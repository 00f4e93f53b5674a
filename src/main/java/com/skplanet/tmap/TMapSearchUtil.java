/*
 * Holds a context and a completion listener for place-search results, conversion results and
 * errors. The listener starts as a do-nothing implementation and can be replaced through the
 * setter.
 */
package com.skplanet.tmap;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

public class TMapSearchUtil {

	private Context mContext;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * construction must happen on a thread that has one.
	 */
	private Handler mHandler = new Handler(); 
	
	public TMapSearchUtil(Context context)
	{
		mContext = context;
	}
	public interface OnCompleteListener {
		/***
		 * 장소 검색이 종료될때 호출됨. 
		 */
		public void OnComplete(ArrayList<ResultInfo> arrayResultInfo, boolean bAround);
		public void OnSearchError(String msg);
		public void OnConvertComplete(String strAddress);
		
	}
	
	/**
	 * The empty default lets the listener be invoked without a null check until a caller supplies
	 * a real one; passing null to the setter removes that guarantee.
	 */
	private OnCompleteListener mCompleteListener = new OnCompleteListener() {
		
		@Override
		public void OnComplete(ArrayList<ResultInfo> arrayResultInfo, boolean bAround) {
			
		}
		@Override
		public void OnSearchError(String msg) {
			
		}

		@Override
		public void OnConvertComplete(String strAddress) {
			
		}
	};
	
	public void SetOnCompleteListener(OnCompleteListener callback){
		mCompleteListener = callback;
	}
	
}
