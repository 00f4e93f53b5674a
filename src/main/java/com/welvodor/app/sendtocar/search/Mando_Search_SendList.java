/*
 * Lists the saved send history from SendToCarDB and lets the user pick, rename, delete, favorite
 * or re-send each entry. An edit toggle flips every row between a send button and a modify panel
 * by re-binding the list. Tapping a row stores that entry in the static g_result and returns
 * RESULT_OK to the caller. Rename and delete change the database first and then the in-memory
 * list. Send records the entry in history again and builds a QR code from its converted
 * coordinates through GenerateQR.
 */
package com.welvodor.app.sendtocar.search;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.skplanet.tmap.ResultInfo;

import java.util.ArrayList;

public class Mando_Search_SendList extends SearchCommonActivity implements View.OnClickListener {
	
	private SearchListAdapter mAdapter;
		
	private ImageButton btnBack, btnModify;
	private ListView mListView;
	
	private SendToCarDB mDBManager;
	
	private UserFontTextView mNotiMsg;
		
	/**
	 * Read by getView for every row: true shows the modify panel and hides the send button.
	 * Toggled by the edit button and cleared by back.
	 */
	private boolean mIsModify = false;
	
	/**
	 * Holds the tapped entry after RESULT_OK so the calling activity can read it once this one
	 * finishes.
	 */
	public static ResultInfo g_result;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mando_search_send_list);
		
		super.onCreate(savedInstanceState);
		
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnModify = (ImageButton) findViewById(R.id.btnEdit);
		
		btnBack.setOnClickListener(this);
		btnModify.setOnClickListener(this);
		
		mListView = (ListView) findViewById(R.id.sendList);
		
		mNotiMsg = (UserFontTextView) findViewById(R.id.notiMsg);
		
		mDBManager = new SendToCarDB(Mando_Search_SendList.this);
		ArrayList<ResultInfo> results = mDBManager.SelectHistory();
		// The empty-list message is decided only here, from the history loaded at creation.
		mNotiMsg.setVisibility(results.isEmpty()?View.VISIBLE:View.INVISIBLE);
		
		mAdapter = new SearchListAdapter(Mando_Search_SendList.this, results);
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	protected void onDestroy() {
		mDBManager.Close();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// While modify mode is on, back only leaves modify mode and keeps the screen open.
		if( mIsModify ) {
			mIsModify = false;
			
			btnModify.setImageDrawable(getResources().getDrawable(R.drawable.search_title_ic_edit));
			
			// Invalidating makes every visible row rebind, so getView applies the new mIsModify
			// value.
			mAdapter.notifyDataSetInvalidated();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnEdit:
			mIsModify = !mIsModify;
			
			if( mIsModify ) {
				btnModify.setImageDrawable(getResources().getDrawable(R.drawable.search_title_ic_check));
			} else {
				btnModify.setImageDrawable(getResources().getDrawable(R.drawable.search_title_ic_edit));
			}
			mAdapter.notifyDataSetInvalidated();
			break;	

		default:
			break;
		}
		
	}
	
	private class SearchListAdapter extends ArrayAdapter<ResultInfo> {
		private ArrayList<ResultInfo> itemList;

		public SearchListAdapter(Context context, ArrayList<ResultInfo> objects) {
			// Resource id 0 is never used because getView inflates its own row layout.
			// ArrayAdapter keeps this same list, so adapter.remove also shrinks itemList.
			super(context, 0, objects);
			
			itemList = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			// A recycled row may still carry another position's tags and visibility, so everything
			// below is reset on every call.
			if (v == null) {
				v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mando_search_send_list_item, null, false);
			}

			View itemLayout = v.findViewById(R.id.itemLayout);
			
			UserFontTextView itemFeatureName = (UserFontTextView) itemLayout.findViewById(R.id.itemFeatureName);
			UserFontTextView itemAddress = (UserFontTextView) itemLayout.findViewById(R.id.itemAddress);
			
			itemFeatureName.setSelected(true);
			
			View modifyLayout = itemLayout.findViewById(R.id.modifyLayout);
			
			ImageButton btnSend = (ImageButton) itemLayout.findViewById(R.id.itemSendBtn);
			ImageButton btnEdit = (ImageButton) itemLayout.findViewById(R.id.itemEditBtn);
			ImageButton btnDelete = (ImageButton) itemLayout.findViewById(R.id.itemDelete);
			
			modifyLayout.setVisibility(mIsModify?View.VISIBLE:View.INVISIBLE);
			// Each clickable view carries its row position as a tag, so the one shared listener
			// can map a click back to an itemList index.
			modifyLayout.setTag(position);
			
			btnSend.setVisibility(mIsModify?View.INVISIBLE:View.VISIBLE);
			btnSend.setTag(position);
			btnSend.setOnClickListener(mListItemClickListener);
			
			btnDelete.setTag(position);
			btnDelete.setOnClickListener(mListItemClickListener);
			
			itemFeatureName.setText(itemList.get(position).GetFeatureName());
			itemAddress.setText(itemList.get(position).GetAddress() );

			itemLayout.setTag(position);
			itemLayout.setOnClickListener(mListItemClickListener);
			itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {

					final UserFontTextView itemFeatureName = (UserFontTextView) v.findViewById(R.id.itemFeatureName);
					
					// The tag holds the position set in getView, and the dialog callback uses it
					// later.
					final int index = (Integer) v.getTag();
					
					AlertDialogEx dialog = new AlertDialogEx(Mando_Search_SendList.this, false);
					dialog.setTitle("添加到收藏夹");
					dialog.setAlertText(String.format("目的地 \"%s\" 是否添加到收藏夹?", itemFeatureName.getText()));
					dialog.setOnClickListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if( which == DialogInterface.BUTTON_POSITIVE ) {
								mDBManager.InsertFavorite(itemList.get(index));
							}
						}
					});
					dialog.show();
					
					return true;
				}
			});
			
			btnEdit.setTag(position);
			btnEdit.setOnClickListener(mListItemClickListener);
			
			return v;
		}
		
		/**
		 * One listener serves all rows and switches on the clicked view's id. The row index always
		 * comes from the tag, not from the view.
		 */
		final View.OnClickListener mListItemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int index = (Integer) v.getTag();
				
				switch (v.getId()) {
				case R.id.itemLayout:
					g_result = itemList.get(index);
					
					setResult(RESULT_OK);
					finish();
					break;
					
				case R.id.itemEditBtn:
					LayoutInflater inflater = LayoutInflater.from(Mando_Search_SendList.this);
					View layout = inflater.inflate(R.layout.mando_search_modify_body, null);

					final EditText etModify = (EditText) layout.findViewById(R.id.etModify);
					etModify.setText(itemList.get(index).GetFeatureName());
					
					AlertDialogEx dialog = new AlertDialogEx(Mando_Search_SendList.this, false);
					dialog.setTitle("编辑名称");
					dialog.setView(layout);
					dialog.setOnClickListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if( which == DialogInterface.BUTTON_POSITIVE ) {
								// The database is updated by the entry's own stored index, not by
								// its list position. The in-memory entry is renamed too, so the
								// row shows the new name without reloading.
								mDBManager.ModifyName(itemList.get(index).GetIndex(), etModify.getText().toString());
								
								itemList.get(index).SetFeatureName(etModify.getText().toString());
								
								mAdapter.notifyDataSetChanged();
							}
						}
					});
					dialog.show();
					
					break;
					
				case R.id.itemDelete:
					// The database row goes first. Then the object is removed from the shared
					// list, and the later positions shift down by one. notifyDataSetChanged
					// rebinds those rows so their tags match again.
					mDBManager.RemoveHistory(itemList.get(index).GetIndex());

					mAdapter.remove(itemList.get(index));
					mAdapter.notifyDataSetChanged();
					
					break;
				
				case R.id.itemSendBtn:
					
					mDBManager.InsertHistory(itemList.get(index));
					
					
					// Stored coordinates are BD-09. They are converted to GCJ-02 before encoding,
					// and the conversion takes latitude first.
					LatLng conv = CoordConvert.BD09ToGCJ02(itemList.get(index).GetLatitude(),
							itemList.get(index).GetLongitude());
					
					// QR payload: GCJ-02 "longitude:latitude" in micro-degrees
					String strTemp = String.format("%d:%d",
							(long) (conv.longitude * 1E6),
							(long) (conv.latitude * 1E6));
					// Example: a conversion giving longitude 121.5 and latitude 31.2 yields
					// "121500000:31200000", and the cast truncates any fraction. The flag is true
					// when the stored audio mode is above zero.
					GenerateQR(strTemp, mDBManager.GetAudioMode()>0);
					
					
					break;
					
				default:
					break;
				}
			}
		};
		
	}
	
	
	public interface OnItemClickListener {
		void OnClick(View v, int index);
	}
}
