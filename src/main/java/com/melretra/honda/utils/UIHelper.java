/*
 * Static helpers that start this app's screens with data packed into Intent extras, show toasts
 * and dialogs, and handle video thumbnails and download status. Most launchers check their input
 * first and show a toast instead of starting the screen when the input is empty. The version
 * checks and the login prompt store their dialog in one shared static field. Their click listeners
 * read that field when clicked, so they act on whichever dialog was stored last. The thumbnail
 * helpers cache a JPEG next to a local video and read it back on later calls.
 */
package com.melretra.honda.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.szlanyou.common.update.UpdateInfo;
import com.melretra.honda.DfnApplication;
import com.melretra.honda.db.R;
import com.melretra.honda.dialog.BaseDialog;
import com.melretra.honda.dialog.DialpanelDialog;
import com.melretra.honda.pdfview.PDFActivity;
import com.melretra.honda.service.AppUpdate;
import com.melretra.honda.service.UpgradeService;
import com.melretra.honda.ui.AMapCityPickupActivity;
import com.melretra.honda.ui.DetailActivity;
import com.melretra.honda.ui.DlrDetailActivity;
import com.melretra.honda.ui.DlrMapNaviActivity;
import com.melretra.honda.ui.ImagesActivity;
import com.melretra.honda.ui.LoginActivity;
import com.melretra.honda.ui.VideoPlayActivity;
import com.melretra.honda.view.AbstactDialogLinearLayoutView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class UIHelper {

	/**
	 * Shared by showNeedLoginDialog and both getVersion methods. Each reassigns it to the dialog
	 * it just built, and listeners created earlier read it at click time rather than holding their
	 * own dialog.
	 */
	private static BaseDialog mBaseDialog;

	/**
	 * Turns backslashes into slashes so File.getName drops any folder part written in either
	 * style; for example, "apk\\app" gives "app" and "a/b\\c" gives "c".
	 */
	private static String toFileName(String name) {
		return new File(name.replace('\\', '/')).getName();
	}

	/**
	 * A null context skips the toast instead of failing; the int overload below takes a string
	 * resource id.
	 */
	public static void showToast(Context context, String message) {
		if (context != null) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showToast(Context context, int message) {
		if (context != null) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The context must be an Activity because it is cast both to start for a result and to set the
	 * transition animation. The picked city comes back through that Activity's onActivityResult
	 * with requstCode.
	 */
	public static void showAMapCityPickupActivityForResult(Context context,
			int requstCode) {
		Intent intent = new Intent();
		intent.setClass(context, AMapCityPickupActivity.class);
		((Activity) context).startActivityForResult(intent, requstCode);
		((Activity) context).overridePendingTransition(R.anim.swip_in,
				R.anim.swip_stay);
	}

	/**
	 * 打电话(直接拨出)
	 */
	public static void callPhone(Context context, String number) {
		// ACTION_CALL places the call at once and on Android needs the CALL_PHONE permission;
		// dialPhone below uses ACTION_DIAL, which only fills in the dialer.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ number));
		context.startActivity(intent);
	}

	/**
	 * 打开拨号界面（不直接拨出）
	 */
	public static void dialPhone(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ number));
		context.startActivity(intent);
	}

	public static void showInMap(Context context, LatLng location_latlng,
			HashMap<String, String> item) {
		// LAT and LNG must both be non-empty in the map, which the navigation screen receives as
		// its destination; otherwise only the invalid-location toast appears.
		if (item != null && !TextUtils.isEmpty(item.get("LAT"))
				&& !TextUtils.isEmpty(item.get("LNG"))) {
			Intent intent = new Intent(context, DlrMapNaviActivity.class);
			intent.putExtra("START_LATLNG", location_latlng);
			intent.putExtra("item", item);
			context.startActivity(intent);
		} else {
			showToast(context, R.string.item_dlr_cancel_invalid_drl_latlng);
		}
	}

	public static void showDialDialog(Context context,
			AbstactDialogLinearLayoutView view) {

		BaseDialog baseDialog = BaseDialog.getDialog(context, "", "");
		// Fixes the dialog content width at 280 dp, converted to pixels for this screen's density;
		// the height follows the content.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(BaseUtils.dip2px(context, 280),
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Gives the view its dialog so the view can dismiss it; a null view fails the instanceof
		// test and skips this step.
		if (view instanceof AbstactDialogLinearLayoutView) {
			view.setContainer(baseDialog);
		}

		baseDialog.setContentView(view, params);
		baseDialog.show();

	}

	public static void showDetailActivity(Context context,
			HashMap<String, String> item) {
		// An empty map is treated like null, so a dealer with no fields shows the failure toast
		// rather than an empty detail screen.
		if (item != null && item.size() > 0) {
			Intent intent = new Intent(context, DlrDetailActivity.class);
			intent.putExtra("HASHMAP", item);
			context.startActivity(intent);
		} else {
			showToast(context, R.string.item_dlr_error_detail_fail);
		}
	}

	/**
	 * Opens the HTML detail screen; an empty or null HTML string shows the dealer-detail failure
	 * toast instead.
	 */
	public static void showDetailActivity(Context context, String title,
			String Html) {
		if (!TextUtils.isEmpty(Html)) {
			Intent intent = new Intent(context, DetailActivity.class);
			intent.putExtra("CONTENT", Html);
			intent.putExtra("TITLE", title);
			context.startActivity(intent);
		} else {
			showToast(context, R.string.item_dlr_error_detail_fail);
		}
	}
	
	
	/**
	 * Same launch as the two-string showDetailActivity; the only difference is that an empty HTML
	 * string shows the message-detail failure toast.
	 */
	public static void showMainPageDetailActivity(Context context, String title,
			String Html) {
		if (!TextUtils.isEmpty(Html)) {
			Intent intent = new Intent(context, DetailActivity.class);
			intent.putExtra("CONTENT", Html);
			intent.putExtra("TITLE", title);
			context.startActivity(intent);
		} else {
			showToast(context, R.string.item_msg_error_detail_fail);
		}
	}

	/**
	 * Also passes the category HTML and the source item as extras; an empty HTML string shows the
	 * message-detail failure toast.
	 */
	public static void showDetailActivity(Context context, String title,
			String Html, String category_html,
			HashMap<String, String> informationItem) {
		if (!TextUtils.isEmpty(Html)) {
			Intent intent = new Intent(context, DetailActivity.class);
			intent.putExtra("CONTENT", Html);
			intent.putExtra("TITLE", title);
			intent.putExtra("CATEGORY_HTML", category_html);
			intent.putExtra("hashmap", informationItem);
			context.startActivity(intent);
		} else {
			showToast(context, R.string.item_msg_error_detail_fail);
		}

	}

	/**
	 * Only builds the dial panel; the caller decides when to show it.
	 */
	public static DialpanelDialog getDialPanel(Context context,
			HashMap<String, String> item) {
		DialpanelDialog dialpanelDialog = new DialpanelDialog(context, item);

		return dialpanelDialog;
	}

	public static void showNeedLoginDialog(final Context context) {
		if (mBaseDialog == null) {
			mBaseDialog = new BaseDialog(context);
		}

		String tipStr = context.getResources().getString(R.string.tip_data);
		String loginStr = context.getResources().getString(R.string.loginstr_data);
		// Overwrites the shared field, so the listener dismisses this dialog unless a later call
		// has replaced the field first, and then opens the login screen.
		mBaseDialog = BaseDialog.showTipDialog(context, tipStr, loginStr,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mBaseDialog != null) {
							mBaseDialog.dismiss();
						}
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}
				});
		mBaseDialog.show();
	}

	/**
	 * 播放视频
	 * 
	 * @param context
	 * @param item
	 */
	public static void playVideo(Context context,
			HashMap<String, String> item) {
		Intent intent = new Intent(context, VideoPlayActivity.class);
		intent.putExtra("HASHMAP", item);
		context.startActivity(intent);

	}

	/**
	 * Compares the server version with currVersionCode and either toasts that the app is current
	 * or shows an upgrade dialog. The map must hold VERSION_NO, VERSION_DESC, APP_DESC, APP_NAME
	 * and MANDATORY_UPGRADE, because toString is called on each value.
	 */
	public static void getVersion(final FragmentActivity context,
			String currVersionCode, HashMap<String, Object> item) {

		if (mBaseDialog == null) {
			mBaseDialog = new BaseDialog(context);
		}

		String newVersionCode = StringUtils.getNoEmpty(item.get("VERSION_NO").toString());
		// Drops the first character of the server version before comparing, so "V2.1.0" becomes
		// "2.1.0" and matches a currVersionCode of "2.1.0". The match is exact text, so any
		// differing value opens the dialog.
		newVersionCode = newVersionCode.substring(1, newVersionCode.length());
		if (newVersionCode.equals(currVersionCode)) {

			showToast(context, R.string.is_newest_version);
		} else {
			String info = context.getResources().getString(R.string.version)
					+ ":" + newVersionCode + "\n"
					+ context.getResources().getString(R.string.upgrade_desc)
					+ ":"
					+ StringUtils.getNoEmpty(item.get("VERSION_DESC").toString());

			// The download URL is read from APP_DESC, and the file is saved under the app root
			// path; for example, APP_NAME "dl\\Honda" saves as root + "/Honda.apk".
			final String apkUrl = StringUtils.getNoEmpty(item.get("APP_DESC").toString());
			final String appName = toFileName(StringUtils.getNoEmpty(item.get("APP_NAME").toString()));
			final String savePath = FileUtils.getRootPath(context);
			final String saveFileName = savePath + File.separator + appName
					+ ".apk";

			// A value of "1" marks a mandatory upgrade: the downloader and dialog cannot be backed
			// out of, and the decline button exits the whole application instead of closing the
			// dialog.
			final String isCanBack = StringUtils.getNoEmpty(item.get("MANDATORY_UPGRADE").toString());
			String updateTitle = context.getResources().getString(
					R.string.version_update);
			String upgradeNow = context.getResources().getString(
					R.string.upgrade_now);
			String noUpgrade = context.getResources().getString(
					R.string.no_upgrade);
			mBaseDialog = BaseDialog.showTipDialog(context, updateTitle, info,
					upgradeNow, new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {

							if (mBaseDialog != null
									|| mBaseDialog.isShowing()) {
								mBaseDialog.dismiss();
							}

							// The downloader gets the save folder and the full file name; for a
							// mandatory upgrade it is also set so it cannot be backed out of.
							AppUpdate appUpdate = new AppUpdate(context,
									apkUrl, savePath, saveFileName);
							if (isCanBack.equals("1")) {
								appUpdate.setIsCanBack(false);
							}
							appUpdate.showDownloadDialog();

						}
					}, noUpgrade, new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// 强制更新时按退出按钮则退出应用程序
							if (isCanBack.equals("1")) {
								DfnApplication.getInstance().exit();
							} else {
								if (mBaseDialog != null || mBaseDialog.isShowing()) {
									mBaseDialog.dismiss();
								}

							}
						}
					}, false);

			// Optional upgrades can be dismissed by tapping outside the dialog; the mandatory
			// branch below turns that off and also blocks the back key.
			mBaseDialog.setCanceledOnTouchOutside(true);

			if (isCanBack.equals("1")) {

				mBaseDialog.setCanceledOnTouchOutside(false);
				mBaseDialog.setIsCanBack(false);
				// For a mandatory upgrade, the view with id confirm_btn is hidden and the view
				// with id cancel_btn gets the confirm background, leaving one visible button. The
				// null checks cover layouts that lack either id.
				Button noUpdate = (Button) mBaseDialog
						.findViewById(R.id.confirm_btn);
				Button nowUpdate = (Button) mBaseDialog
						.findViewById(R.id.cancel_btn);
				if (noUpdate != null) {
					noUpdate.setVisibility(View.GONE);
				}
				if (nowUpdate != null) {
					nowUpdate
							.setBackgroundResource(R.drawable.bg_comfirm_btn_a);
				}
			}

			mBaseDialog.show();
		}

	}

	//同上面的方法，多了一个参数needShowToast是为了判断是否显示吐司
	public static void getVersion(final FragmentActivity context,
			String currVersionCode, HashMap<String, Object> item, boolean needShowToast) {

		if (mBaseDialog == null) {
			mBaseDialog = new BaseDialog(context);
		}

		String newVersionCode = StringUtils.getNoEmpty(item.get("VERSION_NO").toString());
		newVersionCode = newVersionCode.substring(1, newVersionCode.length());
		if (newVersionCode.equals(currVersionCode)) {
			// Lets a background check stay quiet when the app is already current, while a manual
			// check can still show the toast.
			if( needShowToast ){
				showToast(context, R.string.is_newest_version);	
			}
		} else {
			String info = context.getResources().getString(R.string.version)
					+ ":" + newVersionCode + "\n"
					+ context.getResources().getString(R.string.upgrade_desc)
					+ ":"
					+ StringUtils.getNoEmpty(item.get("VERSION_DESC").toString());

			final String apkUrl = StringUtils.getNoEmpty(item.get("APP_DESC").toString());
			final String appName = toFileName(StringUtils.getNoEmpty(item.get("APP_NAME").toString()));
			final String savePath = FileUtils.getRootPath(context);
			final String saveFileName = savePath + File.separator + appName
					+ ".apk";

			final String isCanBack = StringUtils.getNoEmpty(item.get("MANDATORY_UPGRADE").toString());
			String updateTitle = context.getResources().getString(
					R.string.version_update);
			String upgradeNow = context.getResources().getString(
					R.string.upgrade_now);
			String noUpgrade = context.getResources().getString(
					R.string.no_upgrade);
			mBaseDialog = BaseDialog.showTipDialog(context, updateTitle, info,
					upgradeNow, new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {

							if (mBaseDialog != null
									|| mBaseDialog.isShowing()) {
								mBaseDialog.dismiss();
							}

							AppUpdate appUpdate = new AppUpdate(context,
									apkUrl, savePath, saveFileName);
							if (isCanBack.equals("1")) {
								appUpdate.setIsCanBack(false);
							}
							appUpdate.showDownloadDialog();

						}
					}, noUpgrade, new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// 强制更新时按退出按钮则退出应用程序
							if (isCanBack.equals("1")) {
								DfnApplication.getInstance().exit();
							} else {
								if (mBaseDialog != null || mBaseDialog.isShowing()) {
									mBaseDialog.dismiss();
								}

							}
						}
					}, false);

			mBaseDialog.setCanceledOnTouchOutside(true);

			if (isCanBack.equals("1")) {

				mBaseDialog.setCanceledOnTouchOutside(false);
				mBaseDialog.setIsCanBack(false);
				Button noUpdate = (Button) mBaseDialog
						.findViewById(R.id.confirm_btn);
				Button nowUpdate = (Button) mBaseDialog
						.findViewById(R.id.cancel_btn);
				if (noUpdate != null) {
					noUpdate.setVisibility(View.GONE);
				}
				if (nowUpdate != null) {
					nowUpdate
							.setBackgroundResource(R.drawable.bg_comfirm_btn_a);
				}
			}

			mBaseDialog.show();
		}

	}

	/**
	 * Shows the upgrade dialog from an UpdateInfo result. A null updateInfo does nothing, and no
	 * new version gives the up-to-date toast. Unlike getVersion, it uses a local dialog rather
	 * than the shared field.
	 */
	public static void VersionUpgrade(final Context context,
			UpdateInfo updateInfo) {
		if (updateInfo != null) {
			if (updateInfo.hasNewVersion()) {
				// Lines are joined with "<br>" rather than "\n", giving version, formatted file
				// size and remark on three lines.
				String info = context.getResources().getString(
						R.string.version)
						+ ":"
						+ updateInfo.getLatestVersion()
						+ "<br>"
						+ context.getResources().getString(
								R.string.file_size)
						+ FileUtils.formatFileSize(updateInfo.getFileSize())
						+ "<br>"
						+ context.getResources().getString(
								R.string.upgrade_desc)
						+ ":" + updateInfo.getRemark();
				String updateTitle = context.getResources().getString(R.string.version_update);
				String upgradeNow = context.getResources().getString(R.string.upgrade_now);
				String noUpgrade = context.getResources().getString(R.string.no_upgrade);
				final boolean isCanBack = updateInfo.isForced();
				
				BaseDialog dialog = BaseDialog.getDialog(context,
						updateTitle , info, upgradeNow,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirming starts UpgradeService to do the download, then
								// dismisses the dialog.
								context.startService(new Intent(context,
										UpgradeService.class));
								dialog.dismiss();

							}
						}, noUpgrade,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// For a forced update, declining exits the app; otherwise the
								// dialog just closes.
								if (isCanBack) {
									DfnApplication.getInstance().exit();
								} else {
									dialog.dismiss();
								}

							}
						});
				// Same single-button, non-cancelable setup as the mandatory case in getVersion.
				if (isCanBack) {
					dialog.setCanceledOnTouchOutside(false);
					dialog.setIsCanBack(false);
					Button noUpdate = (Button) dialog
							.findViewById(R.id.confirm_btn);
					Button nowUpdate = (Button) dialog
							.findViewById(R.id.cancel_btn);
					if (noUpdate != null) {
						noUpdate.setVisibility(View.GONE);
					}
					if (nowUpdate != null) {
						nowUpdate
								.setBackgroundResource(R.drawable.bg_comfirm_btn_a);
					}
				}
				dialog.show();
			} else {
				showToast(context, R.string.is_newest_version);
			}
		}
	}

	/**
	 * 显示图片浏览界面
	 * 
	 * @param context
	 * @param imgUrls
	 */
	public static void showImages(Context context, String[] imgUrls) {
		Intent intent = new Intent(context, ImagesActivity.class);
		intent.putExtra("IMAGES", imgUrls);
		context.startActivity(intent);
	}

	/**
	 * 显示PDF浏览界面
	 * 
	 * @param context
	 * @param item
	 */
	public static void showPDF(Context context, HashMap<String, String> item) {
		if (item != null) {
			Intent intent = new Intent(context, PDFActivity.class);
			intent.putExtra("HASHMAPKEY", item);
			context.startActivity(intent);
		}
	}

	/**
	 * 显示视频截图
	 * 
	 * @param iv
	 * @param item
	 */

	public static void showVideoThumb(Context context, ImageView iv,
			HashMap<String, String> item) {
		if (item != null) {
			// A missing IMAGE_URL or DOWNLAODID falls back to "", so the download check and the
			// image load get non-null strings.
			String video_image_url = item.get("IMAGE_URL") == null ? ""
					: item.get("IMAGE_URL");
			String downloadid = item.get("DOWNLAODID") == null ? "" : item
					.get("DOWNLAODID");

			// Both branches show the remote image through ImageLoader; the finished-download
			// branch first calls FileUtils.getFileNameWithoutPonit with the item.
			if (isFinishedDownload(downloadid)) {
				FileUtils.getFileNameWithoutPonit(item);

				ImageLoader.getInstance().displayImage(video_image_url, iv);
			} else {

				ImageLoader.getInstance().displayImage(video_image_url, iv);
			}
		}
	}

	@SuppressLint("NewApi")
	public static boolean isFinishedDownload(String downloadid) {
		boolean downloadSuccess = true;
		long id = StringUtils.toLong(downloadid);

		DownloadManager downloadManager = DfnApplication.getInstance().getDownloadManager();

		if (id != 0) {
			DownloadManager.Query query = new DownloadManager.Query();// 根据下载id查询
			query.setFilterById(id);

			Cursor c = downloadManager.query(query);
			// The finally block closes the cursor on the early return as well as on the
			// fall-through.
			try {
				if (c.moveToFirst()) {
					int columnIndex = c
							.getColumnIndex(DownloadManager.COLUMN_STATUS);
					if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex))
						return downloadSuccess;
				}
			} finally {
				c.close();
			}
			downloadSuccess = false;
		}
		return downloadSuccess;
	}

	/**
	 * 获取离线视频截图
	 * 
	 * @param videoPath
	 * @return
	 */
	public static Bitmap getBitmapFromVideo(String videoPath) {
		// Takes a frame from the local video file. extractThumbnail then scales and crops it to
		// 320 by 160 pixels and, through OPTIONS_RECYCLE_INPUT, recycles the full frame.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 2);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, 320, 160,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	public static void saveBitmapToFile(Bitmap mBitmap, String _filePath) {
		// A null bitmap or path skips the write; an IOException is only printed, so callers get no
		// sign that the save failed.
		if (mBitmap != null && _filePath != null) {
			try {
				FileUtils.saveBitmapToFile(mBitmap, _filePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Caches the thumbnail as a JPEG beside the video; for example, "/sd/v/clip.mp4" uses
	 * "/sd/v/clip.jpg". An existing file is read back; otherwise the frame is extracted and saved.
	 * A null URL, or one with no dot or a dot only at index 0, returns null.
	 */
	public static Bitmap getCacheBitmapFromVideo(Context context,
			String videoUrl) {
		Bitmap bitmap = null;
		if (videoUrl != null) {
			int index = videoUrl.lastIndexOf(".");
			if (index > 0) {
				String picFile = videoUrl.substring(0, index) + ".jpg";
				File file = new File(picFile);
				if (file.exists()) {
					bitmap = FileUtils.readBitmapFromFile(context, picFile);
				} else {
					bitmap = getBitmapFromVideo(videoUrl);
					// If the save fails, the error is printed and the extracted bitmap is still
					// returned.
					try {
						FileUtils.saveBitmapToFile(bitmap, picFile);

					} catch (IOException e) {

						e.printStackTrace();

					}
				}
			}
		}
		return bitmap;
	}
 
}
