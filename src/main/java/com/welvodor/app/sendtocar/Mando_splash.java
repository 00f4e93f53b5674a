/*
 * Runs the start-up screen as a chain of steps driven through mHandler. Each step does its check
 * and then sends the message for the next step, and mStep records which step is current. After a
 * 1.5-second delay the chain starts at the GPS check. The app version check leads to an update
 * prompt or to the plug-in service check, the service check leads to the GPS check, and the GPS
 * check leads to MainProcess. MainProcess saves a location passed in the launch link, then opens
 * the search screen and closes the splash, while onResume uses mStep to continue the chain after a
 * return from the location settings.
 */
package com.welvodor.app.sendtocar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.welvodor.app.sendtocar.layout.common.AlertDialogEx;
import com.welvodor.app.sendtocar.layout.common.UserFontTextView;
import com.welvodor.app.sendtocar.search.Mando_Search_Main;
import com.welvodor.app.sendtocar.utils.MandoVersionCheck;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.welvodor.app.sendtocar.utils.Utils;
import com.welvodor.app.sendtocarBaidu.R;
import com.soldatra.library.log.AppLog;
import com.skplanet.tmap.ResultInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Mando_splash extends Activity implements MandoVersionCheck.OnVersionCheckerListener{
	
	// Constant Number
	private final static int MANDO_SERVICE_LAST_VERSION = 6;
	// Variables
	private UserFontTextView mVersion;
	private View progressBg;
	private AlertDialogEx dialog;
	private boolean mIsFirstStart = true;
	/**
	 * Current step: 0 update prompt, 1 service check, 2 GPS check, 3 app version check, 4 main
	 * process. Message 3 sets step 4 and message 4 sets step 3.
	 */
	private int mStep = -1;
	
	/**
	 * Message codes name the step to run: 0 update popup, 1 service check, 2 GPS check, 3 main
	 * process, 4 app version check. The handler is created with the activity on the main thread,
	 * so steps run there even when a worker thread such as MoranSetup's sends the message.
	 */
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch( msg.what ) {
			case 0:
				mStep = 0;
				ShowUpdatePopup();
				break;
			case 1:
				mStep = 1;
				MandoServiceChecker();
				break;
			case 2:
				mStep = 2;
				ShowGPSCheckPopup();
				break;
			case 3:
				mStep = 4;
				MainProcess();
				break;
			case 4:
				mStep = 3;
				AppVersionCheck();
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mando_splash);
		
		DisplayInfo info = new DisplayInfo(this);
		
		AppLog.e(this, "DispDensity ::" + info.GetDispDensity());
		AppLog.e(this, "GetDispDensityDPI ::" + info.GetDispDensityDPI());
		AppLog.e(this, "GetDispHeightDPI ::" + info.GetDispHeightDPI());
		AppLog.e(this, "GetDispWidthDPI ::" + info.GetDispWidthDPI());
		AppLog.e(this, "GetDispHeightPixel ::" + info.GetDispHeightPixel());
		AppLog.e(this, "GetDispWidthPixel ::" + info.GetDispWidthPixel());
		
		UserFontTextView.AddTypeface(this);
		
		progressBg = findViewById(R.id.progressBg);
		mVersion = (UserFontTextView)findViewById(R.id.txtVersion);
		mVersion.setText("App Version : " + Utils.GetPackageVersion(this));
		
		progressBg.setVisibility(View.VISIBLE);
		// The spinner is shown during the delay; the chain then begins at the GPS check (message
		// 2).
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(2);
			}
		}, 1500);
	}
	
	@Override
	public void onBackPressed() {
		// Back is ignored so the start-up chain cannot be left halfway.
		return;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Skipped on the first resume, which follows onCreate, so only a return to this screen
		// counts.
		if( mIsFirstStart == false )
		{
			if( dialog == null || dialog.isShowing() == false )
			{
				switch(mStep)
				{
				// Coming back while still at the GPS step with no dialog showing, as after a visit
				// to the location settings, moves on to the main screen whatever the GPS state now
				// is.
				case 2:	// Check GPS
					mHandler.sendEmptyMessage(3);
					break;
				}
			}
		}
		
		mIsFirstStart = false;
	}
	
	@Override
	public void OnVersion(boolean bSuccess, int versionCode) {
		// A newer server version code than the installed one, e.g. 12 against 11, prompts for an
		// update; an equal or older code or a failed check goes straight to the service check.
		if( bSuccess == true ) {
			int currentVersion = Utils.GetPackageVersionCode(this);
			if( versionCode > currentVersion ) {
				mHandler.sendEmptyMessage(0);	// Update Question Popup
			}
			else {
				mHandler.sendEmptyMessage(1); 	// MandoService Version Check
			}
		}
		else {
			mHandler.sendEmptyMessage(1); 	// MandoService Version Check
		}
	}
	
	private void AppVersionCheck(){
		MandoVersionCheck ck = new MandoVersionCheck(this, this);
		
		String strUrl = "http://s2c.service.example/Service.asmx/GetLastestVersionForAndroid";
		ck.GetVersion(strUrl);
	}
	
	private void ShowUpdatePopup() {
		dialog = new AlertDialogEx(Mando_splash.this, false); 
        dialog.setTitle("Version Check");
        dialog.setAlertText("该应用程序的最新版本发布了, 你想不想去更新页面?");
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if( which == DialogInterface.BUTTON_POSITIVE ) {
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW); 
					intent.setData(Uri.parse("market://details?id=" + getPackageName())); 
					startActivity(intent);
					
					// The splash closes after sending the user to the store listing, so the chain
					// stops here.
					finish();
				}
				else {
					mHandler.sendEmptyMessage(1); 	// MandoService Version Check
				}
			}
        });
        dialog.show();
	}
	
	/**
	 * Worker thread that empties the SendToCar folder on external storage, unpacks the bundled
	 * moran.zip asset into it, and then starts the app version check (message 4). File.delete
	 * removes plain files and empty folders only, so a folder that still has contents is left.
	 */
	private void MoranSetup() {
		Thread mWorkingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// moran.zip setup 로직
				File mDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "SendToCar");
				if (!mDir.exists()) { mDir.mkdirs(); }
				
				File[] files = mDir.listFiles();
				for(File file : files) {
					file.delete();
				}
				
				try {
					ZipInputStream zip = new ZipInputStream(getAssets().open("moran/moran.zip"));
					ZipEntry ze = null;
					while((ze = zip.getNextEntry()) != null) {
						// Entry names are relative paths, e.g. maps/a.dat is written to
						// SendToCar/maps/a.dat, so a name with a slash needs its parent folders
						// created first.
						String filename = mDir.getAbsolutePath() + File.separator + ze.getName();

						if(ze.getName().indexOf("/") != -1) {
							// exactract directory 
							File fmd = new File(filename).getParentFile();
						   
							if(!fmd.exists()) {
								if(!fmd.mkdirs()){
									throw new IOException("Unable to create folder " + fmd);
								}
							}
						}

						// Open file for writing and setup streams
						@SuppressWarnings("resource")
						FileOutputStream fout = new FileOutputStream(filename);
					      
						// read from zip file and write to the file output stream
						byte[] bytes = new byte[1024];
						// Copies the current entry in 1024-byte chunks until read returns -1 at
						// the end of that entry.
						for (int c = zip.read(bytes); c != -1; c = zip.read(bytes)) {
							fout.write(bytes, 0, c);
						}
						   
						// close file
						zip.closeEntry();
						fout.close();
					}
				}
				catch (IOException e) {
					// An I/O error stops the unpacking, but the chain still goes on below.
					e.printStackTrace();
				}
				
				// Views may only be touched on the UI thread, hence runOnUiThread; the message can
				// be sent directly because mHandler runs on the main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressBg.setVisibility(View.VISIBLE);
					}
				});
				mHandler.sendEmptyMessage(4);
			}
		});
		mWorkingThread.start();
	}
	
	private void MandoServiceChecker() {
		dialog = new AlertDialogEx(Mando_splash.this, false);
		dialog.setTitle("Autolink PlugIn");
		
		// A missing plug-in offers install or closes the splash. An installed one older than
		// MANDO_SERVICE_LAST_VERSION offers an update that can be skipped, e.g. version 5 prompts
		// while 6 goes straight on.
		if( isInstalledService() == false ) {
			dialog.setAlertText("服务插件未安装, 安装完成后, 请SendToCar服务.");
			dialog.SetTwoBtnOKText("Install");
			dialog.SetTwoBtnCancelText("取消");
			dialog.setOnClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if( which == DialogInterface.BUTTON_POSITIVE ) {
						// Opens the store page; onResume only continues from step 2, so with mStep
						// at 1 the chain waits here.
						InstallServicePackage();
					}
					else {
						finish();
					}
				}
			});
			dialog.show();
		}
		else {
			// 버전 확인
			if( GetServiceVersion() < MANDO_SERVICE_LAST_VERSION )
			{
				dialog.setAlertText("你需要更新的插件服务");
				dialog.SetTwoBtnOKText("Update");
				dialog.SetTwoBtnCancelText("取消");
				dialog.setOnClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if( which == DialogInterface.BUTTON_POSITIVE ) {
							InstallServicePackage();
						}
						else {
							mHandler.sendEmptyMessage(2);	// Check GPS
						}
					}
				});
				dialog.show();
			}
			else {
				mHandler.sendEmptyMessage(2);	// Check GPS
			}
		}
	}
	
	private void ShowGPSCheckPopup() {
		// Check GPS
		if( Utils.checkGPS(this) == false )
		{
			dialog = new AlertDialogEx(Mando_splash.this, false); 
	        dialog.setTitle("GPS Check");
	        dialog.setAlertText("打开GPS, 就可以更精确地定位.");
	        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if( which == DialogInterface.BUTTON_POSITIVE ) {
						// The chain continues in onResume when the user comes back from the
						// settings screen.
						startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
					else {
						// Call Main Activity
						mHandler.sendEmptyMessage(3);
					}
				}
	        });
	        dialog.show();
		}
		else {
			// SendToCar Main Activity로 전환
			mHandler.sendEmptyMessage(3);
		}
	}
	
	private void MainProcess() {
		SendToCarDB DBManager = new SendToCarDB(this.getApplicationContext());
		DBManager.GetDirectMenu();
		
		Intent gintent = getIntent();
		// Stays the literal empty string when the intent has no data, because getData() returns
		// null and the exception is caught; the reference comparison below then takes the else
		// branch.
		String str="";
		try
		{
			str=gintent.getData().toString();
		}
		catch(Exception e){}
		if(str!="")
		{
		String[] strPos=str.replace("SendToCarBaidu://starActivity?", "").split(",");
		double latitude,longitude;
		String featureName,address;
		try
		{
		latitude=Double.parseDouble(strPos[0]);
		longitude=Double.parseDouble(strPos[1]);
		featureName=strPos[2];
		address=strPos[3];
		
		ResultInfo info=new ResultInfo();
		info.SetLatitude(latitude);
		info.SetLongitude(longitude);
		info.SetFeatureName(featureName);
		info.SetAddress(address);
		DBManager.SetLastPOI(info);
		}
		// a link without latitude, longitude, name and address opens the main screen as it is
		catch(Exception e){}
		DBManager.Close();

		Intent i = new Intent(this, Mando_Search_Main.class);
		// CLEAR_TOP removes any activities above an existing search screen, and finish takes the
		// splash off the back stack.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
		}
		else
		{
			DBManager.Close();
			Intent i = new Intent(this, Mando_Search_Main.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
	}
	
	/**
	 * The service counts as installed when a package with exactly this name is in the
	 * installed-package list.
	 */
	private boolean isInstalledService() {
		List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
		for(int i=0;i<packages.size();i++) {
			String packageName = packages.get(i).packageName;
			if( packageName.equals("com.welvodor.mandoservice") )
				return true;
		}
		return false;
	}
	
	private int GetServiceVersion() {
		List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
		for(int i=0;i<packages.size();i++) {
			String packageName = packages.get(i).packageName;
			if( packageName.equals("com.welvodor.mandoservice") )
				return packages.get(i).versionCode;
		}
		// Falls back to 1 when the package is absent, which is below MANDO_SERVICE_LAST_VERSION.
		return 1;
	}
	
	private void InstallServicePackage() {
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		intent.setData(Uri.parse("market://details?id=com.welvodor.mandoservice")); 
		startActivity(intent);
	}
}
