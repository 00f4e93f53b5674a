package com.welvodor.app.sendtocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.skplanet.tmap.ResultInfo;
import com.welvodor.app.sendtocar.search.Mando_Search_FavoriteList;
import com.welvodor.app.sendtocar.search.Mando_Search_Main;
import com.welvodor.app.sendtocar.search.Mando_Search_SendList;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.welvodor.app.sendtocarBaidu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class FavoriteSendListTest {
	private static ResultInfo Poi(String name, double lat, double lon) {
		ResultInfo info = new ResultInfo();
		info.SetFeatureName(name);
		info.SetAddress(name + " Rd");
		info.SetLatitude(lat);
		info.SetLongitude(lon);
		return info;
	}

	/** Clicks a main-screen button and starts the screen it opens for a result, as Android would. */
	private static <T extends Activity> T Open(Mando_Search_Main main, int id, Class<T> cls) {
		main.findViewById(id).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		T list = Robolectric.buildActivity(cls, intent).setup().get();
		Host.Run(200);
		return list;
	}

	/** Hands the closed list's result back to the main screen, as Android would. */
	private static void Return(Mando_Search_Main main, Activity list) {
		assertTrue(list.isFinishing());
		shadowOf(main).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		Host.Run(400);
	}

	private static View Row(Activity a, int row, int id) {
		return ((ListView) a.findViewById(R.id.sendList)).getChildAt(row).findViewById(id);
	}

	private static String Text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void Icon(Activity a, int drawable) {
		assertSame(a.getDrawable(drawable).getConstantState(), ((ImageButton) a.findViewById(R.id.btnEdit)).getDrawable().getConstantState());
	}

	/** Edit mode: rename row 0 to the given name, delete row 1, leave by Back. */
	private static void EditRenameDelete(Activity list, String name) {
		list.findViewById(R.id.btnEdit).performClick();
		Host.Run(100);
		Icon(list, R.drawable.search_title_ic_check);
		assertEquals(View.VISIBLE, Row(list, 0, R.id.modifyLayout).getVisibility());
		assertEquals(View.INVISIBLE, Row(list, 0, R.id.itemSendBtn).getVisibility());
		Row(list, 0, R.id.itemEditBtn).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etModify)).setText(name);
		Host.DialogClick(R.id.btnOK);
		Row(list, 1, R.id.itemDelete).performClick();
		Host.Run(100);
		assertEquals(name, Text(Row(list, 0, R.id.itemLayout), R.id.itemFeatureName));
		assertEquals(1, ((ListView) list.findViewById(R.id.sendList)).getChildCount());
		list.onBackPressed();
		Host.Run(100);
		assertFalse(list.isFinishing());
		Icon(list, R.drawable.search_title_ic_edit);
		assertEquals(View.INVISIBLE, Row(list, 0, R.id.modifyLayout).getVisibility());
	}

	/** Presses the row's send button; returns the bytes the sound service played. */
	private static int Send(Activity list) {
		AtomicInteger played = new AtomicInteger();
		ShadowAudioTrack.OnAudioDataWrittenListener l = (track, data, format) -> played.addAndGet(data.length);
		ShadowAudioTrack.addAudioDataListener(l);
		Row(list, 0, R.id.itemSendBtn).performClick();
		Host.Run(2500);
		ShadowAudioTrack.removeAudioDataListener(l);
		return played.get();
	}

	@Test
	public void FavoritesListEditSendAndPick() throws Exception {
		Mando_Search_Main main = Host.StartMain(null);
		SendToCarDB db = new SendToCarDB(main);
		db.InsertFavorite(Poi("Old", 39.90, 116.30));
		db.InsertFavorite(Poi("New", 39.95, 116.40));
		Mando_Search_FavoriteList fav = Open(main, R.id.btnFavorite, Mando_Search_FavoriteList.class);
		assertEquals(View.INVISIBLE, fav.findViewById(R.id.notiMsg).getVisibility());
		assertEquals("New", Text(Row(fav, 0, R.id.itemLayout), R.id.itemFeatureName));
		assertEquals("Old Rd", Text(Row(fav, 1, R.id.itemLayout), R.id.itemAddress));

		fav.findViewById(R.id.btnHome).performClick();
		assertEquals("确认目的地: 未设置家庭地址.", Host.DialogText());
		Host.DialogClick(R.id.oneButtonLayout);

		EditRenameDelete(fav, "Home");
		assertEquals(1, db.SelectFavorite().size());
		assertEquals("Home", db.SelectFavorite().get(0).GetFeatureName());

		assertTrue(Send(fav) > 0);
		assertEquals("Home", db.SelectHistory().get(0).GetFeatureName());

		Row(fav, 0, R.id.itemLayout).performClick();
		Return(main, fav);
		assertEquals("Home", Text(main.getWindow().getDecorView(), R.id.featureName));
		LatLng centre = ((MapView) ((ViewGroup) main.findViewById(R.id.map)).getChildAt(0)).getMap().getMapStatus().target;
		assertEquals(39.95, centre.latitude, 1e-9);
		assertEquals(116.40, db.GetLastPOI().GetLongitude(), 1e-6);
	}

	@Test
	public void SentListEditFavoriteSendAndPick() throws Exception {
		Mando_Search_Main main = Host.StartMain(null);
		Mando_Search_SendList sent = Open(main, R.id.btnSendList, Mando_Search_SendList.class);
		assertEquals(View.VISIBLE, sent.findViewById(R.id.notiMsg).getVisibility());
		sent.findViewById(R.id.btnBack).performClick();
		assertTrue(sent.isFinishing());

		SendToCarDB db = new SendToCarDB(main);
		db.InsertHistory(Poi("Old", 39.90, 116.30));
		db.InsertHistory(Poi("New", 39.95, 116.40));
		sent = Open(main, R.id.btnSendList, Mando_Search_SendList.class);
		assertEquals("New", Text(Row(sent, 0, R.id.itemLayout), R.id.itemFeatureName));

		Row(sent, 1, R.id.itemLayout).performLongClick();
		assertEquals("添加到收藏夹: 目的地 \"Old\" 是否添加到收藏夹?", Host.DialogText());
		Host.DialogClick(R.id.btnOK);
		assertEquals("Old", db.SelectFavorite().get(0).GetFeatureName());

		EditRenameDelete(sent, "Work");
		assertEquals(1, db.SelectHistory().size());
		assertEquals("Work", db.SelectHistory().get(0).GetFeatureName());

		assertTrue(Send(sent) > 0);

		Row(sent, 0, R.id.itemLayout).performClick();
		Return(main, sent);
		assertEquals("Work", Text(main.getWindow().getDecorView(), R.id.featureName));
		assertEquals("Work", db.GetLastPOI().GetFeatureName());
	}
}
