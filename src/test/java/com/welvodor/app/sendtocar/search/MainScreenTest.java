/*
 * Drives the main search screen through Host, which starts it, moves the GPS fix and reads and
 * clicks dialogs. Keyword, voice, contacts and map long-press input are checked as they become
 * destinations shown on screen, centred on the map and stored by SendToCarDB. The helpers read
 * view text, type and submit a keyword, and collect rows from the search list. Rows waits first
 * and builds each row through the adapter, while Row reads only laid-out children. Tests that
 * change static or JVM-wide state restore it in finally.
 */
package com.welvodor.app.sendtocar.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.map.BaiduMapEx;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.welvodor.app.sendtocar.Host;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.welvodor.app.sendtocarBaidu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private static String Text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String Text(Activity a, int id) {
		// Goes through the decor view so the two Text overloads share one lookup.
		return Text(a.getWindow().getDecorView(), id);
	}

	private static BaiduMap Map(Activity a) {
		// The map container holds the MapView as its first child.
		return ((MapView) ((ViewGroup) a.findViewById(R.id.map)).getChildAt(0)).getMap();
	}

	private static void Search(Activity a, String keyword) {
		EditText text = a.findViewById(R.id.searchText);
		text.setText(keyword);
		// Submits the way the keyboard's done key would.
		text.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	/** The shown rows of the list, with the text of the given view of each. */
	private static List<String> Rows(Activity a, int id) {
		// Lets pending results arrive before reading. A list that is not VISIBLE gives no rows,
		// and passing a null convert view builds every row, including those off screen.
		Host.Run(300);
		ListView list = a.findViewById(R.id.searchList);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++)
			rows.add(Text(list.getAdapter().getView(i, null, list), id));
		return rows;
	}

	private static View Row(Activity a, int i) {
		return ((ListView) a.findViewById(R.id.searchList)).getChildAt(i);
	}

	private static void AssertAt(LatLng p, double lat, double lng, double tolerance) {
		assertEquals(lat, p.latitude, tolerance);
		assertEquals(lng, p.longitude, tolerance);
	}

	private static void AssertAscendingKm(List<String> distances) {
		double last = 0;
		for (String d : distances) {
			// Each entry must look like "1.23Km", two decimals. Each value must be no smaller than
			// the one before, starting from 0, so equal distances are allowed.
			assertTrue(d, d.matches("\\d+\\.\\d\\dKm"));
			assertTrue(distances.toString(), Double.parseDouble(d.replace("Km", "")) >= last);
			last = Double.parseDouble(d.replace("Km", ""));
		}
	}

	@Test
	public void KeywordSearchListsByDistanceTogglesOrderAndFails() throws Exception {
		Mando_Search_Main main = Host.StartMain(null);
		View progress = main.findViewById(R.id.progressBg);
		// An empty keyword starts nothing: no progress overlay and no dialog.
		Search(main, "");
		assertEquals(View.INVISIBLE, progress.getVisibility());
		assertNull(Host.DialogText());

		Search(main, "星巴克");
		// The overlay shows while the search runs and is hidden again once rows arrive.
		assertEquals(View.VISIBLE, progress.getVisibility());
		List<String> addresses = Rows(main, R.id.itemAddress);
		assertEquals(View.INVISIBLE, progress.getVisibility());
		assertEquals(3, addresses.size());
		for (String address : addresses)
			assertTrue(address, address.startsWith("北京市"));
		AssertAscendingKm(Rows(main, R.id.itemDistance));

		((EditText) main.findViewById(R.id.searchText)).setText("天安门");
		// The enter button submits the same way the keyboard action does.
		main.findViewById(R.id.btnInputEnter).performClick();
		Host.Run(300);
		// The first sort click switches to the other order, shown here as this fixed list; the
		// second click brings back ascending distance.
		main.findViewById(R.id.searchSort).performClick();
		assertEquals(Arrays.asList("天安门", "天安门广场", "天安门东(地铁站)", "天安门东(公交站)"), Rows(main, R.id.itemFeatureName));
		main.findViewById(R.id.searchSort).performClick();
		AssertAscendingKm(Rows(main, R.id.itemDistance));

		Search(main, "火星");
		Host.Run(300);
		// A keyword with no results ends in the search-failed dialog.
		assertEquals("搜索失败: 搜索结果不存在.", Host.DialogText());
	}

	@Test
	public void KeywordSearchFindsPlaceNearFixAndFailsWithoutServer() throws Exception {
		// The current location is static, so it is saved and restored in finally for the tests
		// after this one.
		LatLng before = BaiduMapEx.mCurLocation;
		Mando_Search_Main main = Host.StartMain(null);
		try {
			// a GPS fix by Lujiazui: the Starbucks there, not the city with the most of them
			Host.Fix(31.2396, 121.5014);
			Search(main, "星巴克");
			assertEquals(Arrays.asList("上海市浦东新区陆家嘴环路1000号"), Rows(main, R.id.itemAddress));

			// Baidu's servers cannot be reached: the search ends as a failed one
			System.setProperty("baidu.poi.file", "unreachable");
			Search(main, "星巴克");
			Host.Run(300);
			// The failed search must still hide the progress overlay.
			assertEquals(View.INVISIBLE, main.findViewById(R.id.progressBg).getVisibility());
			assertEquals("搜索失败: 搜索结果不存在.", Host.DialogText());
		} finally {
			// Clearing the JVM-wide property keeps later searches working.
			System.clearProperty("baidu.poi.file");
			BaiduMapEx.mCurLocation = before;
		}
	}

	@Test
	public void PickedRowBecomesDestinationAndHistory() throws Exception {
		Mando_Search_Main main = Host.StartMain(null);
		Search(main, "故宫");
		assertEquals(Arrays.asList("故宫博物院"), Rows(main, R.id.itemFeatureName));
		// Picking this row makes it the destination and puts it into the search history.
		Row(main, 0).performClick();
		Search(main, "天安门");
		// Called only to wait for the results before sorting.
		Rows(main, R.id.itemFeatureName);
		main.findViewById(R.id.searchSort).performClick();
		assertEquals("天安门", Rows(main, R.id.itemFeatureName).get(0));

		// A long press offers the row as a favourite; confirming stores it without changing the
		// destination.
		Row(main, 0).performLongClick();
		assertEquals("收藏夹 添加: 目的地 \"天安门\" 是否添加到收藏夹?", Host.DialogText());
		Host.DialogClick(R.id.btnOK);
		Row(main, 0).performClick();
		assertEquals("天安门", Text(main, R.id.featureName));
		assertEquals("北京市东城区东长安街", Text(main, R.id.address));
		// Once a row is picked, the list closes and the search text is emptied.
		assertEquals(View.GONE, main.findViewById(R.id.searchList).getVisibility());
		assertEquals("", Text(main, R.id.searchText));
		// After 700 the map has moved. The target must equal the picked place to 1e-9, with one
		// marker inside the bounds built around it.
		Host.Run(700);
		LatLng tiananmen = new LatLng(39.915119, 116.403963);
		AssertAt(Map(main).getMapStatus().target, tiananmen.latitude, tiananmen.longitude, 1e-9);
		assertEquals(1, Map(main).getMarkersInBounds(new LatLngBounds.Builder().include(tiananmen).build()).size());
		SendToCarDB db = new SendToCarDB(main);
		assertEquals("天安门", db.GetLastPOI().GetFeatureName());
		assertEquals("天安门", db.SelectFavorite().get(0).GetFeatureName());

		main.findViewById(R.id.searchText).requestFocus();
		// Focusing the empty search field shows the history, newest first.
		assertEquals(Arrays.asList("天安门", "故宫博物院"), Rows(main, R.id.itemFeatureName));
		// The delete icon removes the entry from the list and from the database.
		Row(main, 0).findViewById(R.id.itemDelete).performClick();
		assertEquals(Arrays.asList("故宫博物院"), Rows(main, R.id.itemFeatureName));
		assertEquals(1, db.SelectSearchHistory().size());
		assertEquals("故宫博物院", db.SelectSearchHistory().get(0).GetFeatureName());
	}

	@Test
	public void MapLongPressGivesDestinationForFavoriteHomeAndOffice() throws Exception {
		Mando_Search_Main main = Host.StartMain(null);
		main.findViewById(R.id.btnRegHome).performClick();
		// With no home stored, the one-button notice is shown and closed.
		assertEquals("确认目的地: 未设置家庭地址", Host.DialogText());
		Host.DialogClick(R.id.oneButtonLayout);

		MapView map = (MapView) ((ViewGroup) main.findViewById(R.id.map)).getChildAt(0);
		// A long press at the map's centre is reverse-geocoded, and the resulting address serves
		// as both name and address.
		map.performLongClick(map.getWidth() / 2f, map.getHeight() / 2f);
		Host.Run(300);
		assertEquals("北京市东城区东长安街", Text(main, R.id.featureName));
		assertEquals("北京市东城区东长安街", Text(main, R.id.address));
		SendToCarDB db = new SendToCarDB(main);
		// The stored destination keeps the map's own coordinates, 39.915 and 116.404.
		assertEquals(39.915, db.GetLastPOI().GetLatitude(), 1e-9);

		main.findViewById(R.id.btnFavoritePopup).performClick();
		assertEquals("添加到收藏夹: 你想添加 \"北京市东城区东长安街\" 到收藏夹?", Host.DialogText());
		Host.DialogClick(R.id.btnOK);
		assertEquals(116.404, db.SelectFavorite().get(0).GetLongitude(), 1e-9);

		// Confirming home stores the destination as home before office is set the same way.
		main.findViewById(R.id.btnRegHome).performClick();
		Host.DialogClick(R.id.btnOK);
		main.findViewById(R.id.btnRegOffice).performClick();
		assertEquals("已设为去公司: 是否设 \"北京市东城区东长安街\" 目的地为去公司?", Host.DialogText());
		Host.DialogClick(R.id.btnOK);
		// BD-09 39.915, 116.404 is GCJ-02 39.908657, 116.397627
		assertEquals("116397627:39908656", db.GetQuickHome());
		assertEquals("116397627:39908656", db.GetQuickCompany());
	}

	/** The phone's contacts provider, answering the picked postal address. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { "北京市东城区景山前街4号" });
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void AddressBookLoadsAndSavesDestination() throws Exception {
		// Registered under the contacts authority, so the app's lookups of picked contact data
		// reach this provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Mando_Search_Main main = Host.StartMain(null);
		main.findViewById(R.id.loadAddress).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, pick.intent.getData());
		// The picked data row is answered by the provider above. The address is then geocoded,
		// which is why the map centres on 39.924091, 116.403414.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/3")));
		Host.Run(300);
		assertEquals("北京市东城区景山前街4号", Text(main, R.id.featureName));
		AssertAt(Map(main).getMapStatus().target, 39.924091, 116.403414, 1e-9);

		// Saving picks a contact and opens it for editing, with the current destination as the
		// postal extra.
		main.findViewById(R.id.saveAddress).performClick();
		pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
		Uri contact = Uri.parse("content://com.android.contacts/contacts/7");
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(contact, edit.getData());
		assertEquals("北京市东城区景山前街4号", edit.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
	}

	@Test
	public void VoiceResultIsSearchedAndBackClosesPanelListThenQuits() throws Exception {
		Mando_Search_Main main = Host.StartMain(null);
		View voice = main.findViewById(R.id.voiceLayout);
		main.findViewById(R.id.btnVoiceRecog).performClick();
		// The voice panel replaces the bottom bar while listening.
		assertEquals(View.VISIBLE, voice.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.bottomLayout).getVisibility());
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		// An RMS level of 6 selects the level-3 images on both sides.
		shadowOf(recognizer).triggerOnRmsChanged(6f);
		assertEquals(R.drawable.voice_rec_status_left_3, shadowOf(voice.findViewById(R.id.imgLeftLevel).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.voice_rec_status_right_3, shadowOf(voice.findViewById(R.id.imgRightLevel).getBackground()).getCreatedFromResId());
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("星巴克")));
		// A recognised phrase closes the panel and is searched like a typed keyword.
		shadowOf(recognizer).triggerOnResults(results);
		assertEquals(View.GONE, voice.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.bottomLayout).getVisibility());
		assertEquals(3, Rows(main, R.id.itemFeatureName).size());

		main.findViewById(R.id.btnVoiceRecog).performClick();
		// Back closes in layers: first the voice panel with the list kept, then the list and
		// search text, and only then the quit prompt.
		main.onBackPressed();
		assertEquals(View.GONE, voice.getVisibility());
		assertEquals(3, Rows(main, R.id.itemFeatureName).size());
		main.onBackPressed();
		assertEquals(0, Rows(main, R.id.itemFeatureName).size());
		assertEquals("", Text(main, R.id.searchText));
		assertNull(Host.DialogText());
		main.onBackPressed();
		assertEquals("通知: 您确定要退出导航吗?", Host.DialogText());
		Host.DialogClick(R.id.btnOK);
		// Confirming the quit prompt finishes the screen.
		assertTrue(main.isFinishing());
	}

	@Test
	public void FullMapQuickButtonsAndCurrentPosition() throws Exception {
		Mando_Search_Main main = Host.StartMain(null);
		BaiduMap map = Map(main);
		// with no destination yet, the full-map position button leaves the map where it is
		LatLng start = map.getMapStatus().target;
		main.findViewById(R.id.btnHide).performClick();
		// The wait lets the full-map switch finish before the position button is pressed.
		Host.Run(1200);
		main.findViewById(R.id.btnQuickPos).performClick();
		// A tolerance of 0 requires the target to be left exactly where it was.
		AssertAt(map.getMapStatus().target, start.latitude, start.longitude, 0);
		main.findViewById(R.id.btnHide).performClick();
		Host.Run(100);
		// The host's GPS fix at Tiananmen in WGS-84 (39.907500, 116.391400)
		Host.Fix(39.9075, 116.3914);
		Search(main, "故宫");
		Rows(main, R.id.itemFeatureName);
		Row(main, 0).performClick();
		Host.Run(700);
		main.findViewById(R.id.btnCurrentPoint).performClick();
		// The WGS-84 fix is shown in the map's coordinates, so it lands near the shifted Tiananmen
		// point, within 5e-4.
		AssertAt(map.getMapStatus().target, 39.915119, 116.403963, 5e-4);
		// Clicking the address recentres the map on the destination.
		main.findViewById(R.id.address).performClick();
		AssertAt(map.getMapStatus().target, 39.924091, 116.403414, 1e-9);

		main.findViewById(R.id.btnHide).performClick();
		Host.Run(1200);
		assertEquals(View.GONE, main.findViewById(R.id.bottomLayout).getVisibility());
		View parking = main.findViewById(R.id.btnQuickParking);
		assertEquals(View.VISIBLE, parking.getVisibility());
		// In full-map mode the parking button sits four of its own heights above the bottom. The
		// check that its height is positive keeps the margin test from passing with 0 = 0.
		assertEquals(parking.getHeight() * 4, ((ViewGroup.MarginLayoutParams) parking.getLayoutParams()).bottomMargin);
		assertTrue(parking.getHeight() > 0);
		float zoom = map.getMapStatus().zoom;
		main.findViewById(R.id.btnQuickZoomIn).performClick();
		// Zoom moves one level per click, so one in and two out leave it one below the start.
		assertEquals(zoom + 1, map.getMapStatus().zoom, 0);
		main.findViewById(R.id.btnQuickZoomOut).performClick();
		main.findViewById(R.id.btnQuickZoomOut).performClick();
		assertEquals(zoom - 1, map.getMapStatus().zoom, 0);
		// With a destination set, the position button now recentres on it.
		main.findViewById(R.id.btnQuickPos).performClick();
		AssertAt(map.getMapStatus().target, 39.924091, 116.403414, 1e-9);

		main.findViewById(R.id.btnHide).performClick();
		Host.Run(100);
		// Leaving full-map mode brings back the bottom bar and hides the quick buttons.
		assertEquals(View.VISIBLE, main.findViewById(R.id.bottomLayout).getVisibility());
		assertEquals(View.INVISIBLE, parking.getVisibility());
	}
}
