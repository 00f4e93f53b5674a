/*
 * Lists saved parking spots and starts the flows that add, view, edit or delete them. Rows come
 * from SendToCarDB.SelectParking into one ArrayList that the activity and its adapter share, so
 * removing an entry and invalidating the adapter updates the screen. Adding a spot is a chain: the
 * add button gives the camera an output file, the camera result opens Mando_Search_Parking_Save
 * with that file's Uri, and a RESULT_OK from the save screen reloads the list from the database.
 * Editing opens the same save screen with a row index and reloads the same way.
 */
package com.welvodor.app.sendtocar.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvodor.app.sendtocar.SearchCommonActivity;
import com.welvodor.app.sendtocar.layout.common.AlertDialogEx;
import com.welvodor.app.sendtocar.layout.common.UserFontTextView;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.welvodor.app.sendtocarBaidu.R;
import com.soldatra.library.log.AppLog;
import com.skplanet.tmap.ResultInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Mando_Search_Parking_Location extends SearchCommonActivity implements View.OnClickListener {
    /**
     * Request codes that tell onActivityResult which screen answered; SAVE_LOCATION is used for
     * both new and edited spots, so either one reloads the list.
     */
    protected static final int SAVE_LOCATION = 32;
    protected static final int TAKE_CAMERA = 16;

    private SendToCarDB mDBManager;
    private ListView mParkingList;
    private ParkingListAdapter mAdapter;
    private ArrayList<ResultInfo> mParkingListInfo;

    private UserFontTextView notiMsg;
    private View btnBack;
    private View btnAdd;

    /**
     * Set just before the camera starts and read in onActivityResult to tell the save screen which
     * file holds the photo.
     */
    private Uri mPhotoUri;

    /**
     * Shared by the three clickable parts of every row; each part's tag holds its row position,
     * set in getView, and the view id picks the action.
     */
    final View.OnClickListener mListItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position is read once at click time and captured as final, so the delete dialog
            // removes the tapped row even though it acts later.
            final int nIndex = (Integer)v.getTag();
            switch (v.getId()) {
                case R.id.itemLayout:
                    Intent intent = new Intent(getApplicationContext(), Mando_Search_Parking_Location_View.class);
                    // The map screen reads this array back as latitude first, then longitude.
                    double[] lat_long = new double[2];
                    lat_long[0] = mParkingListInfo.get(nIndex).GetLatitude();
                    lat_long[1] = mParkingListInfo.get(nIndex).GetLongitude();
                    intent.putExtra("lat_long", lat_long);
                    intent.putExtra("address", mParkingListInfo.get(nIndex).GetAddress());
                    startActivity(intent);
                  break;
                case R.id.itemEditBtn:
                    Intent intent2 = new Intent(getApplicationContext(), Mando_Search_Parking_Save.class);
                    intent2.setAction("ACTION_MODIFY");
                    // The database index, not the list position, is sent, so the save screen loads
                    // the stored row itself.
                    intent2.putExtra("index", mParkingListInfo.get(nIndex).GetIndex());
                    startActivityForResult(intent2, SAVE_LOCATION);
                    break;
                case R.id.itemDelete:

                    AlertDialogEx dialog = new AlertDialogEx(Mando_Search_Parking_Location.this, false);
                    dialog.setTitle("确认");
                    dialog.setAlertText("你确定要删除所选项目?");
                    dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // The database row goes first, then the entry at the same
                                // position; the adapter holds this same list, so invalidating it
                                // redraws without the item, and the empty notice shows after the
                                // last delete.
                                mDBManager.RemoveParking(mParkingListInfo.get(nIndex).GetIndex());
                                mParkingListInfo.remove(nIndex);
                                mAdapter.notifyDataSetInvalidated();
                                notiMsg.setVisibility((mParkingListInfo.size() == 0) ? View.VISIBLE : View.GONE);
                            }
                        }
                    });
                    dialog.show();
                    break;
            }
        }
    };

    private class ParkingListAdapter extends ArrayAdapter<ResultInfo> {
        private ArrayList<ResultInfo> itemList;
        public ParkingListAdapter(Context context, ArrayList<ResultInfo> objects) {
            // Resource id 0 is passed to the base class because every row view is inflated in
            // getView.
            super(context, 0, objects);
            itemList = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Recycled rows skip inflation, so the code below resets text, tags, listeners and
            // image for the current position.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.mando_search_parking_location_item, null, false);
            }

            View itemLayout = v.findViewById(R.id.itemLayout);
            View itemEditBtn = v.findViewById(R.id.itemEditBtn);
            View itemDelete = v.findViewById(R.id.itemDelete);
            ImageView thumbImg = (ImageView) v.findViewById(R.id.thumbImg);
            UserFontTextView itemAddress = (UserFontTextView) v.findViewById(R.id.itemAddress);
            UserFontTextView itemMemo = (UserFontTextView) v.findViewById(R.id.itemMemo);

            itemAddress.setText(mParkingListInfo.get(position).GetAddress());
            itemMemo.setText(mParkingListInfo.get(position).GetMemo());

            itemAddress.setSelected(true);

            // Tags are rewritten on each bind, so a recycled view reports its new position, and
            // rows below a deleted one get shifted positions on redraw.
            itemLayout.setTag(position);
            itemEditBtn.setTag(position);
            itemDelete.setTag(position);

            itemLayout.setOnClickListener(mListItemClickListener);
            itemEditBtn.setOnClickListener(mListItemClickListener);
            itemDelete.setOnClickListener(mListItemClickListener);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height, so a 4000x3000 photo becomes 1000x750;
            // a missing file gives a null bitmap, which clears the thumbnail.
            options.inSampleSize = 4;
            Bitmap bmp = BitmapFactory.decodeFile(itemList.get(position).GetImgURL() , options);
            thumbImg.setImageBitmap(bmp);

            return v;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before a content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.mando_search_parking_location);
        super.onCreate(savedInstanceState);

        notiMsg = (UserFontTextView)findViewById(R.id.notiMsg);
        mParkingList = (ListView)findViewById(R.id.parkingList);
        btnBack = findViewById(R.id.btnBack);
        btnAdd = findViewById(R.id.btnAdd);

        btnBack.setOnClickListener(this);
        btnAdd.setOnClickListener(this);

        mDBManager = new SendToCarDB(this);
        mParkingListInfo = mDBManager.SelectParking();
        mAdapter = new ParkingListAdapter(this, mParkingListInfo);
        mParkingList.setAdapter(mAdapter);

        notiMsg.setVisibility((mParkingListInfo.size() == 0) ? View.VISIBLE : View.GONE);
        // Restores the Uri written by onSaveInstanceState so onActivityResult forwards the right
        // file.
        if (savedInstanceState != null)
            mPhotoUri = savedInstanceState.getParcelable("photoUri");
    }

    // The camera's answer may come to a new instance of this screen
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", mPhotoUri);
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
            case R.id.btnAdd:
                // Photos go to a fixed folder under external storage; mkdirs also creates any
                // missing parent folders.
                File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/sendtocar/parking");
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                Date date = new Date();
                // The name is the local time to the second: eight date digits, an underscore, six
                // time digits, then .jpg.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                File output = new File(dir, sdf.format(date) + ".jpg");

                mPhotoUri = Uri.fromFile(output);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes the photo to that file, so the result Intent
                // is not read for the image.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                startActivityForResult(intent, TAKE_CAMERA);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.e(this, "requestCode : " + requestCode + ", resultCode : "+resultCode);
        // A cancelled camera or save returns something other than RESULT_OK and changes nothing.
        if (requestCode == TAKE_CAMERA && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(this, Mando_Search_Parking_Save.class);
            intent.setAction("ACTION_DEFAULT");
            // The file Uri is sent as data with the default action; the save screen turns its path
            // into a media-store content Uri.
            intent.setData(mPhotoUri);
            startActivityForResult(intent, SAVE_LOCATION);
        } else if (requestCode == SAVE_LOCATION && resultCode == Activity.RESULT_OK) {

            // SelectParking returns a new list object that the old adapter does not hold, so a new
            // adapter is built around it.
            mParkingListInfo = mDBManager.SelectParking();
            notiMsg.setVisibility((mParkingListInfo.size() == 0) ? View.VISIBLE : View.GONE);
            mAdapter = new ParkingListAdapter(this, mParkingListInfo);
            mParkingList.setAdapter(mAdapter);
        }
    }
}
