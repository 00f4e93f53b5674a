/*
 * Registers a product for the user: the screen prefills the device's phone number, checks that an
 * ID and a product number were typed, sends the three values as a GET query to the AddProduct
 * service and turns the XML reply into one dialog. A single flag, bInputButton, lets only one
 * click be handled at a time. It is cleared when a warning dialog is dismissed, when the reply has
 * been parsed, or at once for the sign-up link. RegisterRecv fetches on a background thread and
 * reads the reply in onPostExecute, so ErrorMsg and nErrorCode are only touched there.
 */
package com.welvodor.app.sendtocar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.welvodor.app.sendtocar.layout.common.AlertDialogEx;
import com.welvodor.app.sendtocar.utils.HttpPostAndGet;
import com.welvodor.app.sendtocarBaidu.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Mando_Registration_Activity extends Activity implements View.OnClickListener {
	
	private EditText etMobile, etID, etSN;
	private ImageButton btnBack;
	private RelativeLayout btnOK, btnCancel;
	private View btnIDRegister;
	/**
	 * True while a click is being handled; onClick ignores every click until it is set back to
	 * false, which stops a double tap from sending a second request.
	 */
	private boolean bInputButton = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView adds the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mando_registration_layout);
		
		btnIDRegister = findViewById(R.id.btnIDRegister);
		etMobile = (EditText)findViewById(R.id.etMobile);
		etID = (EditText)findViewById(R.id.etID);
		etSN = (EditText)findViewById(R.id.etSN);
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnOK = (RelativeLayout)findViewById(R.id.btnOK);
		btnCancel = (RelativeLayout)findViewById(R.id.btnCancel);
		
		btnBack.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnIDRegister.setOnClickListener(this);
		
		TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A null number is shown below as a placeholder text instead of being formatted.
		String phoneNum = telManager.getLine1Number();
		
		if(phoneNum != null) {
			// 11 digits are grouped 3-4-4, e.g. 01012345678 becomes 010-1234-5678; 10 digits are
			// grouped 3-3-4, e.g. 0211234567 becomes 021-123-4567; any other length, such as a
			// number with a leading +, is kept as it is.
			if(phoneNum.length() == 11) {
				String top = phoneNum.substring(0, 3);
				String mid = phoneNum.substring(3, 7);
				String bot = phoneNum.substring(7, 11);
				phoneNum = top + "-" + mid + "-" + bot;
			}
			else if(phoneNum.length() == 10) {
				String top = phoneNum.substring(0, 3);
				String mid = phoneNum.substring(3, 6);
				String bot = phoneNum.substring(6, 10);
				phoneNum = top + "-" + mid + "-" + bot;
			}
		}
		
		etMobile.setText(phoneNum == null ? "번호없음" : phoneNum);
	}
	
	@Override
	public void onClick(View v) {
		if( bInputButton == true )
			return;
		
		bInputButton = true;
		
		// Both the ID and the product number must be non-empty; an empty one opens a warning
		// dialog whose dismissal re-enables clicks, and no request is sent.
		if( v.getId() == R.id.btnOK ) {
			if( etID.getText().toString().length() == 0 ) {
				AlertDialogEx dialog = new AlertDialogEx(this, true);
	    		dialog.setTitle("입력확인");
	    		dialog.setAlertText("오토링크 ID가 입력되지 않았습니다.");
	    		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						bInputButton = false;
					}
	    		});
	    		dialog.show();
			}
			else if( etSN.getText().toString().length() == 0 ) {
				AlertDialogEx dialog = new AlertDialogEx(this, true);
	    		dialog.setTitle("입력확인");
	    		dialog.setAlertText("제품 번호가 입력되지 않았습니다.");
	    		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						bInputButton = false;
					}
	    		});
	    		dialog.show();
			}
			else {
				// Each value goes through Uri.encode so characters such as & or spaces cannot
				// break the query; assem is always sent as 0.
				String strURL = String.format("http://s2c.service.example/Service.asmx/AddProduct?user=%s&mobile=%s&serial=%s&assem=0", 
						Uri.encode(etID.getText().toString()), Uri.encode(etMobile.getText().toString()), Uri.encode(etSN.getText().toString()));
				// bInputButton stays true until onPostExecute has read the reply.
				new RegisterRecv(Mando_Registration_Activity.this).execute(strURL);
			}
		}
		else if( v.getId() == R.id.btnIDRegister ){
			// Reset at once because opening the browser starts no request and leaves this screen
			// in place.
			bInputButton = false;
			Uri uri = Uri.parse("http://www.service.example/Homepage/Contents/member/agree");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
		else if( v.getId() == R.id.btnCancel || v.getId() == R.id.btnBack ) {
			finish();
		}
	}
	
	/**
	 * Runs one registration request: doInBackground stores the raw reply text, and onPostExecute
	 * parses it and shows the dialog that matches nErrorCode.
	 */
	private class RegisterRecv extends AsyncTask<String, Void, Boolean> {
		private HttpPostAndGet mHttp;
		private String mResultXml = "";
		// An answer that is empty, cannot be read or decides nothing is told as a failed connection
		private String ErrorMsg = "서버 연결이 원활하지 않습니다. 다시시도해 주세요.";
		/**
		 * Code chosen by the parser: 0 registration result, 1 server code 0, 2 unknown user, 3
		 * server error text, 4 invalid product number, 5 nothing decided.
		 */
		private int nErrorCode = 5;
		
		public RegisterRecv(Context context) {
			mHttp = new HttpPostAndGet(context);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			InputStream is = new ByteArrayInputStream(mResultXml.getBytes());
			
			try {
	            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	            XmlPullParser xp = factory.newPullParser();
	            xp.setInput(is, "utf-8");
				
				int parserEvent = xp.getEventType();
				// Remembers the last start tag of interest (-1 for any other tag), so the
				// following TEXT event is read with the meaning of that tag.
				int nElement = -1;
				
				// Stops at the first element that decides the result
				try {
				parseLoop:
				while(parserEvent != XmlPullParser.END_DOCUMENT) {
					switch(parserEvent) {
					case XmlPullParser.START_TAG:
						String tag = xp.getName();
						
						if( tag.equalsIgnoreCase("CODE") )					nElement = 0;
						else if( tag.equalsIgnoreCase("USER_EXIST") )		nElement = 1;
						else if( tag.equalsIgnoreCase("ERROR_MSG") )         nElement = 2;
						else if( tag.equalsIgnoreCase("REG_RESULT") )      	nElement = 3;
						else if( tag.equalsIgnoreCase("ORA_MSG") )      	nElement = 4;
						
						else															nElement = -1;
						break;
					case XmlPullParser.END_TAG:
						xp.getName();
						break;
					case XmlPullParser.TEXT:
						String temp = xp.getText().trim();
						
						if( !temp.equals("") == true) {
							if( nElement == 0 ) {
								// Only a value of 0 decides here; any other number lets parsing go
								// on. Non-numeric text makes Integer.valueOf throw, which ends the
								// loop through the inner catch and keeps the code as it was.
								if( Integer.valueOf(temp) == 0 ) {
									ErrorMsg = "서버 연결이 원활하지 않습니다. 다시시도해 주세요.";
									nErrorCode = 1;
									break parseLoop;
								}
							}
							else if( nElement == 1 ) {
								// The comparison is case-sensitive, so only the exact text FALSE
								// marks the account as unknown.
								if( temp.equals("FALSE") ) {
									ErrorMsg = "등록되지 않은 계정입니다.";
									nErrorCode = 2;
									break parseLoop;
								}
							}
							else if( nElement == 2 ) {
								if( temp.length() > 0 ) {
									ErrorMsg = temp;
									nErrorCode = 3;
									break parseLoop;
								}
							}
							else if( nElement == 3 ) {
								// Only the part before the first colon counts: 1:OK gives the
								// success message, 0:ERR the failure message, and any other prefix
								// keeps the default text. The code is 0 in every case.
								String[] strMsg = temp.split(":");
								
								if( strMsg[0].equals("1") == true )
									ErrorMsg = "제품등록이 완료되었습니다.";
								else if( strMsg[0].equals("0") == true )
									ErrorMsg = "시스템 오류로 제품등록이 실패되었습니다. 고객지원센터(1500-0000)로 문의바랍니다.";
								
								nErrorCode = 0;
								break parseLoop;
							}
							else if( nElement == 4 ) {
								// Any non-empty ORA_MSG text, whatever it says, is shown as an
								// invalid product number.
								ErrorMsg = "유효하지 않은 제품번호입니다. 고객지원센터(1500-0000)로 문의바랍니다.";
								nErrorCode = 4;
								break parseLoop;
							}
						}
						break;
					}
					parserEvent = xp.next();
				}
				} catch(Exception e) {}
				
				// Clicks are enabled again once the reply is read, before the result dialog
				// appears.
				bInputButton = false;
				is.close();
			
				// onPostExecute already runs on the UI thread, so runOnUiThread runs this block
				// straight away.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						switch( nErrorCode ) {
						case 0:
						case 1:
						case 3:
						case 4:
						case 5:
							{
								AlertDialogEx dialog = new AlertDialogEx(Mando_Registration_Activity.this, true);
					    		dialog.setTitle("확인");
					    		dialog.setAlertText(ErrorMsg);
					    		dialog.show();
							}
							break;
						// An unknown account gets a two-button dialog whose positive button opens
						// the member sign-up page in a browser; the other codes show a
						// single-button dialog with ErrorMsg.
						case 2:
							{
								AlertDialogEx dialog = new AlertDialogEx(Mando_Registration_Activity.this, false);
					    		dialog.setTitle("확인");
					    		dialog.setAlertText(ErrorMsg);
					    		dialog.SetTwoBtnOKText("가입하기");
					    		dialog.SetTwoBtnCancelText("취소");
					    		dialog.setOnClickListener(new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if( which == DialogInterface.BUTTON_POSITIVE ) {
											Uri uri = Uri.parse("http://www.service.example/Homepage/Contents/member/agree");
											Intent intent = new Intent(Intent.ACTION_VIEW, uri);
											startActivity(intent);
										}
									}
					    		});
					    		dialog.show();
							}
							break;
						}
					}
				});
			}
			catch(Exception e) {}
			
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The reply body is kept as a string for onPostExecute; on an exception the task
				// returns false and mResultXml stays empty.
				mResultXml = mHttp.RequestGet(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
	}
}
