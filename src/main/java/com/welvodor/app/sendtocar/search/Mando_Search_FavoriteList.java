/*
 * Shows the user's saved favourite places, read from SendToCarDB, in a list where each row can be
 * sent as a QR code, picked, renamed or deleted. The results list is shared by the activity and
 * SearchListAdapter, so removals through the adapter show up in results and drive the empty-list
 * notice. The title bar's edit button toggles mIsModify, and every getView call reads it to switch
 * between the send button and the edit/delete controls. Picking a row stores it in the static
 * g_result and finishes with RESULT_OK for the caller to read.
 */
package com.welvodor.app.sendtocar.search;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.baidu.map.CoordConvert;
import com.baidu.mapapi.model.LatLng;
import com.welvodor.app.sendtocar.SearchCommonActivity;
import com.welvodor.app.sendtocar.layout.common.AlertDialogEx;
import com.welvodor.app.sendtocar.layout.common.UserFontTextView;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.welvodor.app.sendtocarBaidu.R;
import com.soldatra.library.log.AppLog;
import com.skplanet.tmap.ResultInfo;

import java.util.ArrayList;

public class Mando_Search_FavoriteList extends SearchCommonActivity implements View.OnClickListener {
	// TitleBar
	private ImageButton btnBack, btnModify;
	private View mBtnHome, mBtnCompany;
	private		UserFontTextView	mNotiMsg;

	// List
	private ListView mListView;
	private ArrayList<ResultInfo> results;
	private SearchListAdapter mAdapter;
	private boolean mIsModify = false;
	/**
	 * Row chosen by a tap, handed back to the starting activity through this static field because
	 * setResult carries no data.
	 */
	public static ResultInfo g_result = null;

	// DB
	private SendToCarDB mDBManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mando_search_favorite_list);
		super.onCreate(savedInstanceState);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnModify = (ImageButton) findViewById(R.id.btnEdit);
		mBtnHome = findViewById(R.id.btnHome);
		mBtnCompany = findViewById(R.id.btnCompany);

		btnBack.setOnClickListener(this);
		btnModify.setOnClickListener(this);
		mBtnHome.setOnClickListener(this);
		mBtnCompany.setOnClickListener(this);
		
		mListView = (ListView) findViewById(R.id.sendList);
		mNotiMsg = (UserFontTextView) findViewById(R.id.notiMsg);

		mDBManager = new SendToCarDB(this);
		results = mDBManager.SelectFavorite();

		// The notice shows only when there are no favourites; INVISIBLE keeps its space in the
		// layout.
		mNotiMsg.setVisibility(results.isEmpty() ? View.VISIBLE : View.INVISIBLE);

		mAdapter = new SearchListAdapter(this, results);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onDestroy() {
		// Releases the database helper opened in onCreate.
		mDBManager.Close();

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// In edit mode the back key only leaves edit mode and redraws the rows; a second press
		// closes the screen.
		if (mIsModify)
		{
			mIsModify = false;
			btnModify.setImageDrawable(getResources().getDrawable(R.drawable.search_title_ic_edit));
			mAdapter.notifyDataSetInvalidated();
		}
		else
			super.onBackPressed();
	}

	// TitleBar
	@Override
	public void onClick(View v)
	{
		String strTemp;
		switch(v.getId())
		{
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnHome:
			strTemp = mDBManager.GetQuickHome();
			// An empty stored value means no home address was set, so a notice dialog is shown
			// instead of a QR code.
			if (strTemp.length() > 0)
				GenerateQR(strTemp, mDBManager.GetAudioMode() > 0);
			else
			{
				AlertDialogEx dialog = new AlertDialogEx(this, true);
				dialog.setTitle("确认目的地");
				dialog.setAlertText("未设置家庭地址.");
				dialog.show();
			}
			break;
		case R.id.btnCompany:
			strTemp = mDBManager.GetQuickCompany();
			// Same check for the saved company address.
			if (strTemp.length() > 0)
				GenerateQR(strTemp, mDBManager.GetAudioMode() > 0);
			else
			{
				AlertDialogEx dialog = new AlertDialogEx(this, true);
				dialog.setTitle("确认目的地");
				dialog.setAlertText("未设置公司地址.");
				dialog.show();
			}
			break;
		case R.id.btnEdit:
			mIsModify = !mIsModify;
			if (mIsModify)
				btnModify.setImageDrawable(getResources().getDrawable(R.drawable.search_title_ic_check));
			else
				btnModify.setImageDrawable(getResources().getDrawable(R.drawable.search_title_ic_edit));
			// Invalidating makes the list rebuild every visible row, so each getView call picks up
			// the new mIsModify.
			mAdapter.notifyDataSetInvalidated();
			break;
		}
	}
	
	// List
	private class SearchListAdapter extends ArrayAdapter<ResultInfo> {
		private ArrayList<ResultInfo> itemList;

		public SearchListAdapter(Context context, ArrayList<ResultInfo> objects)
		{
			// Because the same list goes to the base class, add and remove on the adapter change
			// results as well.
			super(context, 0, objects);
			this.itemList = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Rows are recycled, so the tags, listeners and visibility below are reset on every
			// call, not only on inflation.
			if (v == null)
				v = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mando_search_favorite_list_item, null, false);

			View itemLayout = v.findViewById(R.id.itemLayout);
			UserFontTextView itemFeatureName = (UserFontTextView)itemLayout.findViewById(R.id.itemFeatureName);
			UserFontTextView itemAddress = (UserFontTextView)itemLayout.findViewById(R.id.itemAddress);
			itemFeatureName.setSelected(true);

			View modifyLayout = itemLayout.findViewById(R.id.modifyLayout);
			ImageButton btnSend = (ImageButton)itemLayout.findViewById(R.id.itemSendBtn);
			ImageButton btnEdit = (ImageButton)itemLayout.findViewById(R.id.itemEditBtn);
			ImageButton btnDelete = (ImageButton)itemLayout.findViewById(R.id.itemDelete);

			modifyLayout.setVisibility(mIsModify ? View.VISIBLE : View.INVISIBLE);
			btnSend.setVisibility(mIsModify ? View.INVISIBLE : View.VISIBLE);

			// Each clickable view carries its row position as a tag, which the shared listener
			// reads back.
			btnSend.setTag(position);
			btnSend.setOnClickListener(mListItemClickListener);
			btnEdit.setTag(position);
			btnEdit.setOnClickListener(mListItemClickListener);
			btnDelete.setTag(position);
			btnDelete.setOnClickListener(mListItemClickListener);

			itemFeatureName.setText(itemList.get(position).GetFeatureName());
			itemAddress.setText(itemList.get(position).GetAddress());

			itemLayout.setTag(position);
			itemLayout.setOnClickListener(mListItemClickListener);

			return v;
		}
	}

	final View.OnClickListener mListItemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Every view given this listener has an Integer position tag set in getView, so the
			// cast holds for these four ids.
			final int index = (Integer) v.getTag();
			switch(v.getId())
			{
			case R.id.itemLayout:
				final UserFontTextView itemFeatureName = (UserFontTextView)v.findViewById(R.id.itemFeatureName);

				AppLog.i(Mando_Search_FavoriteList.this, "Item name : " + itemFeatureName.getText());
				g_result = results.get(index);
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.itemSendBtn:
				mDBManager.InsertHistory(results.get(index));

				// Stored coordinates are in BD09 and are converted to GCJ02 before encoding.
				LatLng conv = CoordConvert.BD09ToGCJ02(results.get(index).GetLatitude(), results.get(index).GetLongitude());
				String strTemp;

				// Encodes longitude, then latitude, as truncated integer micro-degrees: 121.5 and
				// 31.25 give "121500000:31250000".
				strTemp = String.format("%d:%d",
						(long)(conv.longitude * 1.0E6),
						(long)(conv.latitude * 1.0E6) );
    			
    			GenerateQR(strTemp, mDBManager.GetAudioMode() > 0);
				break;
			case R.id.itemEditBtn:
				View layout = LayoutInflater.from(Mando_Search_FavoriteList.this).inflate(R.layout.mando_search_modify_body, null);
				final EditText etModify = (EditText)layout.findViewById(R.id.etModify);
				etModify.setText(results.get(index).GetFeatureName());

				AlertDialogEx dialog = new AlertDialogEx(Mando_Search_FavoriteList.this, false);
				dialog.setTitle("编辑名称");
				dialog.setView(layout);
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						InputMethodManager IMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// Asks for the keyboard once the dialog is shown, so the name can be typed
						// at once.
						IMM.showSoftInput(etModify, InputMethodManager.SHOW_IMPLICIT);
					}
				});
				dialog.setOnClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button saves. The new name goes to the database under
						// the item's stored index and into the in-memory item, so the row redraws
						// without a reload.
						if (which == DialogInterface.BUTTON_POSITIVE)
						{
							mDBManager.ModifyFavoriteName(results.get(index).GetIndex(), etModify.getText().toString());
							results.get(index).SetFeatureName(etModify.getText().toString());
							mAdapter.notifyDataSetChanged();
						}
					}
				});
				dialog.show();
				break;
			case R.id.itemDelete:
				// Deletes from the database by stored index, then from the adapter, which also
				// removes the item from results; the notice reappears when the last favourite
				// goes.
				mDBManager.RemoveFavorite(results.get(index).GetIndex());
				mAdapter.remove(results.get(index));
				mAdapter.notifyDataSetChanged();
				mNotiMsg.setVisibility(results.isEmpty() ? View.VISIBLE : View.INVISIBLE);
				break;
			}
		}
	};
}
