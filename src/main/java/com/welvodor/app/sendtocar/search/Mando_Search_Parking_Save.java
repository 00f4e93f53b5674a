/*
 * Saves a new parking spot from a photo, or edits the memo of a saved one. onCreate picks one of
 * three entry modes from the Intent action: a shared image, ACTION_MODIFY with a database index,
 * or any other action with a photo file as the data Uri, and each mode ends with a content Uri for
 * the image. LoadImageTask then resolves the file path, reads any GPS position from the EXIF data,
 * shows a reduced preview and starts a reverse-geocoding request whose answer replaces the address
 * text. The agree button writes what these steps left in the fields: a memo update for edits and a
 * full insert otherwise.
 */
package com.welvodor.app.sendtocar.search;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.map.BaiduSearchUtil;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.welvodor.app.sendtocar.SearchCommonActivity;
import com.welvodor.app.sendtocar.layout.common.EditTextEx;
import com.welvodor.app.sendtocar.layout.common.UserFontTextView;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.welvodor.app.sendtocarBaidu.R;
import com.skplanet.tmap.ResultInfo;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class Mando_Search_Parking_Save extends SearchCommonActivity implements View.OnClickListener {
    private SendToCarDB mDBManager;
    private ImageView previewImg;
    private UserFontTextView location;
    private EditTextEx etMemo;

    private View btnAgree, btnCancel;

    private InputMethodManager IMM;

    private ResultInfo mResultInfo = new ResultInfo();
    private BaiduSearchUtil mSearchUtil;

    /**
     * These stay 0 when the photo has no GPS EXIF data. They hold BD-09, as the map does.
     */
    private double dLat = 0f;
    private double dLong = 0f;
    private String mImagePath = "";
    /**
     * Set when the image came from another app's share; edit mode is tracked separately by
     * isModifyCall.
     */
    private boolean isOutCallProcess = false;
    private boolean isModifyCall = false;
    /**
     * Database index of the row being edited, used only when isModifyCall is true.
     */
    private int modifyIndex = 0;

    /**
     * Hides the keyboard when the memo field sees a key before the input method does.
     */
    final EditTextEx.OnKeyPreImeListener mKeyPreImeListener = new EditTextEx.OnKeyPreImeListener() {
        @Override
        public void OnkeyPreImeChange(KeyEvent event) {
            IMM.hideSoftInputFromWindow(etMemo.getWindowToken(), 0);
        }
    };

    final TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean bFlag = false;
            // Only the done action is consumed; returning false for other actions leaves their
            // default handling in place.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                IMM.hideSoftInputFromWindow(v.getWindowToken(), 0);
                bFlag = true;
            }

            return bFlag;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.mando_search_parking_save);
        super.onCreate(savedInstanceState);

        IMM = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        previewImg = (ImageView)findViewById(R.id.previewImg);
        location = (UserFontTextView)findViewById(R.id.location);
        etMemo = (EditTextEx)findViewById(R.id.etMemo);
        etMemo.SetOnKeyPreImeListener(mKeyPreImeListener);
        etMemo.setOnEditorActionListener(mEditorActionListener);
        etMemo.clearFocus();

        btnAgree = findViewById(R.id.btnAgree);
        btnCancel = findViewById(R.id.btnCancel);

        btnAgree.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        Intent intent = getIntent();
        Uri uri = null;
        mDBManager = new SendToCarDB(this);
        // The action must not be null here; every launch from the list screen sets one.
        if (intent.getAction().equals(Intent.ACTION_SEND)) {
            isOutCallProcess = true;
            Bundle extras = intent.getExtras();
            // A shared image arrives as a stream Uri, which is used as it is.
            uri = (Uri) extras.get(Intent.EXTRA_STREAM);
        } else if (intent.getAction().equals("ACTION_MODIFY")) {
            isModifyCall = true;

            int dbIndex = intent.getIntExtra("index", 0);
            // The stored row supplies the image path and memo; its coordinates and address stay
            // unchanged because only the memo is updated later.
            ResultInfo info = mDBManager.SelectParking(dbIndex);

            File mImageFile = new File(info.GetImgURL());
            uri = getImageContentUri(mImageFile);

            modifyIndex = info.GetIndex();
            etMemo.setText(info.GetMemo());
        } else {
            // The camera flow sends a file Uri, whose path is looked up in the media store or
            // added to it to get a content Uri.
            File mImageFile = new File(intent.getData().getPath());
            uri = getImageContentUri(mImageFile);
        }

        // The address of the photo's position replaces the no-GPS text when it arrives.
        mSearchUtil = new BaiduSearchUtil(this);
        mSearchUtil.SetOnCompleteListener(new BaiduSearchUtil.OnCompleteListener() {
            @Override
            public void OnSearchError(String error) {
            }

            @Override
            public void OnComplete(ArrayList<ResultInfo> resultList, boolean isSearchAddress) {
            }

            @Override
            public void OnConvertComplete(String address) {
                location.setText(address);
            }
        });

        // The task starts after the listener is set, so any conversion it requests has a place to
        // report to.
        new LoadImageTask().execute(uri);
    }

    private class LoadImageTask extends AsyncTask<Uri, Void, Void> {
        /**
         * Placeholder shown first; it stays as the address unless a GPS position exists and the
         * conversion completes.
         */
        String strAddress = "没有GPS位置信息";

        @Override
        protected Void doInBackground(Uri... params) {
            try {
                // Any exception from here on skips the rest, leaving the preview empty and dLat
                // and dLong at 0; mImagePath stays empty if this call fails.
                mImagePath = getImagePath(params[0]);
                ExifInterface exif = new ExifInterface(mImagePath);
                if (exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null) {
                    // EXIF positions are GPS (WGS84) ones
                    LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                            .coord(new LatLng(dms2Dbl(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE)),
                                    dms2Dbl(exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)))).convert();
                    dLat = bd.latitude;
                    dLong = bd.longitude;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                // One eighth per side: a 4000x3000 photo decodes at 500x375.
                options.inSampleSize = 8;
                InputStream is = getContentResolver().openInputStream(params[0]);
                final Bitmap src = BitmapFactory.decodeStream(is, null, options);
                is.close();

                // Views may only be changed on the UI thread, so the results are posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        previewImg.setImageBitmap(src);
                        previewImg.bringToFront();
                        location.setText(strAddress);
                        // A latitude of exactly 0 counts as no position, the same as the field
                        // default.
                        if (dLat != 0)
                            mSearchUtil.convertPOIToAddress(new LatLng(dLat, dLong));
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED keeps the list screen from reloading.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
            setResult(RESULT_CANCELED);
            finish();
            break;
        case R.id.btnAgree:
            if (isModifyCall) {
                // Edit mode changes only the memo; the image, coordinates and address stay as
                // stored.
                mDBManager.ModifyParking(modifyIndex, etMemo.getText().toString());
                setResult(RESULT_OK);
                finish();
            } else {
                mResultInfo.SetImgURL(mImagePath);
                mResultInfo.SetLatitude(dLat);
                mResultInfo.SetLongitude(dLong);
                mResultInfo.SetMemo(etMemo.getText().toString());
                // The address is whatever the label shows at tap time: the converted address if it
                // has arrived, otherwise the placeholder.
                mResultInfo.SetAddress(location.getText().toString());

                mDBManager.InsertParking(mResultInfo);
                setResult(RESULT_OK);
                finish();
            }

            break;
        }
    }

    /**
     * Resolves a content URI to a file path through the DATA column. A null cursor or zero rows
     * makes this throw; a cursor is closed either way.
     */
    private String getImagePath(Uri uriPath) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor;

        cursor = getContentResolver().query(uriPath, proj, null, null, null);
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }

    private Uri getImageContentUri( File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);
        Uri uri = null;
        if ((cursor != null) && (cursor.moveToFirst())) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            uri = Uri.withAppendedPath(baseUri, "" + id);
        } else {
            // When the file is not indexed yet, an existing file gets a new media-store row
            // holding its path and the insert's Uri is returned; a missing file gives null.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                uri = getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                uri = null;
            }
        }
        if (cursor != null)
            cursor.close();

        return uri;
    }

    // Converts an EXIF "deg/1,min/1,sec/1" rational string to decimal degrees; 999.0 on parse failure.
    private double dms2Dbl(String sDMS) {
        // 999.0 comes back only when the degrees part fails; a later failure keeps the sum built
        // so far.
        double dRV = 999.0;

        try {
            String[] DMSs = sDMS.split(",", 3);

            String[] s = DMSs[0].split("/", 2);
            // Example: "30/1,15/1,36/1" gives 30 + 15/60 + 36/3600 = 30.26.
            dRV = (new Double(s[0]) / new Double(s[1]));

            s = DMSs[1].split("/", 2);
            dRV += (new Double(s[0]) / new Double(s[1]) / 60);

            s = DMSs[2].split("/", 2);
            dRV += (new Double(s[0]) / new Double(s[1]) / 3600);
        } catch (Exception e) {}

        return dRV;
    }
}
