/*
 * Voice search control. Releasing its button toggles Baidu speech recognition. Level reports swap
 * the two side images to the matching drawable. End, error and cancel states reset them. A final
 * result resets the levels and goes to the OnResultListener.
 */
package com.welvodor.app.sendtocar.layout.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvodor.app.sendtocar.utils.BaiduVoiceRecognition;
import com.welvodor.app.sendtocar.utils.GoogleRecognition;
import com.welvodor.app.sendtocarBaidu.R;
import com.soldatra.library.log.AppLog;

public class Search_Voice_control extends RelativeLayout {
	private Context mContext;
	private ImageView imgLeftVoiceLevel, imgRightVoiceLevel;

	private BaiduVoiceRecognition mRecognition;

	private View mVoiceRecogButton;

	public Search_Voice_control(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
		InitView(mContext);
		// This constructor and the context-only one create mRecognition and hook the result
		// listener. The three-argument one leaves mRecognition unset and inflates nothing.
		mRecognition = new BaiduVoiceRecognition(mContext);
		mRecognition.SetOnRecognitionResultListener(mRecognitionResultListener);
	}

	public Search_Voice_control(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	public Search_Voice_control(Context context) {
		super(context);
		mContext = context;
		InitView(mContext);
		mRecognition = new BaiduVoiceRecognition(mContext);
		mRecognition.SetOnRecognitionResultListener(mRecognitionResultListener);
	}

	public void InitView(Context context) {
		// Inflated without a parent, then added to this layout.
		View view = LayoutInflater.from(context).inflate(R.layout.mando_search_voice_layout, null);

		mVoiceRecogButton = view.findViewById(R.id.btnVoiceRecog);
		mVoiceRecogButton.setOnTouchListener(mVoiceRecogTouchListener);

		imgLeftVoiceLevel = (ImageView) view.findViewById(R.id.imgLeftLevel);
		imgRightVoiceLevel = (ImageView) view.findViewById(R.id.imgRightLevel);

		addView(view);
	}

	private final View.OnTouchListener mVoiceRecogTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the finger lift toggles recognition. Returning false lets the button keep its
			// normal touch handling.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (IsRunningState()) {
					AppLog.e(mContext, "Cancel");
				
					voiceStop();
				} else {
					/**
					 * 여기서 음성인식 실행해야함.
					 * */
					AppLog.e(mContext, "StartVoiceRecognition");
					voiceStart();
				}
			}
			return false;
		}
	};

	private final GoogleRecognition.OnRecognitionResultListener mRecognitionResultListener = new GoogleRecognition.OnRecognitionResultListener() {

		@Override
		public void OnSpeechdBLevel(boolean inputVoice, int nLevel) {
			// level drawables follow each other in the resources
			if(inputVoice) {
				// For example, nLevel 3 picks voice_rec_status_left_0 + 3. Levels are shown only
				// while voice input is present.
				imgLeftVoiceLevel.setBackgroundResource(R.drawable.voice_rec_status_left_0 + nLevel);
				imgRightVoiceLevel.setBackgroundResource(R.drawable.voice_rec_status_right_0 + nLevel);
			}
		}

		@Override
		public void OnRecognitionResult(String strResult) {
			AppLog.e(mContext, "Result :: " + strResult);
			imgLeftVoiceLevel.setBackgroundResource(R.drawable.voice_rec_status_left_0);
			imgRightVoiceLevel.setBackgroundResource(R.drawable.voice_rec_status_right_0);
			
			// SetOnResultListener must be called before a result arrives.
			mCallback.OnResult(strResult);
		}

		@Override
		public void OnRecognitionState(int nState) {
			switch (nState) {
			// End of speech, error and cancel all reset the levels and unselect the button. Other
			// states leave the UI as it is.
			case BaiduVoiceRecognition.STATE_END_OF_SPEECH:
			case BaiduVoiceRecognition.STATE_ERROR:
			case BaiduVoiceRecognition.STATE_CANCEL:
				imgLeftVoiceLevel.setBackgroundResource(R.drawable.voice_rec_status_left_0);
				imgRightVoiceLevel.setBackgroundResource(R.drawable.voice_rec_status_right_0);
				mVoiceRecogButton.setSelected(false);
				break;

			default:
				break;
			}
		}
	};

	public void voiceStart() {
		if(!IsRunningState()) {
			// The selected state marks listening. voiceStop or an end, error or cancel state
			// clears it.
			mVoiceRecogButton.setSelected(true);
			mRecognition.StartVoiceRecognition();
		}
	}

	public boolean IsRunningState() {
		return mRecognition.GetRunningStatus();
	}

	public void voiceStop() {
		if(IsRunningState()) {
			mRecognition.StopVoiceRecognition();
			mVoiceRecogButton.setSelected(false);
		}
	}
	
	public void Destroy() {
		// Stops recognition whether or not it is running, unlike voiceStop.
		mRecognition.StopVoiceRecognition();
	}

	private OnResultListener mCallback;

	public interface OnResultListener {
		public abstract void OnResult(String result);
	}

	public void SetOnResultListener(OnResultListener callback) {
		mCallback = callback;
	}
}
