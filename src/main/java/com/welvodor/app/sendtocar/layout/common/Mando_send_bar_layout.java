/*
 * Bar that, when started, becomes visible and stretches its progress image horizontally from zero
 * to full width. When the animation ends, both the bar and the image are hidden again.
 */
package com.welvodor.app.sendtocar.layout.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvodor.app.sendtocarBaidu.R;

public class Mando_send_bar_layout extends LinearLayout {
	final Animation.AnimationListener mAnimListener = new Animation.AnimationListener() {
	
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			setVisibility(View.INVISIBLE);
			mProgressImg.setVisibility(View.INVISIBLE);
		}
	};
	
	private Context mContext;
	
	private Animation mScaleAnim;
	
	private ImageView mProgressImg;
	
	/**
	 * This constructor inflates nothing and creates no animation. startAnim needs the two-argument
	 * constructor, which layout inflation uses.
	 */
	public Mando_send_bar_layout(Context context) {
		super(context);
		mContext = context;
	}
	
	public Mando_send_bar_layout(Context context, AttributeSet attr) {
		super(context,attr);
		mContext = context;
		InitLayout();
		InitAnimation();
	}



	public void startAnim() {
		setVisibility(View.VISIBLE);
		
		mProgressImg.setVisibility(View.VISIBLE);
		// The animation is attached and then started explicitly so it runs on the image's next
		// draw.
		mProgressImg.setAnimation(mScaleAnim);
		
		mScaleAnim.start();
		
	}
	
	private void InitLayout() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToRoot false and then added by hand, which nests the layout's root
		// inside this bar.
		LinearLayout root = (LinearLayout)inflater.inflate(R.layout.mando_send_anim_layout, this, false);

		mProgressImg = (ImageView)root.findViewById(R.id.pg);
		mProgressImg.setVisibility(View.INVISIBLE);		
		
		setVisibility(View.INVISIBLE);
		
		addView(root);
	}
	
	private void InitAnimation() {
		mScaleAnim = new ScaleAnimation(0, 1, 1, 1);
		mScaleAnim.scaleCurrentDuration(100);
		// The bar waits 300 ms, then grows over 2000 ms, speeding up toward the end.
		mScaleAnim.setDuration(2000);
		mScaleAnim.setStartOffset(300);
		mScaleAnim.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.accelerate_interpolator));
		
		mScaleAnim.setAnimationListener(mAnimListener);	
	}
}
