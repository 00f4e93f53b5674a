/*
 * Shows the destination passed in through the static g_currentInfo next to any reservation already
 * stored in SendToCarDB, and lets the user either save that destination as the reservation or
 * delete the stored one. onCreate reads the stored reservation once, fills both address blocks and
 * picks the action label; onClick on the reservation area then performs the chosen action and
 * closes the screen. The database helper opened in onCreate is closed in onDestroy.
 */
package com.welvodor.app.sendtocar.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.welvodor.app.sendtocar.layout.common.UserFontTextView;
import com.welvodor.app.sendtocar.search.service.ReservationService;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.welvodor.app.sendtocarBaidu.R;
import com.skplanet.tmap.ResultInfo;

public class Mando_Search_Reserved extends Activity implements View.OnClickListener {
	private ImageButton btnBack, btnModify;
	
	private View reserveLayout;
	
	private UserFontTextView txtWillFautureName, txtWillAddress;
	private UserFontTextView txtCurrentFautureName, txtCurrentAddress;
	private UserFontTextView txtReserveText;
	
	private SendToCarDB mDBManager;
	/**
	 * Set only in onCreate when the database already holds a reservation; it picks the delete
	 * branch over the insert branch in onClick.
	 */
	private boolean isReserved = false;
	
	/**
	 * Caller must assign this before starting the activity, because onCreate reads its name and
	 * address with no null check.
	 */
	public static ResultInfo g_currentInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.mando_search_reserved);
		
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnModify= (ImageButton) findViewById(R.id.btnEdit);
		
		reserveLayout = findViewById(R.id.reserveLayout);
		
		txtWillFautureName = (UserFontTextView) findViewById(R.id.txtNowFautureName);
		txtWillAddress = (UserFontTextView) findViewById(R.id.txtNowAddress);
		
		txtCurrentFautureName = (UserFontTextView) findViewById(R.id.txtCurrentFautureName);
		txtCurrentAddress = (UserFontTextView) findViewById(R.id.txtCurrentAddress);
		
		txtReserveText = (UserFontTextView) findViewById(R.id.reserveText);
		
		txtWillFautureName.setText(g_currentInfo.GetFeatureName());
		txtWillAddress.setText(g_currentInfo.GetAddress());
		
		reserveLayout.setOnClickListener(this);
		
		btnBack.setOnClickListener(this);
		btnModify.setOnClickListener(this);
		
		mDBManager = new SendToCarDB(Mando_Search_Reserved.this);
		
		
		// Read once here, so the label and the isReserved flag stay fixed for the life of this
		// screen.
		ResultInfo info = mDBManager.GetReserved();
		
		if(info == null){
			txtCurrentFautureName.setText("");
			txtCurrentAddress.setText("");
			
			// A null result means nothing is stored, so the current-reservation fields are blanked
			// and the label offers to register one.
			txtReserveText.setText("쉐이킹 예약 등록하기");
		}else{
			txtCurrentFautureName.setText(info.GetFeatureName());
			txtCurrentAddress.setText(info.GetAddress());
			
			txtReserveText.setText("현재 예약정보 삭제하기");
			
			isReserved = true;
		}
		
		
	}
	
	@Override
	protected void onDestroy() {
		mDBManager.Close();
		
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		
		case R.id.reserveLayout:
			if( isReserved ) {
				// The stop broadcast is sent before the stored row is removed.
				sendBroadcast(new Intent(ReservationService.ACTION_RESERVATION_STOP));
				mDBManager.RemoveReserved();
			} else {
				// When IsRunReserveCheck reports true nothing is inserted, and the screen still
				// closes below.
				if (!mDBManager.IsRunReserveCheck()) {
					mDBManager.InsertReserved(g_currentInfo);
				}
			}
			// Both branches close the screen, so the changed reservation state is never redrawn
			// here.
			finish();
			break;	

		default:
			break;
		}	
	}
	
}
