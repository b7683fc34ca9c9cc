/*
 * Checks the car series grid, the genuine parts list, user manual downloads (PDF, video and DA)
 * and the knowledge screen, each reached from a home tile. startHome opens the home screen with
 * the guide marked as seen and keeps the DownloadManager. download taps a row's control, confirms
 * the mobile-data prompt and reads the id the adapter stored in the row's DOWNLOADID. host then
 * plays the system's part: it fetches the requested URL from the router, writes the bytes to the
 * request's destination and sets the request status, and the settle that follows lets the app see
 * the change. Screens are found by fragment tag on the home activity's support FragmentManager.
 */
package com.melretra.honda.manual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.melretra.honda.AppTestBase;
import com.melretra.honda.db.R;
import com.melretra.honda.ui.DetailActivity;
import com.melretra.honda.ui.ImagesActivity;
import com.melretra.honda.ui.MainFragmentActivity;
import com.melretra.honda.ui.SplashActivity;
import com.melretra.honda.ui.VideoPlayActivity;
import com.melretra.honda.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowVideoView;

import router.RouterStandIn;

/** J14-J16: car series, genuine parts, user manuals (PDF, video, DA) and the car forum, from the home tiles. */
public class ManualTest extends AppTestBase {
	/**
	 * Both fields are set by startHome, which every test calls first.
	 */
	private MainFragmentActivity home;
	private DownloadManager dm;

	/** The app from its start to the home screen (guide pages already seen). */
	private void startHome() {
		SharedPreferencesUtils.writeString(app(), "isFirst", "isFirst", "1", 0);
		SplashActivity splash = start(SplashActivity.class, null);
		settle(4000);
		home = (MainFragmentActivity) next(splash);
		dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
		// Robolectric numbers downloads from 0, which the app reads as "none" (the platform's start at 1)
		dm.remove(dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/"))));
	}

	/**
	 * Throws NullPointerException when no fragment with that tag has been added, or when its view
	 * is not yet created.
	 */
	private View screen(String tag) {
		return home.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private void tap(int tile) {
		home.findViewById(tile).performClick();
		settle(1000);
	}

	/** Taps the car series at pos in the grid. */
	private void series(int pos) {
		// pos serves as both the adapter position and the item id of the click, and
		// getChildAt(pos) needs that cell to be laid out.
		AbsListView grid = (AbsListView) screen("CarFragment").findViewById(R.id.gridView);
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		settle(1000);
	}

	/**
	 * Collects DATUM_NAME from every adapter item in order; each item has to be a Map, or the cast
	 * fails.
	 */
	private static List<String> names(AbsListView list) {
		List<String> n = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			n.add((String) ((Map<?, ?>) list.getAdapter().getItem(i)).get("DATUM_NAME"));
		}
		return n;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the row's download control and confirms (the network is not Wi-Fi); returns the download id. */
	private long download(AbsListView list, int control) {
		// Only the first row is used. The id is stored as a string in that row's map, so it is
		// parsed back to a long.
		list.getChildAt(0).findViewById(control).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		settle(300);
		return Long.parseLong((String) ((Map<?, ?>) list.getAdapter().getItem(0)).get("DOWNLOADID"));
	}

	/** Plays the host's DownloadManager: the file from the stand-in at the request's destination (half while running). */
	private File host(long id, boolean done) throws Exception {
		// The request shadow holds the URL the app asked for and the destination file the app
		// chose.
		ShadowDownloadManager.ShadowRequest r = shadowOf(shadowOf(dm).getRequest(id));
		byte[] b;
		try (InputStream in = new URL(r.getUri().toString()).openStream()) {
			b = in.readAllBytes();
		}
		File f = new File(r.getDestination().getPath());
		// When done is false, only the first half is written and the status is RUNNING. For
		// example, a 1000-byte file leaves 500 bytes, which the PDF test reads as progress 50.
		Files.write(f.toPath(), Arrays.copyOf(b, done ? b.length : b.length / 2));
		r.setStatus(done ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_RUNNING);
		// Waiting 2.5 s lets the app notice the new size and status and update the row.
		settle(2500);
		return f;
	}

	@Test
	public void partsOfOneSeriesNotAnothers() {
		startHome();
		tap(R.id.main_compons);
		View cars = screen("CarFragment");
		assertEquals(home.getString(R.string.compons_title), text(cars, R.id.tv_title));
		// The grid holds the router's three series; series 0 and series 2 are used below.
		assertEquals(3, ((AbsListView) cars.findViewById(R.id.gridView)).getCount());
		series(0);
		View parts = screen("ComponsFragment");
		AbsListView list = (AbsListView) parts.findViewById(R.id.listView);
		assertEquals("城市轿车", text(parts, R.id.compons_cars));
		// Series 0 lists only its own two parts, not those of other series.
		assertEquals(Arrays.asList("原厂脚垫", "行车记录仪"), names(list));

		// Tapping the row body opens DetailActivity with the part's name as title and its text as
		// CONTENT. Tapping its image opens the image viewer with two images.
		list.getChildAt(0).findViewById(R.id.item_compons_ll).performClick();
		Activity detail = next(home);
		assertTrue(detail instanceof DetailActivity);
		assertEquals("原厂脚垫", text(detail.getWindow().getDecorView(), R.id.tv_title));
		assertEquals("原厂全包围脚垫，防水耐磨。", detail.getIntent().getStringExtra(DetailActivity.CONTENT));
		list.getChildAt(0).findViewById(R.id.item_compons_iv).performClick();
		String[] images = next(home).getIntent().getStringArrayExtra(ImagesActivity.IMAGES);
		assertTrue(images.length == 2 && images[1].endsWith("/files/red.png"));

		// Back returns to the grid. Series 2 has no parts, so the list is empty and the empty-view
		// text is shown.
		parts.findViewById(R.id.back).performClick();
		settle(300);
		series(2);
		parts = screen("ComponsFragment");
		assertEquals(0, ((AbsListView) parts.findViewById(R.id.listView)).getCount());
		assertEquals(View.VISIBLE, parts.findViewById(R.id.empty_tv).getVisibility());
	}

	@Test
	public void pdfManualDownloadedThenOpenedWithItsPageCount() throws Exception {
		startHome();
		tap(R.id.main_guid);
		series(0);
		screen("ChoosePicVideoFragment").findViewById(R.id.ll_pdf).performClick();
		settle(1000);
		View pdfs = screen("GuidePdfFragment");
		ViewGroup tabs = (ViewGroup) pdfs.findViewById(R.id.fragment_guide_rg_ll);
		AbsListView list = (AbsListView) pdfs.findViewById(R.id.listView);
		// There are two tabs, one per manual type, each listing only its own manual. Tapping the
		// second tab swaps the list's content.
		assertEquals(2, tabs.getChildCount());
		assertEquals(Arrays.asList("城市轿车用户手册（准备）"), names(list));
		tabs.getChildAt(1).performClick();
		settle(300);
		assertEquals(Arrays.asList("城市轿车用户手册（驾驶）"), names(list));

		long id = download(list, R.id.item_guide_control);
		// Once the download is queued, the row's control reads cancel.
		assertEquals(home.getString(R.string.guide_control_cancel), text(list.getChildAt(0), R.id.item_guide_control));
		host(id, false);
		// Half the file gives progress 50, with a tolerance of 1 either way.
		assertEquals(50, ((ProgressBar) pdfs.findViewById(R.id.progressBar)).getProgress(), 1);
		File pdf = host(id, true);
		assertEquals(home.getString(R.string.guide_control_delete), text(list.getChildAt(0), R.id.item_guide_control));
		list.getChildAt(0).findViewById(R.id.item_guide_iv).performClick();
		// The viewer's title holds the file name and the page position, "1 / 3", with the page
		// count taken from the downloaded PDF.
		assertEquals("manual.pdf 1 / 3", next(home).getTitle().toString());

		// Once the file is downloaded, the same control deletes it. After the confirm, the file is
		// gone and the label is back to load.
		list.getChildAt(0).findViewById(R.id.item_guide_control).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		settle(300);
		assertTrue(!pdf.exists());
		assertEquals(home.getString(R.string.guide_control_load), text(list.getChildAt(0), R.id.item_guide_control));
	}

	@Test
	public void videoManualDownloadedThenPlayed() throws Exception {
		startHome();
		tap(R.id.main_guid);
		series(0);
		screen("ChoosePicVideoFragment").findViewById(R.id.ll_video).performClick();
		settle(1000);
		View videos = screen("GuideVideoFragment");
		AbsListView list = (AbsListView) videos.findViewById(R.id.listView);
		((ViewGroup) videos.findViewById(R.id.fragment_guide_rg_ll)).getChildAt(1).performClick();
		settle(300);
		assertEquals(Arrays.asList("城市轿车保养视频"), names(list));
		list.getChildAt(0).findViewById(R.id.play).performClick();
		// With nothing downloaded yet, play starts no activity.
		assertNull(shadowOf(home).getNextStartedActivity());

		// Starting a download and then cancelling it removes the request from DownloadManager and
		// restores the load label.
		long first = download(list, R.id.item_guide_control);
		list.getChildAt(0).findViewById(R.id.item_guide_control).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		settle(300);
		assertNull(shadowOf(dm).getRequest(first));
		assertEquals(home.getString(R.string.guide_control_load), text(list.getChildAt(0), R.id.item_guide_control));

		// A second download, completed by host, lets play open the player on that file's path. The
		// video is already started, and the title is the row's name.
		File clip = host(download(list, R.id.item_guide_control), true);
		list.getChildAt(0).findViewById(R.id.play).performClick();
		Activity player = next(home);
		VideoView video = (VideoView) player.findViewById(R.id.video_play_vv);
		assertEquals(clip.getPath(), shadowOf(video).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertEquals("城市轿车保养视频", player.getTitle().toString());
	}

	@Test
	public void daListAndItsDownloadLinks() {
		startHome();
		tap(R.id.main_guid);
		series(0);
		screen("ChoosePicVideoFragment").findViewById(R.id.ll_da).performClick();
		settle(1000);
		View da = screen("GuideDAFragment1");
		AbsListView list = (AbsListView) da.findViewById(R.id.listView);
		assertEquals(Arrays.asList("城市轿车音响说明"), names(list));
		// The load tab switches the list to downloadable packages. Their download button hands the
		// link to a browser through ACTION_VIEW rather than to DownloadManager.
		da.findViewById(R.id.fragment_guide_video_da_load).performClick();
		settle(300);
		assertEquals(Arrays.asList("城市轿车导航地图升级包"), names(list));
		list.getChildAt(0).findViewById(R.id.item_da_download).performClick();
		Intent browse = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertTrue(browse.getDataString().endsWith("/files/manual.pdf"));
	}

	@Test
	public void knowledgeTabShowsThatTypesRows() throws Exception {
		startHome();
		tap(R.id.main_knowledge);
		View forum = screen("KnowledgeFragment");
		AbsListView list = (AbsListView) forum.findViewById(R.id.fragment_knowledge_listView);
		// The picture tab's rows are listed when the screen opens. The image button opens
		// ImagesActivity with two images.
		assertEquals(Arrays.asList("仪表指示灯图解", "发动机舱图解"), names(list));
		list.getChildAt(0).findViewById(R.id.knowLedge_pic_ll).performClick();
		assertEquals(2, next(home).getIntent().getStringArrayExtra(ImagesActivity.IMAGES).length);

		forum.findViewById(R.id.fragment_knowledge_tv_video).performClick();
		settle(300);
		assertEquals(Arrays.asList("冬季用车小知识（视频）", "轮胎保养（视频）"), names(list));
		// Video rows download through item_knowledge_control like the manuals, then play in
		// VideoPlayActivity.
		host(download(list, R.id.item_knowledge_control), true);
		list.getChildAt(0).findViewById(R.id.play).performClick();
		assertTrue(next(home) instanceof VideoPlayActivity);
		forum.findViewById(R.id.fragment_knowledge_tv_pdf).performClick();
		settle(300);
		assertEquals(Arrays.asList("安全驾驶指南", "节油驾驶手册"), names(list));
		// PDF rows show their title on the item itself.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.item_guid_iv_tv_title).getVisibility());
		assertEquals("安全驾驶指南", text(list.getChildAt(0), R.id.item_guid_iv_tv_title));
	}

	@Test
	public void knowledgeNotSyncedComesFromTheRouter() throws Exception {
		// the router is down while the splash syncs, so the file table stays empty
		router.stop();
		startHome();
		// A new router on the port given by the router.port property brings the server back after
		// the splash has finished. The knowledge screen then fetches its rows from it because the
		// local file table is empty.
		router = new RouterStandIn();
		router.start(Integer.parseInt(System.getProperty("router.port")));
		tap(R.id.main_knowledge);
		settle(1000);
		AbsListView list = (AbsListView) screen("KnowledgeFragment").findViewById(R.id.fragment_knowledge_listView);
		assertEquals(Arrays.asList("仪表指示灯图解", "发动机舱图解"), names(list));
	}
}
