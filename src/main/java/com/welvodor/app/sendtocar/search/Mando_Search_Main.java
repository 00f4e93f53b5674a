package com.welvodor.app.sendtocar.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.map.BaiduMapEx;
import com.baidu.map.BaiduSearchUtil;
import com.baidu.map.CoordConvert;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.kakao.link.KakaoLinkSender;
import com.welvodor.app.sendtocar.SearchCommonActivity;
import com.welvodor.app.sendtocar.layout.common.AlertDialogEx;
import com.welvodor.app.sendtocar.layout.common.EditTextEx;
import com.welvodor.app.sendtocar.layout.common.ProgressAlertDialog;
import com.welvodor.app.sendtocar.layout.common.Search_Voice_control;
import com.welvodor.app.sendtocar.layout.common.UserFontTextView;
import com.welvodor.app.sendtocar.search.service.ReservationService;
import com.welvodor.app.sendtocar.search.service.ShakeService;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.welvodor.app.sendtocarBaidu.R;
import com.soldatra.library.log.AppLog;
import com.skplanet.tmap.ResultInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Handles every button click itself in onClick, which drops clicks while a sound QR is playing or
 * while the quick menu is still animating.
 */
public class Mando_Search_Main extends SearchCommonActivity implements View.OnClickListener
{
    // Request codes for startActivityForResult
    private static final int REQUEST_ADDR_LOAD = 1;
    /**
     * Each request code selects one branch in onActivityResult, so the four values must stay
     * distinct.
     */
    private static final int REQUEST_ADDR_SAVE = 2;
    /**
     * Logged in onActivityResult in hex, so 16 appears as 0x10 and 17 as 0x11.
     */
    private static final int REQUEST_LAST_SENT_LIST = 16;
    private static final int REQUEST_FAVORITE_LIST = 17;

    private RelativeLayout titleLayout, contentHolder;
    private ImageButton btnSNDMode;
    public ImageButton btnHide;
    private UserFontTextView locationSearchText, reserveInfo;
    private ImageView locationSearchImg;
    private SearchResultAdapter mAdapter;
    private View btnVoiceRecog, btnSend, btnSendList, btnFavorite, btnReserve, btnParkingList,
            btnRegHome, btnRegOffice, btnCurrentPoint, btnFavoritePopup, btnSharePopup, btnInputEnter,
            locationSearch, loadAddress, saveAddress;
    /**
     * Static so the search listener can reach it through the class name; it is made visible when a
     * keyword, voice or address search starts and hidden in OnComplete, which OnSearchError also
     * ends in.
     */
    public static View g_progressBg;

    private UserFontTextView mFeatureName, mAddress, searchSort;
    private EditTextEx mSearchEditView;
    private ListView mSearchResultList;
    /**
     * The selected destination, shared by all click handlers. A latitude (or, for reserving, a
     * longitude) of 0 counts as no destination, and the handlers then either do nothing or show a
     * notice.
     */
    private ResultInfo mCurrentInfo = new ResultInfo();
    private BaiduMapEx mMap;
    private InputMethodManager IMM;
    private static final boolean EVENT_CREATE = false;
    private Search_Voice_control layoutVoice;
    private View layoutBottom, btnQuickSend, btnQuickSendList, btnQuickFavorite, btnQuickParking, btnQuickPos,
            btnQuickZoomIn, btnQuickZoomOut;
    private BaiduSearchUtil searchUtil;
    /**
     * Static and replaced by each onCreate; the adapter's delete and favorite handlers and the
     * confirmation dialogs use it, and onDestroy closes it.
     */
    private static SendToCarDB mDBManager;
    /**
     * true sorts search results by GetDistance, false keeps them in GetIndex order; the searchSort
     * label shows the current choice.
     */
    private boolean mIsDistanceSort = true;
    /**
     * mIsFullMap is true while the bottom panel is hidden and the quick menu stands in for it;
     * mIsAnimating is true while the quick menu's last animation runs, and onClick ignores clicks
     * during that time.
     */
    private boolean mIsFullMap = false, mIsAnimating = false, mIsLocationSearchOn = false;
    private ProgressAlertDialog progressDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // Android requires the window feature request before any content is set, so this call must
        // stay ahead of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.mando_search_main);
        super.onCreate(savedInstanceState);

        IMM = (InputMethodManager) (this.getSystemService(Context.INPUT_METHOD_SERVICE));
        mFeatureName = (UserFontTextView) findViewById(R.id.featureName);
        mAddress = (UserFontTextView) findViewById(R.id.address);
        mFeatureName.setText("");
        mAddress.setText("");

        mDBManager = new SendToCarDB(this);
        mMap = (BaiduMapEx) findViewById(R.id.map);
        mMap.SetOnMapLongClickListener(mapLongClickListener);

        searchUtil = new BaiduSearchUtil(this);
        searchUtil.SetOnCompleteListener(mSearchCompleteListener);

        mFeatureName.setOnClickListener(this);
        mAddress.setOnClickListener(this);

        // A saved POI with latitude or longitude 0 is treated as absent, so the screen then starts
        // with empty labels and no marker.
        final ResultInfo lastInfo = mDBManager.GetLastPOI();
        if (lastInfo != null && lastInfo.GetLongitude() != 0 && lastInfo.GetLatitude() != 0)
        {
            mCurrentInfo = lastInfo;
            mFeatureName.setText(lastInfo.GetFeatureName());
            mAddress.setText(lastInfo.GetAddress());
            mMap.SetDstMarker(new LatLng(lastInfo.GetLatitude(), lastInfo.GetLongitude()));
            mMap.SetMapCenter(new LatLng(lastInfo.GetLatitude(), lastInfo.GetLongitude()));
        }

        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        contentHolder = (RelativeLayout) findViewById(R.id.contentHolder);
        btnSNDMode = (ImageButton) findViewById(R.id.btnSNDMode);
        btnVoiceRecog = findViewById(R.id.btnVoiceRecog);
        btnSend = findViewById(R.id.sendLayout);

        mSearchResultList = (ListView) findViewById(R.id.searchList);

        // The stored audio mode is a flag: any value above 0 shows the audible icon and makes a
        // sent QR audible, and 0 or below means inaudible.
        int nRet = mDBManager.GetAudioMode();
        Log.e("MyTag", "::: Mode :: " + nRet);
        btnSNDMode.setImageResource((nRet > 0) ? R.drawable.search_title_ic_mode_audible
                : R.drawable.search_title_ic_mode_inaudible);
        btnSNDMode.setOnClickListener(this);
        btnVoiceRecog.setOnClickListener(this);

        btnSend.setOnClickListener(this);
        // Turns off the system click sound for the send button only.
        btnSend.setSoundEffectsEnabled(false);

        layoutBottom = findViewById(R.id.bottomLayout);

        layoutVoice = (Search_Voice_control) findViewById(R.id.voiceLayout);
        layoutVoice.SetOnResultListener(mVoiceResultListener);

        loadAddress = findViewById(R.id.loadAddress);
        saveAddress = findViewById(R.id.saveAddress);
        locationSearch = findViewById(R.id.locationSearch);

        loadAddress.setOnClickListener(this);
        saveAddress.setOnClickListener(this);
        locationSearch.setOnClickListener(this);

        mSearchEditView = (EditTextEx) findViewById(R.id.searchText);
        mSearchEditView.setOnEditorActionListener(mSearchEditListener);
        mSearchEditView.setOnFocusChangeListener(mSearchEditFocusListener);
        mSearchEditView.SetOnKeyPreImeListener(mEditKeyPreImeListener);
        // The field starts without focus and the list hidden, because gaining focus is what opens
        // the search-history list through mSearchEditFocusListener.
        mSearchEditView.clearFocus();
        mSearchResultList.setVisibility(View.INVISIBLE);

        btnSendList = findViewById(R.id.btnSendList);
        btnFavorite = findViewById(R.id.btnFavorite);
        btnReserve = findViewById(R.id.btnReserve);
        btnParkingList = findViewById(R.id.btnParkingList);
        btnHide = (ImageButton) findViewById(R.id.btnHide);
        btnRegHome = findViewById(R.id.btnRegHome);
        btnRegOffice = findViewById(R.id.btnRegOffice);

        btnSendList.setOnClickListener(this);
        btnFavorite.setOnClickListener(this);
        btnReserve.setOnClickListener(this);
        btnParkingList.setOnClickListener(this);
        btnHide.setOnClickListener(this);
        btnRegHome.setOnClickListener(this);
        btnRegOffice.setOnClickListener(this);

        btnCurrentPoint = findViewById(R.id.btnCurrentPoint);
        btnFavoritePopup = findViewById(R.id.btnFavoritePopup);
        btnSharePopup = findViewById(R.id.btnSharePopup);
        btnInputEnter = findViewById(R.id.btnInputEnter);

        btnCurrentPoint.setOnClickListener(this);
        btnFavoritePopup.setOnClickListener(this);
        btnSharePopup.setOnClickListener(this);
        btnInputEnter.setOnClickListener(this);

        reserveInfo = (UserFontTextView) findViewById(R.id.reserveInfo);
        g_progressBg = findViewById(R.id.progressBg);
        searchSort = (UserFontTextView) findViewById(R.id.searchSort);

        searchSort.setOnClickListener(this);

        // At start the map container sits between the title bar and the bottom panel.
        MapResize(layoutBottom.getId());

        btnQuickSend = findViewById(R.id.btnQuickSend);
        btnQuickZoomIn = findViewById(R.id.btnQuickZoomIn);
        btnQuickZoomOut = findViewById(R.id.btnQuickZoomOut);
        btnQuickSendList = findViewById(R.id.btnQuickRecent);
        btnQuickFavorite = findViewById(R.id.btnQuickFavorite);
        btnQuickPos = findViewById(R.id.btnQuickPos);
        btnQuickParking = findViewById(R.id.btnQuickParking);

        btnQuickSend.setOnClickListener(this);
        btnQuickZoomIn.setOnClickListener(this);
        btnQuickZoomOut.setOnClickListener(this);
        btnQuickSendList.setOnClickListener(this);
        btnQuickFavorite.setOnClickListener(this);
        btnQuickPos.setOnClickListener(this);
        btnQuickParking.setOnClickListener(this);

        // The quick menu is only used in full-map mode, so it starts hidden; with mIsFullMap false
        // this call also resets the stacked margins to their collapsed values.
        QuickMenuVisable(false);

        // The route toggle button is hidden, but its label and icon are still set so findPathMap
        // finds them ready.
        findViewById(R.id.locationSearch).setVisibility(View.GONE);
        locationSearchText = (UserFontTextView) findViewById(R.id.locationSearchText);
        locationSearchImg = (ImageView) findViewById(R.id.locationSearchImg);
        locationSearchText.setText(mIsLocationSearchOn ? "경로숨기기" : "경로보이기");
        locationSearchImg
                .setBackgroundResource(mIsLocationSearchOn ? R.drawable.search_ic_route_off : R.drawable.search_ic_route_on);

        // Both receivers are unregistered in onDestroy; each registration here must keep its
        // matching unregister there.
        IntentFilter intentFilter = new IntentFilter(ACTION_LOCATION_CHANGED);
        registerReceiver(mLocationChangeReceiver, intentFilter);

        IntentFilter reserveFilter = new IntentFilter(ReservationService.ACTION_RESERVE_SEND_COMPLETE);
        registerReceiver(mReserveReceiver, reserveFilter);
    }

    /**
     * Shows or hides all seven quick buttons at once. Outside full-map mode it also collapses the
     * layout that QuickMenuShow left behind: bottom margins go back to 0 and both zoom buttons
     * return to the parking button's left margin. In full-map mode the margins stay as they are.
     */
    private void QuickMenuVisable(boolean bShow)
    {
        btnQuickSend.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
        btnQuickZoomIn.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
        btnQuickZoomOut.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
        btnQuickSendList.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
        btnQuickFavorite.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
        btnQuickPos.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
        btnQuickParking.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);

        if (mIsFullMap == false)
        {
            int marginLeft;

            RelativeLayout.LayoutParams parkingParams = (RelativeLayout.LayoutParams) btnQuickParking.getLayoutParams();
            parkingParams.bottomMargin = 0;
            btnQuickParking.setLayoutParams(parkingParams);
            marginLeft = parkingParams.leftMargin;

            RelativeLayout.LayoutParams posParams = (RelativeLayout.LayoutParams) btnQuickPos.getLayoutParams();
            posParams.bottomMargin = 0;
            btnQuickPos.setLayoutParams(posParams);

            RelativeLayout.LayoutParams recentParams = (RelativeLayout.LayoutParams) btnQuickSendList.getLayoutParams();
            recentParams.bottomMargin = 0;
            btnQuickSendList.setLayoutParams(recentParams);

            RelativeLayout.LayoutParams favoriteParams = (RelativeLayout.LayoutParams) btnQuickFavorite.getLayoutParams();
            favoriteParams.bottomMargin = 0;
            btnQuickFavorite.setLayoutParams(favoriteParams);

            RelativeLayout.LayoutParams zoomOutParams = (RelativeLayout.LayoutParams) btnQuickZoomOut.getLayoutParams();
            zoomOutParams.leftMargin = marginLeft;
            btnQuickZoomOut.setLayoutParams(zoomOutParams);

            RelativeLayout.LayoutParams zoomInParams = (RelativeLayout.LayoutParams) btnQuickZoomIn.getLayoutParams();
            zoomInParams.leftMargin = marginLeft;
            btnQuickZoomIn.setLayoutParams(zoomInParams);
        }
    }

    /**
     * Shows the quick buttons, then slides them out in 500 ms: favorite, recent, position and
     * parking rise by 1, 2, 3 and 4 of their own heights, and zoom-out and zoom-in move right by 1
     * and 2 of their own widths. The animations do not fill after, so each view snaps back when it
     * ends, and the end listener then sets margins that hold the buttons where the animation
     * stopped.
     */
    private void QuickMenuShow(final boolean bShow)
    {
        QuickMenuVisable(bShow);

        Animation ta1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, bShow ? -1 : 1);

        ta1.setDuration(500);
        ta1.setFillEnabled(true);

        Animation ta2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, bShow ? -2 : 2);

        ta2.setDuration(500);
        ta2.setFillEnabled(true);

        Animation ta3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, bShow ? -3 : 3);

        ta3.setDuration(500);
        ta3.setFillEnabled(true);

        Animation ta4 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, bShow ? -4 : 4);

        ta4.setDuration(500);
        ta4.setFillEnabled(true);

        Animation ta5 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, bShow ? 1 : -1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);

        ta5.setDuration(500);
        ta5.setFillEnabled(true);

        Animation ta6 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, bShow ? 2 : -2,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);

        ta6.setDuration(500);
        ta6.setFillEnabled(true);

        // Only ta6 carries a listener; all six animations start together and last 500 ms, so its
        // end marks the end of the whole set.
        ta6.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
                mIsAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                int marginLeft;

                RelativeLayout.LayoutParams parkingParams = (RelativeLayout.LayoutParams) btnQuickParking.getLayoutParams();
                // Sizes are read at the end, when the views have been laid out. For example, with
                // buttons 60 px high the parking button rests at bottomMargin 240, position at
                // 180, recent at 120 and favorite at 60.
                parkingParams.bottomMargin = bShow ? btnQuickParking.getHeight() * 4 : 0;
                btnQuickParking.setLayoutParams(parkingParams);
                marginLeft = parkingParams.leftMargin;

                RelativeLayout.LayoutParams posParams = (RelativeLayout.LayoutParams) btnQuickPos.getLayoutParams();
                posParams.bottomMargin = bShow ? btnQuickPos.getHeight() * 3 : 0;
                btnQuickPos.setLayoutParams(posParams);

                RelativeLayout.LayoutParams recentParams = (RelativeLayout.LayoutParams) btnQuickSendList.getLayoutParams();
                recentParams.bottomMargin = bShow ? btnQuickSendList.getHeight() * 2 : 0;
                btnQuickSendList.setLayoutParams(recentParams);

                RelativeLayout.LayoutParams favoriteParams = (RelativeLayout.LayoutParams) btnQuickFavorite.getLayoutParams();
                favoriteParams.bottomMargin = bShow ? btnQuickFavorite.getHeight() : 0;
                btnQuickFavorite.setLayoutParams(favoriteParams);

                RelativeLayout.LayoutParams zoomOutParams = (RelativeLayout.LayoutParams) btnQuickZoomOut.getLayoutParams();
                // With a 60 px button width and a left margin of 20, zoom-out ends at a left
                // margin of 80 and zoom-in at 140, to the right of the parking column; when
                // hiding, both fall back to the parking button's margin.
                zoomOutParams.leftMargin = bShow ? zoomOutParams.leftMargin + btnQuickZoomOut.getWidth() : marginLeft;
                btnQuickZoomOut.setLayoutParams(zoomOutParams);

                RelativeLayout.LayoutParams zoomInParams = (RelativeLayout.LayoutParams) btnQuickZoomIn.getLayoutParams();
                zoomInParams.leftMargin = bShow ? zoomInParams.leftMargin + btnQuickZoomIn.getWidth() * 2 : marginLeft;
                btnQuickZoomIn.setLayoutParams(zoomInParams);

                // Cleared only here, so onClick stays blocked for the full 500 ms of the
                // animation.
                mIsAnimating = false;
            }
        });

        btnQuickFavorite.startAnimation(ta1);
        btnQuickSendList.startAnimation(ta2);
        btnQuickPos.startAnimation(ta3);
        btnQuickParking.startAnimation(ta4);
        btnQuickZoomOut.startAnimation(ta5);
        btnQuickZoomIn.startAnimation(ta6);
    }

    /**
     * Anchors the map container below the title bar and above the given view id. addRule replaces
     * an earlier ABOVE rule rather than adding a second one, so each call moves the anchor;
     * btnHide passes -1 as the panel slides away.
     */
    private void MapResize(int aboveRes)
    {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) contentHolder.getLayoutParams();
        param.addRule(RelativeLayout.BELOW, titleLayout.getId());
        param.addRule(RelativeLayout.ABOVE, aboveRes);
        contentHolder.setLayoutParams(param);
    }

    @Override
    protected void onResume()
    {
        // The reservation stored in the database decides what the screen shows. If one exists but
        // ReservationService reports that it is not alive, the service is started again so the
        // reservation is still handled.
        ResultInfo info = mDBManager.GetReserved();
        if (info != null)
        {
            reserveInfo.setText(info.GetAddress());
            reserveInfo.setVisibility(View.VISIBLE);
            btnReserve.setSelected(true);

            if (ReservationService.aliveService == false)
                startService(new Intent(getApplicationContext(), ReservationService.class));
        }
        else
        {
            reserveInfo.setVisibility(View.INVISIBLE);
            btnReserve.setSelected(false);
        }
        // super.onResume runs after the reservation state has been shown.
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        // The keyboard is hidden before the switch, so every accepted click also closes it.
        if (IsPlaySoundQR() == false && mIsAnimating == false)
        {
            IMM.hideSoftInputFromWindow(mSearchEditView.getWindowToken(), 0);
            switch (v.getId())
            {
                case R.id.featureName:
                case R.id.address:
                {
                    // Only re-centers the map; nothing happens when no destination is set.
                    if (mCurrentInfo.GetLatitude() != 0)
                    {
                        mMap.SetMapCenter(new LatLng(mCurrentInfo.GetLatitude(), mCurrentInfo.GetLongitude()));
                    }
                }
                    break;

                case R.id.locationSearch:
                {
                    // Flips the route flag; findPathMap then updates the label and icon to match.
                    mIsLocationSearchOn = mIsLocationSearchOn == true ? false : true;
                    findPathMap();
                }
                    break;

                case R.id.loadAddress:
                {
                    // Picks a postal-address row from the contacts; onActivityResult reads its
                    // formatted address and geocodes it.
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setData(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI);
                    startActivityForResult(intent, REQUEST_ADDR_LOAD);
                }
                    break;

                case R.id.saveAddress:
                {
                    // Needs a destination, because the picked contact gets mCurrentInfo's address
                    // written into it in onActivityResult.
                    if (mCurrentInfo.GetLatitude() != 0)
                    {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setData(ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, REQUEST_ADDR_SAVE);
                    }
                }
                    break;

                case R.id.btnReserve:
                {
                    // Reserving toggles: an existing reservation is removed, and shake and the
                    // pilot tone service are stopped by broadcast. Otherwise the current destination
                    // is stored and ShakeService is started. A zero longitude ignores the press.
                    if (mCurrentInfo.GetLongitude() != 0)
                    {
                        // The stored reservation, not the button's selected state, decides which
                        // way the toggle goes.
                        if (mDBManager.GetReserved() != null)
                        {
                            reserveInfo.setVisibility(View.INVISIBLE);
                            btnReserve.setSelected(false);
                            mDBManager.RemoveReserved();
                            sendBroadcast(new Intent(ShakeService.ACTION_SHAKE_STOP));
                            sendBroadcast(new Intent(ReservationService.ACTION_RESERVATION_STOP));

                            Toast.makeText(getApplicationContext(), "取消预约.", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            reserveInfo.setText(mCurrentInfo.GetAddress());
                            reserveInfo.setVisibility(View.VISIBLE);
                            btnReserve.setSelected(true);
                            mDBManager.InsertReserved(mCurrentInfo);
                            startService(new Intent(getApplicationContext(), ShakeService.class));

                            Toast.makeText(getApplicationContext(),
                                    String.format("预约设为 \"%s\".", mCurrentInfo.GetFeatureName()), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                    break;

                case R.id.btnFavorite:
                case R.id.btnQuickFavorite:
                {
                    Intent intent = new Intent(this, Mando_Search_FavoriteList.class);
                    // CLEAR_TOP reuses the list activity if it is already on the stack; its choice
                    // comes back through REQUEST_FAVORITE_LIST and the static g_result.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, REQUEST_FAVORITE_LIST);
                }
                    break;

                case R.id.btnSendList:
                case R.id.btnQuickRecent:
                {
                    // The chosen entry comes back through REQUEST_LAST_SENT_LIST and
                    // Mando_Search_SendList.g_result.
                    Intent intent = new Intent(this, Mando_Search_SendList.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, REQUEST_LAST_SENT_LIST);
                }
                    break;

                case R.id.btnParkingList:
                case R.id.btnQuickParking:
                {
                    // Started without a request code, so nothing from this screen comes back here.
                    Intent intent = new Intent(this, Mando_Search_Parking_Location.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                    break;

                case R.id.sendLayout:
                case R.id.btnQuickSend:
                {
                    // Sending needs a destination; without one only a notice dialog appears.
                    if (mCurrentInfo.GetLatitude() == 0)
                    {
                        AlertDialogEx dlg = new AlertDialogEx(this, true);
                        dlg.setTitle("通知");
                        dlg.setAlertText("指定的地址(坐标) 不存在。");
                        dlg.show();
                    }
                    else
                    {
                        // The destination is added to the sent history before the QR is made.
                        mDBManager.InsertHistory(mCurrentInfo);

                        // Converts BD-09 to GCJ-02, then scales both coordinates by 1,000,000 and
                        // truncates toward zero, longitude first. For example, a converted
                        // longitude of 121.5 and latitude of 31.25 give "121500000:31250000".
                        LatLng conv = CoordConvert.BD09ToGCJ02(mCurrentInfo.GetLatitude(), mCurrentInfo.GetLongitude());
                        String strTemp = String.format("%d:%d", (long) (conv.longitude * 1000000), (long) (conv.latitude * 1000000));
                        // The second argument is true when the stored audio mode is above 0.
                        GenerateQR(strTemp, (mDBManager.GetAudioMode() > 0) ? true : false);
                    }
                }
                    break;

                case R.id.btnSNDMode:
                {
                    int nRet = mDBManager.GetAudioMode();
                    Log.e("MyTag", "Press ::: Mode :: " + nRet);
                    // Stores the opposite of the old mode (above 0 becomes 0, anything else
                    // becomes 1), and the icon is chosen from the old value with the cases
                    // swapped, so it matches the newly stored mode.
                    mDBManager.SetAudioMode((nRet > 0) ? 0 : 1);
                    btnSNDMode.setImageResource((nRet > 0) ? R.drawable.search_title_ic_mode_inaudible
                            : R.drawable.search_title_ic_mode_audible);
                }
                    break;

                case R.id.btnInputEnter:
                {
                    if (mSearchEditView.getText().length() > 0)
                    {
                        // Moving focus to the title bar takes it off the search field before the
                        // search starts.
                        titleLayout.requestFocus();
                        searchUtil.SearchKeyword(mSearchEditView.getText().toString());
                        g_progressBg.setVisibility(View.VISIBLE);
                    }
                }
                    break;

                case R.id.searchSort:
                {
                    // The label switches between the two sort names; visible search results are
                    // then re-sorted, while a visible history list keeps its stored order.
                    mIsDistanceSort = (mIsDistanceSort == true) ? false : true;
                    searchSort.setText(mIsDistanceSort ? "거리순" : "정확도");

                    if (mSearchResultList.getVisibility() == View.VISIBLE)
                    {
                        if (mAdapter.GetIsHistory() == false)
                        {
                            if (mAdapter != null)
                            {
                                // ArrayAdapter sorts the list it was built on, so the rows reorder
                                // in place.
                                mAdapter.sort(mIsDistanceSort ? comperatorDistance : comperatorMatch);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                    break;

                case R.id.btnVoiceRecog:
                {
                    // The voice panel takes the bottom panel's place under the map. In full-map
                    // mode the quick menu is hidden while it shows; onBackPressed or a voice
                    // result restores whichever of the two was there before.
                    MapResize(layoutVoice.getId());
                    if (mIsFullMap == true)
                        QuickMenuVisable(false);
                    layoutBottom.setVisibility(View.GONE);
                    layoutVoice.setVisibility(View.VISIBLE);
                    layoutVoice.voiceStart();
                }
                    break;

                case R.id.btnCurrentPoint:
                {
                    // BaiduMapEx.mCurLocation stays null until a location has been found, so only
                    // a toast appears until then.
                    if (BaiduMapEx.mCurLocation == null)
                    {
                        Toast.makeText(getApplicationContext(), "GPS Searching", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        mMap.SetMapCenter(BaiduMapEx.mCurLocation);
                    }
                }
                    break;

                case R.id.btnFavoritePopup:
                {
                    if (mCurrentInfo.GetLatitude() != 0)
                    {
                        AlertDialogEx dialog = new AlertDialogEx(this, false);
                        dialog.setTitle("添加到收藏夹");
                        dialog.setAlertText(String.format("你想添加 \"%s\" 到收藏夹?", mCurrentInfo.GetFeatureName()));
                        dialog.setOnClickListener(new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (which == DialogInterface.BUTTON_POSITIVE)
                                {
                                    // Only the positive button stores the favorite; any other
                                    // button just closes the dialog.
                                    mDBManager.InsertFavorite(mCurrentInfo);
                                }
                            }
                        });
                        dialog.show();
                    }
                }
                    break;

                case R.id.btnSharePopup:
                {
                    if (mCurrentInfo.GetLatitude() == 0)
                    {
                        AlertDialogEx dialog = new AlertDialogEx(this, true);
                        dialog.setTitle("分享入住");
                        dialog.setAlertText("请设置您的目的地.");
                        dialog.show();
                    }
                    else
                    {
                        // Scans the installed packages for the one named in the loop. If it is
                        // missing, the store page for it is opened; otherwise KakaoLinkSender
                        // shares mCurrentInfo.
                        List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
                        boolean isInstalled = false;
                        for (int i = 0; i < packages.size(); i++)
                        {
                            PackageInfo packageInfo = packages.get(i);
                            if (packageInfo.packageName.equals("com.kakao.talk"))
                            {
                                isInstalled = true;
                                break;
                            }
                        }

                        if (!isInstalled)
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=com.kakao.talk"));
                            startActivity(intent);
                        }
                        else
                        {
                            KakaoLinkSender.ShareKakaoLink(this, mCurrentInfo);
                        }
                    }
                }
                    break;

                case R.id.btnHide:
                {
                    // Ignored while the voice panel is showing, because that panel has taken over
                    // the space under the map.
                    if (layoutVoice.getVisibility() != View.VISIBLE)
                    {
                        // Leaving full-map mode has no animation: the map is anchored above the
                        // bottom panel again, the quick menu is hidden and collapsed, and the
                        // panel reappears.
                        if (mIsFullMap == true)
                        {
                            MapResize(layoutBottom.getId());
                            QuickMenuVisable(false);
                            layoutBottom.setVisibility(View.VISIBLE);

                            btnHide.setImageResource(R.drawable.search_ic_download);
                            // Always ends as false here, because this branch only runs when
                            // mIsFullMap is true.
                            mIsFullMap = mIsFullMap ? false : true;
                        }
                        else
                        {
                            // Slides the bottom panel down by the parent's full height over 500
                            // ms. The map is unanchored and the quick menu is shown when the slide
                            // starts; the panel is removed and mIsFullMap set when it ends.
                            Animation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1.0f);

                            ta.setDuration(500);
                            ta.setAnimationListener(new Animation.AnimationListener()
                            {

                                @Override
                                public void onAnimationStart(Animation animation)
                                {
                                    MapResize(-1);
                                    // mIsFullMap is still false while this runs, so
                                    // QuickMenuVisable inside QuickMenuShow first resets the
                                    // stacked margins before the buttons animate out again.
                                    QuickMenuShow(true);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation)
                                {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation)
                                {
                                    layoutBottom.setVisibility(View.GONE);
                                    btnHide.setImageResource(R.drawable.search_ic_upload);
                                    // Becomes true here, after the slide, so a btnHide press
                                    // during the slide still takes this animated branch.
                                    mIsFullMap = mIsFullMap ? false : true;
                                }

                            });

                            layoutBottom.startAnimation(ta);
                        }
                    }
                }
                    break;

                case R.id.btnRegHome:
                {
                    if (mCurrentInfo.GetLatitude() == 0)
                    {
                        AlertDialogEx dialog = new AlertDialogEx(this, true);
                        dialog.setTitle("确认目的地");
                        dialog.setAlertText("未设置家庭地址");
                        dialog.show();
                    }
                    else
                    {
                        AlertDialogEx dialog = new AlertDialogEx(this, false);
                        dialog.setTitle("已设为回家");
                        dialog.setAlertText(String.format("是否设 \"%s\" 目的地为回家?", mCurrentInfo.GetFeatureName()));
                        dialog.setOnClickListener(new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (which == DialogInterface.BUTTON_POSITIVE)
                                {
                                    // The home entry is stored as the same truncated
                                    // "longitude:latitude" GCJ-02 string that the send button
                                    // encodes.
                                    LatLng conv = CoordConvert.BD09ToGCJ02(mCurrentInfo.GetLatitude(), mCurrentInfo.GetLongitude());
                                    String strTemp = String.format("%d:%d", (long) (conv.longitude * 1000000),
                                            (long) (conv.latitude * 1000000));
                                    mDBManager.SetQuickHome(strTemp);
                                }
                            }
                        });
                        dialog.show();
                    }
                }
                    break;

                case R.id.btnRegOffice:
                {
                    if (mCurrentInfo.GetLatitude() == 0)
                    {
                        AlertDialogEx dialog = new AlertDialogEx(this, true);
                        dialog.setTitle("确认目的地");
                        dialog.setAlertText("未设置公司地址");
                        dialog.show();
                    }
                    else
                    {
                        AlertDialogEx dialog = new AlertDialogEx(this, false);
                        dialog.setTitle("已设为去公司");
                        dialog.setAlertText(String.format("是否设 \"%s\" 目的地为去公司?", mCurrentInfo.GetFeatureName()));
                        dialog.setOnClickListener(new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (which == DialogInterface.BUTTON_POSITIVE)
                                {
                                    // The office entry uses the same "longitude:latitude" format
                                    // as home, stored with SetQuickCompany.
                                    LatLng conv = CoordConvert.BD09ToGCJ02(mCurrentInfo.GetLatitude(), mCurrentInfo.GetLongitude());
                                    String strTemp = String.format("%d:%d", (long) (conv.longitude * 1000000),
                                            (long) (conv.latitude * 1000000));
                                    mDBManager.SetQuickCompany(strTemp);
                                }
                            }
                        });
                        dialog.show();
                    }
                }
                    break;

                case R.id.btnQuickPos:
                {
                    if (mCurrentInfo.GetLatitude() != 0)
                    {
                        mMap.SetMapCenter(new LatLng(mCurrentInfo.GetLatitude(), mCurrentInfo.GetLongitude()));
                    }
                }
                    break;

                case R.id.btnQuickZoomOut:
                {
                    // Zooming has no guard on the destination, so it works with an empty map.
                    mMap.ZoomOut();
                }
                    break;
                case R.id.btnQuickZoomIn:
                {
                    mMap.ZoomIn();
                }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Each branch acts only on RESULT_OK; a cancelled picker or list leaves the current
        // destination unchanged.
        if (requestCode == REQUEST_ADDR_LOAD)
        {
            if (resultCode == RESULT_OK)
            {
                AppLog.e(this, "0x01 RESULT OK");
                // Reads the formatted address of the picked row and geocodes it; the reply arrives
                // in mSearchCompleteListener with the progress cover shown meanwhile.
                Cursor cursor = getContentResolver().query(data.getData(),
                        new String[] { ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS },
                        null, null, null);
                cursor.moveToFirst();
                String address = cursor.getString(0);
                cursor.close();
                searchUtil.SearchAddress(address);
                g_progressBg.setVisibility(View.VISIBLE);
            }
        }
        else if (requestCode == REQUEST_ADDR_SAVE)
        {
            if (resultCode == RESULT_OK)
            {
                AppLog.e(this, "0x02 RESULT OK");
                // Opens the picked contact for editing with mCurrentInfo's address prefilled as
                // its postal address.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setData(data.getData());
                intent.putExtra(ContactsContract.Intents.Insert.POSTAL, mCurrentInfo.GetAddress());
                startActivity(intent);
            }
        }
        else if (requestCode == REQUEST_LAST_SENT_LIST)
        {
            if (resultCode == RESULT_OK)
            {
                AppLog.e(this, "0x10 RESULT OK");
                // The list activity hands its choice back through a static field, not through the
                // result Intent.
                mCurrentInfo = Mando_Search_SendList.g_result;

                // The marker and centering run 200 ms later on mHandler, while the labels, the
                // last POI and the route state change at once.
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mMap.SetDstMarker(new LatLng(mCurrentInfo.GetLatitude(), mCurrentInfo.GetLongitude()));
                        mMap.SetMapCenter(new LatLng(mCurrentInfo.GetLatitude(), mCurrentInfo.GetLongitude()));
                    }
                }, 200);

                mFeatureName.setText(mCurrentInfo.GetFeatureName());
                mAddress.setText(mCurrentInfo.GetAddress());
                mDBManager.SetLastPOI(mCurrentInfo);
                findPathMap();
            }
        }
        else if (requestCode == REQUEST_FAVORITE_LIST)
        {
            if (resultCode == RESULT_OK)
            {
                AppLog.e(this, "0x11 RESULT OK");
                // Like the sent list, the favorite list hands back its entry through a static
                // field, and the map update is deferred by 200 ms.
                mCurrentInfo = Mando_Search_FavoriteList.g_result;

                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mMap.SetDstMarker(new LatLng(mCurrentInfo.GetLatitude(), mCurrentInfo.GetLongitude()));
                        mMap.SetMapCenter(new LatLng(mCurrentInfo.GetLatitude(), mCurrentInfo.GetLongitude()));
                    }
                }, 200);

                mFeatureName.setText(mCurrentInfo.GetFeatureName());
                mAddress.setText(mCurrentInfo.GetAddress());
                mDBManager.SetLastPOI(mCurrentInfo);
                findPathMap();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back unwinds one layer per press: first the voice panel, then the result or history list,
     * and only then a dialog confirming exit.
     */
    @Override
    public void onBackPressed()
    {
        // Takes focus off the search field so it does not keep the focus it had when the list was
        // opened.
        titleLayout.requestFocus();
        if (layoutVoice.getVisibility() == View.VISIBLE)
        {
            layoutVoice.voiceStop();

            // Restores whichever of the bottom panel or quick menu the voice panel replaced, based
            // on mIsFullMap.
            if (mIsFullMap == false)
                layoutBottom.setVisibility(View.VISIBLE);
            else
                QuickMenuVisable(true);

            layoutVoice.setVisibility(View.GONE);
            MapResize(layoutBottom.getId());
        }
        else if (mSearchResultList.getVisibility() == View.VISIBLE)
        {
            mSearchResultList.setVisibility(View.GONE);
            // Clearing the text leaves the field empty for the next search; the list opens again
            // only when the field regains focus.
            mSearchEditView.setText("");
        }
        else
        {
            AlertDialogEx dialog = new AlertDialogEx(this, false);
            dialog.setTitle("通知");
            dialog.setAlertText("您确定要退出导航吗?");
            dialog.setOnClickListener(new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (which == DialogInterface.BUTTON_POSITIVE)
                    {
                        Mando_Search_Main.this.finish();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * The unregister calls pair with the registerReceiver calls in onCreate; unregistering a
     * receiver that was never registered would throw.
     */
    @Override
    protected void onDestroy()
    {
        unregisterReceiver(mLocationChangeReceiver);
        unregisterReceiver(mReserveReceiver);
        layoutVoice.Destroy();
        mDBManager.Close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning false means no options menu is shown.
        return false;
    }

    /**
     * Keeps the route toggle's label and icon in step with mIsLocationSearchOn and is called after
     * every destination change. With the toggle on, and both mGpsLocation and mCurrentInfo
     * present, it opens a ProgressAlertDialog.
     */
    private void findPathMap()
    {
        locationSearchText.setText(mIsLocationSearchOn ? "경로숨기기" : "경로보이기");
        locationSearchImg
                .setBackgroundResource(mIsLocationSearchOn ? R.drawable.search_ic_route_off : R.drawable.search_ic_route_on);

        if (mIsLocationSearchOn == true)
        {
            if (mGpsLocation != null && mCurrentInfo != null)
            {
                progressDlg = new ProgressAlertDialog(this);
                progressDlg.show();
            }
        }
    }

    /**
     * When the reservation service reports the reserved destination as sent, the reservation label
     * and button are reset; the database entry is not touched here.
     */
    final BroadcastReceiver mReserveReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(ReservationService.ACTION_RESERVE_SEND_COMPLETE))
            {
                Mando_Search_Main.this.reserveInfo.setVisibility(View.INVISIBLE);
                Mando_Search_Main.this.btnReserve.setSelected(false);
            }
        }
    };

    /**
     * A long press makes that point the destination at once, as a new ResultInfo with only
     * coordinates; its name and address arrive later in OnConvertComplete.
     */
    final BaiduMap.OnMapLongClickListener mapLongClickListener = new BaiduMap.OnMapLongClickListener()
    {
        @Override
        public void onMapLongClick(LatLng latlng)
        {
            AppLog.e(Mando_Search_Main.this, "Longtiude : " + latlng.longitude);
            AppLog.e(Mando_Search_Main.this, "Latitude : " + latlng.latitude);

            mMap.SetDstMarker(latlng);
            mMap.SetMapCenter(latlng);

            mCurrentInfo = new ResultInfo();
            mCurrentInfo.SetLatitude(latlng.latitude);
            mCurrentInfo.SetLongitude(latlng.longitude);

            // Asks for the address of the pressed point; the answer arrives in OnConvertComplete.
            searchUtil.convertPOIToAddress(latlng);
        }
    };

    /**
     * Any key event that reaches the field before the keyboard, such as back, hides the keyboard.
     */
    final EditTextEx.OnKeyPreImeListener mEditKeyPreImeListener = new EditTextEx.OnKeyPreImeListener()
    {
        @Override
        public void OnkeyPreImeChange(KeyEvent event)
        {
            IMM.hideSoftInputFromWindow(mSearchEditView.getWindowToken(), 0);
        }
    };

    /**
     * Gaining focus opens the stored search history, if any, as a list with delete buttons; an
     * empty history shows nothing. Losing focus does nothing here.
     */
    final View.OnFocusChangeListener mSearchEditFocusListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View view, boolean hasFocus)
        {
            if (hasFocus == true)
            {
                ArrayList<ResultInfo> mList = mDBManager.SelectSearchHistory();
                if (!mList.isEmpty())
                {
                    mAdapter = new SearchResultAdapter(getApplicationContext(), mList, true);
                    // The list update is posted to mHandler so it runs on the main thread after
                    // the focus change has finished.
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mSearchResultList.setVisibility(View.VISIBLE);
                            mSearchResultList.bringToFront();
                            mSearchResultList.setAdapter(mAdapter);
                            mSearchResultList.invalidate();
                        }
                    });
                }
            }
        }
    };

    /**
     * A voice result fills the search field and searches it as a keyword, then puts back the
     * bottom panel or quick menu, closes the voice panel and re-anchors the map above the bottom
     * panel.
     */
    final Search_Voice_control.OnResultListener mVoiceResultListener = new Search_Voice_control.OnResultListener()
    {
        @Override
        public void OnResult(String strResult)
        {
            mSearchEditView.setText(strResult);
            searchUtil.SearchKeyword(mSearchEditView.getText().toString());
            if (mIsFullMap == false)
                layoutBottom.setVisibility(View.VISIBLE);
            else
                QuickMenuVisable(true);

            layoutVoice.setVisibility(View.GONE);

            g_progressBg.setVisibility(View.VISIBLE);
            MapResize(Mando_Search_Main.this.layoutBottom.getId());
        }
    };

    /**
     * Only the IME's Done action is handled. An empty field returns false, and a search start
     * returns true to consume the action.
     */
    final TextView.OnEditorActionListener mSearchEditListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
        {
            if (actionId != EditorInfo.IME_ACTION_DONE)
            {
                return false;
            }
            IMM.hideSoftInputFromWindow(textView.getWindowToken(), 0);
            titleLayout.requestFocus();

            if (mSearchEditView.getText().length() > 0)
            {
                searchUtil.SearchKeyword(textView.getText().toString());
                g_progressBg.setVisibility(View.VISIBLE);
            }
            else
            {
                return false;
            }

            return true;
        }
    };

    /**
     * Serves both the search-history list (with delete buttons) and the search-result list (with
     * distances). ArrayAdapter keeps the list it is given, so itemList, sort and remove all work
     * on one and the same list.
     */
    private class SearchResultAdapter extends ArrayAdapter<ResultInfo>
    {
        private ArrayList<ResultInfo> itemList;
        private boolean mIsHistory = false;
        /**
         * Set by a long press so that the click which follows on release does not also select the
         * row; either dialog button clears it.
         */
        private boolean isLongTouch = false;

        public SearchResultAdapter(Context context, ArrayList<ResultInfo> objects, boolean isHistory)
        {
            super(context, 0, objects);
            itemList = objects;
            mIsHistory = isHistory;
        }

        public boolean GetIsHistory()
        {
            return mIsHistory;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row is rebound in full below, including its tags and listeners, because
            // it may have shown another position before.
            View v = convertView;
            if (v == null)
            {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.mando_search_result_list_item, null, false);
            }

            View itemLayout = v.findViewById(R.id.itemLayout);
            UserFontTextView itemFeatureName = (UserFontTextView) itemLayout.findViewById(R.id.itemFeatureName);
            UserFontTextView itemAddress = (UserFontTextView) itemLayout.findViewById(R.id.itemAddress);
            UserFontTextView itemDistance = (UserFontTextView) itemLayout.findViewById(R.id.itemDistance);
            ImageButton btnDelete = (ImageButton) itemLayout.findViewById(R.id.itemDelete);

            itemFeatureName.setSelected(true);
            itemFeatureName.setText(itemList.get(position).GetFeatureName());
            itemAddress.setText(itemList.get(position).GetAddress());

            // Distances below 2000 are shown with two decimals and a "Km" suffix, so 1.234 becomes
            // "1.23Km"; 2000 or more shows "None Distance".
            double distance = itemList.get(position).GetDistance();
            String strTemp = "None Distance";

            if (distance < 2000)
            {
                strTemp = String.format("%.2fKm", distance);
            }

            itemDistance.setText(strTemp);

            // Both tags hold the current position so the listeners, which are created once per
            // bind, know which entry was touched.
            itemLayout.setTag(position);
            btnDelete.setTag(position);

            // History rows show the delete button and hide the distance; result rows do the
            // reverse.
            btnDelete.setVisibility(mIsHistory ? View.VISIBLE : View.INVISIBLE);
            itemDistance.setVisibility(mIsHistory ? View.INVISIBLE : View.VISIBLE);

            btnDelete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Removes the entry from the stored history and from the adapter's list, so
                    // the row disappears at once.
                    final int index = (Integer) v.getTag();
                    mDBManager.RemoveSearchHistory(itemList.get(index));
                    mAdapter.remove(itemList.get(index));
                    mAdapter.notifyDataSetChanged();
                }
            });

            itemLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A short tap selects the row as destination: the map updates after 500 ms,
                    // the entry is saved to search history and as the last POI, and back is
                    // pressed to close the list.
                    if (isLongTouch == false)
                    {
                        UserFontTextView itemFeatureName = (UserFontTextView) v.findViewById(R.id.itemFeatureName);
                        AppLog.i(getContext(), "Item name : " + itemFeatureName.getText());

                        final int index = (Integer) v.getTag();
                        mCurrentInfo = itemList.get(index);

                        mHandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mMap.SetDstMarker(new LatLng(mCurrentInfo.GetLatitude(), mCurrentInfo.GetLongitude()));
                                mMap.SetMapCenter(new LatLng(mCurrentInfo.GetLatitude(), mCurrentInfo.GetLongitude()));
                            }
                        }, 500);

                        mFeatureName.setText(mCurrentInfo.GetFeatureName());
                        mAddress.setText(mCurrentInfo.GetAddress());

                        mDBManager.InsertSearchHistory(mCurrentInfo);
                        mDBManager.SetLastPOI(mCurrentInfo);

                        findPathMap();
                        IMM.hideSoftInputFromWindow(mSearchEditView.getWindowToken(), 0);

                        // The list is visible at this point, so onBackPressed hides it and clears
                        // the search text rather than opening the exit dialog.
                        onBackPressed();
                    }
                }
            });

            itemLayout.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    final int index = (Integer) v.getTag();
                    isLongTouch = true;

                    AlertDialogEx dialog = new AlertDialogEx(Mando_Search_Main.this, false);
                    dialog.setTitle("收藏夹 添加");
                    dialog.setAlertText(String.format("目的地 \"%s\" 是否添加到收藏夹?", itemList.get(index).GetFeatureName()));
                    dialog.setOnClickListener(new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (which == DialogInterface.BUTTON_POSITIVE)
                            {
                                mDBManager.InsertFavorite(itemList.get(index));
                                isLongTouch = false;
                            }
                            else
                            {
                                isLongTouch = false;
                            }
                        }
                    });
                    dialog.show();
                    // Returning false leaves the long press unconsumed, so the click listener
                    // still fires on release; isLongTouch, already true, makes it do nothing.
                    return false;
                }
            });
            return v;
        }
    }

    /**
     * Used for new search results when distance order is on, and again when searchSort switches to
     * it.
     */
    final Comparator<ResultInfo> comperatorDistance = new Comparator<ResultInfo>()
    {
        @Override
        public int compare(ResultInfo lhs, ResultInfo rhs)
        {
            // Sorts ascending by distance; equal distances compare as 0.
            return Double.compare(lhs.GetDistance(), rhs.GetDistance());
        }
    };

    /**
     * Used when searchSort switches back to accuracy, restoring the order the search produced.
     */
    final Comparator<ResultInfo> comperatorMatch = new Comparator<ResultInfo>()
    {
        @Override
        public int compare(ResultInfo lhs, ResultInfo rhs)
        {
            // Sorts ascending by GetIndex, the order the search returned. Equal indexes compare as
            // 0.
            return Integer.compare(lhs.GetIndex(), rhs.GetIndex());
        }
    };

    final BaiduSearchUtil.OnCompleteListener mSearchCompleteListener = new BaiduSearchUtil.OnCompleteListener()
    {
        @Override
        public void OnComplete(ArrayList<ResultInfo> info, boolean bLoadAddrBook)
        {
            AppLog.e(getApplicationContext(), "OnComplete");
            // The progress cover is hidden first, on success, on empty results and on error alike.
            Mando_Search_Main.g_progressBg.setVisibility(View.INVISIBLE);

            // An empty list, including the one OnSearchError passes, only shows a failure dialog;
            // the current destination stays as it was.
            if (info.size() == 0)
            {
                AlertDialogEx dialog = new AlertDialogEx(Mando_Search_Main.this, true);
                dialog.setTitle("搜索失败");
                dialog.setAlertText("搜索结果不存在.");
                dialog.show();
            }
            else
            {
                // A single hit from an address-book lookup is applied directly as the destination,
                // without the list; any other outcome goes to the result list.
                if (info.size() == 1 && bLoadAddrBook == true)
                {
                    ResultInfo result = info.get(0);

                    mCurrentInfo = result;
                    mMap.SetDstMarker(new LatLng(result.GetLatitude(), result.GetLongitude()));
                    mMap.SetMapCenter(new LatLng(result.GetLatitude(), result.GetLongitude()));

                    mFeatureName.setText(result.GetFeatureName());
                    mAddress.setText(result.GetAddress());

                    mDBManager.InsertSearchHistory(result);
                    mDBManager.SetLastPOI(result);
                    findPathMap();
                }
                else
                {
                    mAdapter = new SearchResultAdapter(getApplicationContext(), info, false);
                    // In accuracy mode no sort is done, because the results already arrive in
                    // their search order.
                    if (mIsDistanceSort)
                        mAdapter.sort(comperatorDistance);

                    // The list is shown through mHandler so the view changes run on the main
                    // thread.
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mSearchResultList.setVisibility(View.VISIBLE);
                            mSearchResultList.bringToFront();
                            mSearchResultList.setAdapter(mAdapter);
                            mSearchResultList.invalidate();
                        }
                    });
                }
            }
        }

        // Completes a long-press pick: the one returned string becomes both the name and the
        // address of mCurrentInfo, which is then drawn and saved as the last POI.
        @Override
        public void OnConvertComplete(final String address)
        {
            // Posted to mHandler so the view and database updates run on the main thread.
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mCurrentInfo.SetFeatureName(address);
                    mCurrentInfo.SetAddress(address);

                    mFeatureName.setText(address);
                    mAddress.setText(address);

                    mMap.SetDstMarker(new LatLng(mCurrentInfo.GetLatitude(), mCurrentInfo.GetLongitude()));

                    mDBManager.SetLastPOI(mCurrentInfo);
                    findPathMap();
                }
            });

        }

        // A failed search or lookup ends as one that found nothing.
        @Override
        public void OnSearchError(String strMsg)
        {
            OnComplete(new ArrayList<ResultInfo>(), false);
        }
    };

    /**
     * Registered in onCreate for ACTION_LOCATION_CHANGED; it reads the "lat" and "long" extras,
     * each defaulting to 0 when absent.
     */
    final BroadcastReceiver mLocationChangeReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(ACTION_LOCATION_CHANGED))
            {
                double lat = intent.getDoubleExtra("lat", 0);
                double lng = intent.getDoubleExtra("long", 0);
            }
        }
    };

    /**
     * Created with the activity on the main thread, so its posted Runnables run there; it defers
     * map and list updates from callbacks and list handlers.
     */
    final Handler mHandler = new Handler();
}
