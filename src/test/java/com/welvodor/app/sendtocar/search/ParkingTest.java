/*
 * Robolectric tests of the parking-spot screens: a photo is taken or shared, saved with a memo,
 * listed, edited, deleted, shown on the map and sent. MediaProvider takes the place of the media
 * store under authority media, so the uri the app puts in the camera intent names a row whose file
 * TakePhoto fills with a JPEG carrying EXIF GPS. OpenSave builds the activity the list started for
 * a result and keeps that request in mSaveRequest. Close finishes that activity and feeds its
 * result back to the list, so OpenSave must run before each Close. Rows reads saved spots straight
 * from the database.
 */
package com.welvodor.app.sendtocar.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.map.BaiduMapEx;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.skplanet.tmap.ResultInfo;
import com.welvodor.app.sendtocar.Host;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.welvodor.app.sendtocarBaidu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ParkingTest {
	/** Stands in for Android's MediaStore provider: rows of _id and _data; a row's uri opens its file. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Row ids are 1-based: the path at index i has _id i + 1, so the first insert returns
		 * .../media/1 and openFile maps id 1 back to index 0. Tests may add paths here directly,
		 * which takes the next id.
		 */
		final ArrayList<String> mPaths = new ArrayList<String>();

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return "image/jpeg"; }
		/**
		 * Delete and update change nothing and report zero rows.
		 */
		public int delete(Uri uri, String sel, String[] args) { return 0; }
		public int update(Uri uri, ContentValues v, String sel, String[] args) { return 0; }

		/**
		 * The given uri is ignored; every insert appends the path, even one already present, and
		 * answers with the new list size as id under the external images uri.
		 */
		public Uri insert(Uri uri, ContentValues v) {
			mPaths.add(v.getAsString(MediaStore.Images.Media.DATA));
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mPaths.size());
		}

		// "scan_file", which Android calls to turn an app's file:// EXTRA_OUTPUT into a content uri.
		public Bundle call(String method, String path, Bundle extras) {
			// The method name and extras are not checked: any call adds path as a new row and
			// returns its uri under EXTRA_STREAM.
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, path);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, insert(null, v));
			return out;
		}

		// A row's uri (.../media/<id>) or the table with "_data=?".
		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
			// The cursor takes the caller's projection, but each row gets one value, so the
			// projection must name exactly one column or MatrixCursor.addRow rejects the row.
			MatrixCursor c = new MatrixCursor(proj);
			boolean row = uri.getPathSegments().size() == 4;
			// The single value is the id when the column is _id and the path otherwise; a path
			// stored twice yields two rows.
			for (int i = 0; i < mPaths.size(); i++)
				if (row ? uri.getLastPathSegment().equals("" + (i + 1)) : args[0].equals(mPaths.get(i)))
					c.addRow(new Object[] { proj[0].equals(MediaStore.Images.Media._ID) ? (Object) (i + 1) : mPaths.get(i) });
			return c;
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The last segment is the 1-based id, so id 1 opens mPaths.get(0); mode is ignored and
			// the file always opens read-only. A non-numeric segment throws NumberFormatException,
			// and an id past the list throws from ArrayList.get.
			return ParcelFileDescriptor.open(new File(mPaths.get(Integer.parseInt(uri.getLastPathSegment()) - 1)), ParcelFileDescriptor.MODE_READ_ONLY);
		}
	}

	/**
	 * Reached by the app through the resolver and by the tests directly, so tests read the paths
	 * it stored and add their own.
	 */
	private MediaProvider mMedia;
	/**
	 * Set by OpenSave and read by Close: the request the list started the save screen with, used
	 * to route the result back.
	 */
	private IntentForResult mSaveRequest;

	@Before
	public void SetUp() {
		// Registered afresh before each test under authority media, which MediaStore's content
		// uris use, so the app's queries and opens land in this provider.
		mMedia = Robolectric.setupContentProvider(MediaProvider.class, "media");
		Host.SetGps(true);
	}

	/**
	 * Returns the activity Host.Follow gives for main after the parking-list button is clicked on
	 * a main screen started with no link.
	 */
	private static Activity OpenList() throws Exception {
		Mando_Search_Main main = Host.StartMain(null);
		main.findViewById(R.id.btnParkingList).performClick();
		Activity list = Host.Follow(main);
		Host.Run(100);
		return list;
	}

	/** A small JPEG with a GPS position (EXIF degrees, minutes, seconds), as a camera writes it. */
	private static void WritePhoto(File f, String lat, String lon) throws Exception {
		// The parent folder is created first so the file can be written; the image is an all-black
		// 64 by 48 frame, and ExifInterface then rewrites that existing JPEG, so the file must
		// exist before the tags are set.
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
		ExifInterface exif = new ExifInterface(f.getPath());
		// Values are degree, minute and second rationals; no hemisphere reference tags are
		// written.
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, lat);
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lon);
		exif.saveAttributes();
	}

	/** Presses btnAdd and answers as the camera app would; returns the save screen the list opens. */
	private Activity TakePhoto(Activity list) throws Exception {
		// Clicking add must start ACTION_IMAGE_CAPTURE for a result;
		// getNextStartedActivityForResult takes that request off the list's queue.
		list.findViewById(R.id.btnAdd).performClick();
		IntentForResult cam = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output uri's last segment is the provider id, so the photo lands in the file the app
		// registered. 31/1,13/1,4944/100 is 31 + 13/60 + 49.44/3600 = 31.2304, and
		// 121/1,28/1,2532/100 is 121.4737.
		WritePhoto(new File(mMedia.mPaths.get(Integer.parseInt(out.getLastPathSegment()) - 1)), "31/1,13/1,4944/100", "121/1,28/1,2532/100");
		// RESULT_OK comes with no data intent, so the app has to read the photo from the file it
		// named.
		shadowOf(list).receiveResult(cam.intent, Activity.RESULT_OK, null);
		// The list is expected to start the save screen next; OpenSave takes that request.
		return OpenSave(list);
	}

	private Activity OpenSave(Activity list) {
		// This pops the latest start-for-result; if the list started none, it is null and reading
		// .intent throws.
		mSaveRequest = shadowOf(list).getNextStartedActivityForResult();
		// Robolectric does not launch started activities, so the save screen is built with the
		// very intent the list sent, and setup takes it through create, start and resume.
		Activity save = Robolectric.buildActivity(Mando_Search_Parking_Save.class, mSaveRequest.intent).setup().get();
		Host.Run(400);
		return save;
	}

	/** Presses a button of the save screen (0: Back) and hands its result to the list. */
	private void Close(Activity list, Activity save, int id) {
		// Id 0 means Back, since a resource id is never 0.
		if (id == 0)
			save.onBackPressed();
		else
			save.findViewById(id).performClick();
		// Cancel, Back and Agree must all finish the save screen.
		assertTrue(save.isFinishing());
		// The result code and data the save screen set are delivered to the list as the answer to
		// mSaveRequest, because the hand-built activity is not linked to the list.
		shadowOf(list).receiveResult(mSaveRequest.intent, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());
		Host.Run(100);
	}

	private static ArrayList<ResultInfo> Rows(Context c) {
		// Reads straight from the database, so what was stored is checked apart from what the list
		// shows.
		return new SendToCarDB(c).SelectParking();
	}

	private static View Item(Activity list, int i) {
		// getChildAt counts views on screen, so index i is list position i only while the list is
		// scrolled to the top.
		return ((ListView) list.findViewById(R.id.parkingList)).getChildAt(i);
	}

	private static String Text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static Object Image(View v) {
		// Throws if the view has no drawable or one that is not a BitmapDrawable, so the call
		// itself fails when no image is shown.
		return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
	}

	private static BaiduMap Map(Activity view) {
		// The map container's first child is taken as the MapView; its BaiduMap holds the overlays
		// and status the map test reads.
		return ((MapView) ((ViewGroup) view.findViewById(R.id.map)).getChildAt(0)).getMap();
	}

	@Test
	public void CameraPhotoSavedWithMemoAndListedCancelAndBackStoreNothing() throws Exception {
		// Cancel and Back after a photo must store nothing and leave the empty-list notice
		// visible.
		Activity list = OpenList();
		Close(list, TakePhoto(list), R.id.btnCancel);
		Close(list, TakePhoto(list), 0);
		assertEquals(0, Rows(list).size());
		assertEquals(View.VISIBLE, list.findViewById(R.id.notiMsg).getVisibility());
		Activity save = TakePhoto(list);
		assertNotNull(Image(save.findViewById(R.id.previewImg)));
		// the photo's GPS position is by People's Square
		assertEquals("上海市黄浦区人民大道", Text(save.findViewById(R.id.location)));
		((TextView) save.findViewById(R.id.etMemo)).setText("B2 17");
		Close(list, save, R.id.btnAgree);

		ResultInfo r = Rows(list).get(0);
		// The saved copy sits under sendtocar/parking in external storage, named with eight
		// digits, an underscore, six digits and .jpg; the message shows the path on failure.
		assertTrue(r.GetImgURL(), r.GetImgURL().matches(Environment.getExternalStorageDirectory() + "/sendtocar/parking/\\d{8}_\\d{6}\\.jpg"));
		// EXIF's GPS 31.2304, 121.4737 is BD-09 31.234311, 121.484781
		assertEquals(31.234311, r.GetLatitude(), 1e-6);
		assertEquals(121.484781, r.GetLongitude(), 1e-6);
		assertEquals("上海市黄浦区人民大道", r.GetAddress());
		// The newest row is the list's first child and shows the memo and address.
		assertEquals("B2 17", Text(Item(list, 0).findViewById(R.id.itemMemo)));
		assertEquals("上海市黄浦区人民大道", Text(Item(list, 0).findViewById(R.id.itemAddress)));
		assertNotNull(Image(Item(list, 0).findViewById(R.id.thumbImg)));
		// With a row present, the empty-list notice hides.
		assertEquals(View.GONE, list.findViewById(R.id.notiMsg).getVisibility());
	}

	@Test
	public void SharedImageSavedAndListedNewestFirst() throws Exception {
		Activity list = OpenList();
		// The shared file is added to the provider by hand; as the first path in a fresh provider
		// it gets id 1, which the uri below names.
		File shared = new File(Environment.getExternalStorageDirectory(), "DCIM/shared.jpg");
		// 22 degrees 32 minutes 35.16 seconds and 114 degrees 3 minutes 28.44 seconds are 22.5431
		// and 114.0579 before conversion.
		WritePhoto(shared, "22/1,32/1,3516/100", "114/1,3/1,2844/100");
		mMedia.mPaths.add(shared.getPath());
		// Another app shares a gallery image; Android picks the activity by its intent filter.
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
		// The class comes from the manifest's filters, so this fails if no activity accepts
		// ACTION_SEND of image/jpeg.
		send.setClassName(list, list.getPackageManager().resolveActivity(send, 0).activityInfo.name);
		Activity save = Robolectric.buildActivity(Mando_Search_Parking_Save.class, send).setup().get();
		Host.Run(400);
		((TextView) save.findViewById(R.id.etMemo)).setText("shared");
		// Agree is clicked without Close because no list request waits for this screen; the row is
		// stored all the same.
		save.findViewById(R.id.btnAgree).performClick();

		// The camera photo saved afterwards must come first, so both SelectParking and the list
		// put the newest first.
		Close(list, TakePhoto(list), R.id.btnAgree);
		ArrayList<ResultInfo> rows = Rows(list);
		// The shared image keeps its own path rather than a copy under the parking folder, and its
		// longitude 114.0579 is stored converted as 114.069564.
		assertEquals(shared.getPath(), rows.get(1).GetImgURL());
		assertEquals(114.069564, rows.get(1).GetLongitude(), 1e-6);
		// The camera photo got no memo, so its item shows an empty one.
		assertEquals("", Text(Item(list, 0).findViewById(R.id.itemMemo)));
		assertEquals("shared", Text(Item(list, 1).findViewById(R.id.itemMemo)));
	}

	@Test
	public void EditChangesOnlyTheMemo() throws Exception {
		Activity list = OpenList();
		Activity save = TakePhoto(list);
		((TextView) save.findViewById(R.id.etMemo)).setText("old");
		Close(list, save, R.id.btnAgree);
		String path = Rows(list).get(0).GetImgURL();

		// The edit button starts the save screen for a result again, so OpenSave takes that
		// request and Close routes the answer.
		Item(list, 0).findViewById(R.id.itemEditBtn).performClick();
		save = OpenSave(list);
		// The save screen opens with the stored memo and image.
		assertEquals("old", Text(save.findViewById(R.id.etMemo)));
		assertNotNull(Image(save.findViewById(R.id.previewImg)));
		((TextView) save.findViewById(R.id.etMemo)).setText("new");
		Close(list, save, R.id.btnAgree);
		ArrayList<ResultInfo> rows = Rows(list);
		assertEquals("new", rows.get(0).GetMemo());
		// Editing keeps the row's image path, so no new file is saved.
		assertEquals(path, rows.get(0).GetImgURL());
		assertEquals("new", Text(Item(list, 0).findViewById(R.id.itemMemo)));
	}

	@Test
	public void DeleteAsksThenRemovesRow() throws Exception {
		Activity list = OpenList();
		Close(list, TakePhoto(list), R.id.btnAgree);
		Item(list, 0).findViewById(R.id.itemDelete).performClick();
		assertEquals("确认: 你确定要删除所选项目?", Host.DialogText());
		// Cancelling the confirmation keeps the row.
		Host.DialogClick(R.id.btnCancel);
		assertEquals(1, Rows(list).size());
		Item(list, 0).findViewById(R.id.itemDelete).performClick();
		// Only OK removes it; the list then has no children and shows the empty-list notice.
		Host.DialogClick(R.id.btnOK);
		Host.Run(100);
		assertEquals(0, Rows(list).size());
		assertEquals(0, ((ListView) list.findViewById(R.id.parkingList)).getChildCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.notiMsg).getVisibility());
	}

	@Test
	public void MapShowsSpotCentresCurrentAndSends() throws Exception {
		Activity list = OpenList();
		Close(list, TakePhoto(list), R.id.btnAgree);
		ResultInfo r = Rows(list).get(0);
		// The stored, already converted position the map is expected to show.
		LatLng spot = new LatLng(r.GetLatitude(), r.GetLongitude());

		Item(list, 0).findViewById(R.id.itemLayout).performClick();
		Activity view = Host.Follow(list);
		// Before any fix, opening the map shows a toast that the GPS position is missing.
		assertEquals("GPS位置信息不存在不显示。", ShadowToast.getTextOfLatestToast());
		// Bounds built from one point have that point as both corners, so only a marker exactly at
		// the spot counts, and there must be one.
		assertEquals(1, Map(view).getMarkersInBounds(new LatLngBounds.Builder().include(spot).build()).size());
		// LatLng here has no equals, so positions are compared by their text.
		assertEquals(spot.toString(), Map(view).getMapStatus().target.toString());
		view.findViewById(R.id.btnBack).performClick();
		assertTrue(view.isFinishing());

		// A fix reaches the maps, then the spot is opened again.
		Host.Fix(31.1, 121.3);
		Item(list, 0).findViewById(R.id.itemLayout).performClick();
		view = Host.Follow(list);
		// With a fix known, opening a spot still centres on the spot, not on the current position.
		assertEquals(spot.toString(), Map(view).getMapStatus().target.toString());
		view.findViewById(R.id.btnCurrentPoint).performClick();
		// Compared by identity: the map must be centred on the very LatLng object held in
		// BaiduMapEx.mCurLocation.
		assertEquals(BaiduMapEx.mCurLocation, Map(view).getMapStatus().target);
		// 0.02 degrees leaves room for conversion, which moved the photo's 31.2304 by about 0.004.
		assertEquals(31.1, BaiduMapEx.mCurLocation.latitude, 0.02);

		AtomicInteger pcm = new AtomicInteger();
		// Counts the bytes any AudioTrack writes, from whatever thread plays them.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcm.addAndGet(data.length));
		view.findViewById(R.id.sendLayout).performClick();
		// Sending records history with the newest row at index 0, the spot's address as feature
		// name and its latitude unchanged.
		ResultInfo h = new SendToCarDB(view).SelectHistory().get(0);
		assertEquals(r.GetAddress(), h.GetFeatureName());
		assertEquals(spot.latitude, h.GetLatitude(), 0);
		// The bound service encodes it, reports the play time and then plays the sound.
		for (int i = 0; i < 150 && pcm.get() == 0; i++)
			Host.Run(20);
		// At most 150 rounds of Host.Run(20) have passed, ending early once any PCM arrived; some
		// sound must have been written.
		assertTrue(pcm.get() > 0);
	}
}
