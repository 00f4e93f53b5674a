/*
 * Shows one saved parking spot on the map and lets the user send or share it. The position and
 * address arrive as Intent extras from the list screen and are copied into one ResultInfo that
 * both the send and share actions use. A location-change receiver is registered in onCreate and
 * unregistered in onDestroy, and the database helper is opened and closed in the same pair of
 * methods.
 */
package com.welvodor.app.sendtocar.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.map.BaiduMapEx;
import com.baidu.map.CoordConvert;
import com.baidu.mapapi.model.LatLng;
import com.kakao.link.KakaoLinkSender;
import com.welvodor.app.sendtocar.SearchCommonActivity;
import com.welvodor.app.sendtocar.layout.common.ProgressAlertDialog;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.welvodor.app.sendtocarBaidu.R;
import com.skplanet.tmap.ResultInfo;

import java.util.List;

public class Mando_Search_Parking_Location_View extends SearchCommonActivity implements View.OnClickListener {
    private BaiduMapEx mMap;
    private LatLng endPoint;

    private View btnBack, btnSend;
    private ImageButton btnCurrentPoint, btnLocationShow, btnSharePopup;

    private SendToCarDB mDBManager;
    private ProgressAlertDialog progressDlg;

    private boolean bLocationShow = true;

    private Handler mHandler = new Handler();

    private String strPathAddress;
    private ResultInfo mResultInfo = new ResultInfo();

    final BroadcastReceiver mLocationChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_LOCATION_CHANGED)) {
                intent.getDoubleExtra("lat", 0);
                intent.getDoubleExtra("long", 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mando_search_parking_location_view);

        btnSend = findViewById(R.id.sendLayout);
        btnBack = findViewById(R.id.btnBack);
        btnCurrentPoint = (ImageButton) findViewById(R.id.btnCurrentPoint);
        btnLocationShow = (ImageButton) findViewById(R.id.btnLocationShow);
        btnSharePopup = (ImageButton) findViewById(R.id.btnSharePopup);
        // Both buttons are hidden here and never shown again in this class, so their click cases
        // run only if something else makes them visible.
        btnLocationShow.setVisibility(View.GONE);
        btnSharePopup.setVisibility(View.GONE);

        btnSend.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnCurrentPoint.setOnClickListener(this);
        btnLocationShow.setOnClickListener(this);
        btnSharePopup.setOnClickListener(this);

        mMap = (BaiduMapEx)findViewById(R.id.map);

        Intent intent = getIntent();
        // A missing extra leaves the array null and the next line throws; the list screen always
        // sends two values, latitude first.
        double[] lat_long = intent.getDoubleArrayExtra("lat_long");

        endPoint = new LatLng(lat_long[0], lat_long[1]);
        strPathAddress = intent.getStringExtra("address");

        // The address also serves as the feature name, so readers of either field see the same
        // text.
        mResultInfo.SetAddress(strPathAddress);
        mResultInfo.SetFeatureName(strPathAddress);
        mResultInfo.SetLatitude(endPoint.latitude);
        mResultInfo.SetLongitude(endPoint.longitude);

        // The saved point is used as it is, since it was stored in the map's own coordinates.
        mMap.SetDstMarker(endPoint);
        mMap.SetMapCenter(endPoint);

        IntentFilter intentFilter = new IntentFilter(ACTION_LOCATION_CHANGED);
        registerReceiver(mLocationChangeReceiver, intentFilter);

        // mGpsLocation comes from SearchCommonActivity; when it is null a long toast is shown and
        // the screen still opens.
        if (mGpsLocation == null) {
            Toast.makeText(Mando_Search_Parking_Location_View.this, "GPS位置信息不存在不显示。", Toast.LENGTH_LONG).show();
        }

        mDBManager = new SendToCarDB(this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mLocationChangeReceiver);
        mDBManager.Close();

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
            finish();
            break;
        case R.id.sendLayout:
            // Sending first records the spot in history, then builds a longitude:latitude string
            // in whole microdegrees.
            mDBManager.InsertHistory(mResultInfo);

            LatLng conv = CoordConvert.BD09ToGCJ02(mResultInfo.GetLatitude(), mResultInfo.GetLongitude());
            // Example: converted latitude 31.25 and longitude 121.5 give "121500000:31250000"; the
            // cast truncates toward zero.
            String strTemp = String.format("%d:%d", (long)(conv.longitude * 1000000), (long)(conv.latitude * 1000000));
            // The flag is true when GetAudioMode returns a positive value.
            GenerateQR(strTemp, mDBManager.GetAudioMode() > 0);
            break;
        case R.id.btnCurrentPoint:
            // Centres the map on the current location that BaiduMapEx holds statically.
            mMap.SetMapCenter(BaiduMapEx.mCurLocation);
            break;
        case R.id.btnSharePopup:
            List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
            boolean isInstalled = false;
            // Scans every installed package for the one named in the literal and stops at the
            // first match.
            for (int i=0 ; i < packages.size() ; i++) {
                if (packages.get(i).packageName.equals("com.kakao.talk")) {
                    isInstalled = true;
                    break;
                }
            }

            if (!isInstalled) {
                // Without that app installed, a market: URI opens its store listing instead of
                // sharing.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.kakao.talk"));
                startActivity(intent);
            } else {
                KakaoLinkSender.ShareKakaoLink(this, mResultInfo);
            }
            break;
        case R.id.btnLocationShow:
            // The flag starts true, so the first tap sets it false and shows the _on icon.
            bLocationShow = !bLocationShow;
            btnLocationShow.setImageResource((bLocationShow) ? R.drawable.search_ic_quick_route_off : R.drawable.search_ic_quick_route_on);
            break;
        }
    }
}
