package com.welvodor.app.sendtocar.utils;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks the service for the latest version code off the UI thread and reports it through
 * OnVersionCheckerListener, from the worker thread.
 */
public class MandoVersionCheck {
	private Context mContext;
	private OnVersionCheckerListener mListener;

	public interface OnVersionCheckerListener {
		void OnVersion(boolean bSuccess, int versionCode);
	}

	public MandoVersionCheck(Context context, OnVersionCheckerListener listener) {
		mContext = context;
		mListener = listener;
	}

	public void GetVersion(final String strUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int versionCode;
				try {
					// The answer is an XML document whose root element holds the number.
					Matcher m = Pattern.compile(">\\s*(\\d+)\\s*<").matcher(new HttpPostAndGet(mContext).RequestGet(strUrl));
					if (!m.find())
						throw new IllegalStateException("no version in answer");
					versionCode = Integer.parseInt(m.group(1));
				} catch (Exception e) {
					e.printStackTrace();
					mListener.OnVersion(false, 0);
					return;
				}
				mListener.OnVersion(true, versionCode);
			}
		}).start();
	}
}
