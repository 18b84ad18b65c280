/*
 * Lets the user pick up to four images from a gallery app, preview them in a grid and upload them
 * for the task item found in the AppInfo passed by the launching intent. onCreate resolves that
 * task item and fills in the header, install button and upload button. The grid's click listener
 * stores the tapped cell in selectedIndex and opens a content picker, and onActivityResult uses
 * that index to replace or append a photo. The upload button checks the photo count and may ask
 * for an 11-character phone number first; uploadPhotos then sends every bitmap behind a progress
 * dialog, running each callback on the UI thread. A response whose code is positive ends the
 * activity with RESULT_OK.
 */
package cn.eltelio.zqb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.eltelio.sharelib.R;

import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;

import kf156.application.MyActivity;
import kf156.view.DialogHelper;
import kf156.view.FullGridView;

import unnamed.ApkInstaller;
import unnamed.AppInfo;
import unnamed.AppInfo.SubItem;
import unnamed.ImageLoader;
import unnamed.ImageUploader;
import unnamed.JsonParser;
import unnamed.ServerMessage;

import cn.eltelio.zqb.network.ApiClient;
import cn.eltelio.zqb.tools.FormatUtils;

public class MutiUploadActivity extends MyActivity implements View.OnClickListener {
	private AppInfo appInfo;
	private SubItem taskItem;
	/**
	 * Chosen images in grid order, so an index here equals a grid cell position; new entries are
	 * appended only from the trailing empty cell, which keeps the list at four or fewer.
	 */
	private ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
	private PhotoAdapter adapter;
	private FullGridView gridView;
	/**
	 * Grid position of the last tapped cell, written before the picker opens or a delete runs, and
	 * read in onActivityResult to decide between replacing and appending.
	 */
	private int selectedIndex;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_muti);
		// 任务包信息
		appInfo = (AppInfo) getIntent().getSerializableExtra("appInfoItem");
		boolean valid = true;
		// subItems must be non-null and non-empty before the loop runs, otherwise valid is cleared
		// and the page closes below.
		if (appInfo != null && appInfo.subItems != null && appInfo.subItems.length != 0) {
			// 遍历项目，查找有效的一项
			for (SubItem item : appInfo.subItems) {
				// The first item with type 1 becomes the task. If there is none, or subItems is
				// null or empty, the page shows a toast and closes.
				if (item.type == 1) {
					taskItem = item;
					break;
				}
			}
			if (taskItem == null)
				valid = false;
		} else
			valid = false;

		if (!valid) {
			UIUtils.showToast("加载上传组件出错，请关闭任务页面后重试");
			finish();
			return;
		}
		((ImageButton) findViewById(R.id.titleBar_leftBtn)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.titleBar_rightBtn)).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.titleBar_text)).setText("上传截图");
		ImageLoader.with(this).load(appInfo.iconUrl).build().into((ImageView) findViewById(R.id.icon));
		((TextView) findViewById(R.id.name)).setText(appInfo.title);
		// The description is rendered as HTML; an empty one hides the view instead of leaving a
		// blank area.
		TextView info = (TextView) findViewById(com.fingermobi.vj.R.id.info);
		if (TextUtils.isEmpty(taskItem.description))
			info.setVisibility(View.GONE);
		else
			info.setText(Html.fromHtml(taskItem.description));
		Button btnInstall = (Button) findViewById(R.id.install);
		// The install button is shown and wired only when the task has a URL; otherwise it keeps
		// whatever visibility the layout gives it.
		if (!TextUtils.isEmpty(taskItem.url)) {
			btnInstall.setVisibility(View.VISIBLE);
			btnInstall.setOnClickListener(this);
		}
		Button btnUpload = (Button) findViewById(R.id.upload);
		btnUpload.setText("上传截图 +" + FormatUtils.formatCoins(taskItem.rewardCoins, true) + "金币");
		btnUpload.setOnClickListener(this);
		gridView = (FullGridView) findViewById(R.id.gridView);
		adapter = new PhotoAdapter();
		// The adapter reads photos directly, so every change to the list has to be followed by
		// notifyDataSetChanged.
		gridView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleBar_leftBtn:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.install:// 安装按钮
			ApkInstaller.openUrl(this, taskItem.url);
			break;
		case R.id.upload:// 上传截图
			// Checks run in order: no photos at all, then too few for a multi-photo task. The
			// second test compares against one, so for example minPhotos 3 with two photos passes
			// on to the upload; a non-empty task hint replaces both default messages.
			if (photos.size() <= 0) {
				if (!TextUtils.isEmpty(taskItem.hint))
					UIUtils.showToast(taskItem.hint);
				else
					UIUtils.showToast("请先选好图片后再上传！");
			} else if (taskItem.minPhotos > 1 && photos.size() <= 1) {
				if (!TextUtils.isEmpty(taskItem.hint))
					UIUtils.showToast(taskItem.hint);
				else
					UIUtils.showToast("请选择至少两张图片上传（可补充一张软件首页或个人中心截图）");
			} else {
				// verifyType 1 asks for a phone number before uploading; any other value uploads
				// at once without one.
				switch (taskItem.verifyType) {
				case 1:// 手机号认证
					DialogHelper.showInputDialog(this, "请输入你的注册手机号", "取消", "确定",
							new DialogHelper.InputCallback() {
								@Override
								public void onInput(String text) {
									// Only the length is checked: any text of exactly 11
									// characters is accepted as the phone number.
									if (TextUtils.isEmpty(text) || text.length() != 11)
										UIUtils.showToast("请输入正确的手机号码");
									else
										uploadPhotos(text);
								}
							});
					break;
				default:
					uploadPhotos(null);
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A null or empty phone selects the two-argument URL builder; otherwise the phone is added to
	 * the upload URL.
	 */
	private void uploadPhotos(String phone) {
		String url;
		if (TextUtils.isEmpty(phone))
			url = ApiClient.buildUploadUrl(appInfo.appId, taskItem.id);
		else
			url = ApiClient.buildUploadUrl(appInfo.appId, taskItem.id, phone);
		// The dialog runs from 0 to 100 and is dismissed only in onSuccess or onError, each time
		// only while the activity is not finishing.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("图片上传中，请稍候...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setMax(100);
		progressDialog.show();
		// Bitmaps are passed in grid order, the same order as the photos list.
		Bitmap[] images = new Bitmap[photos.size()];
		for (int i = 0; i < images.length; i++)
			images[i] = photos.get(i).bitmap;
		ImageUploader.upload(this, url, images, new ImageUploader.UploadListener() {
			@Override
			public void onSuccess(final String json) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ServerMessage msg = new JsonParser().fromJson(json, ServerMessage.class);
						L.w("" + msg.toString());
						if (!isFinishing())
							progressDialog.dismiss();
						msg.showMessage(MutiUploadActivity.this);
						// Only a positive code counts as success; otherwise the server message is
						// shown and the page stays open so the user can retry.
						if (msg.code > 0) {
							setResult(RESULT_OK);
							finish();
						}
					}
				});
			}

			@Override
			public void onProgress(final int index, final int total, final long current, final long count) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int p = index;
						// Adds the current file's percentage to 100 for each index step, then
						// averages over total: with index 1, total 2 and 50 of 100 bytes sent, p =
						// (50 + 100) / 2 = 75.
						p = (int) ((100 * current / count + 100 * p) / total);
						progressDialog.setProgress(p);
					}
				});
			}

			@Override
			public void onError(final String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing())
							progressDialog.dismiss();
						UIUtils.showToast(message);
					}
				});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a result without a data URI is ignored; requestCode is not
		// checked.
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			Uri uri = data.getData();
			L.w("uri=" + uri.toString());
			// A URI already in the list is rejected, even when the user re-picks it for the same
			// cell.
			for (PhotoItem item : photos) {
				if (item.uri.equals(uri)) {
					UIUtils.showToast("已过滤重复选中图片");
					return;
				}
			}
			Bitmap map = ApkInstaller.loadBitmap(this, uri);
			map = ApkInstaller.scaleBitmap(map, 700, 700, true);
			// 横版图片旋转270°
			if (map != null && map.getWidth() > map.getHeight()) {
				Matrix matrix = new Matrix();
				matrix.postRotate(270);
				map = Bitmap.createBitmap(map, 0, 0, map.getWidth(), map.getHeight(), matrix, true);
			}
			// Comes after the rotation and catches a null from either loadBitmap or scaleBitmap.
			if (map == null) {
				UIUtils.showToast("图片加载失败!");
				return;
			}
			PhotoItem item;
			// Tapping a filled cell replaces its photo; tapping the trailing add cell appends a
			// new one.
			if (selectedIndex < photos.size())
				item = photos.get(selectedIndex);
			else {
				item = new PhotoItem();
				photos.add(item);
			}
			item.uri = uri;
			item.bitmap = map;
			adapter.notifyDataSetChanged();
		}
	}

	// 截图
	private final class PhotoItem {
		Uri uri;
		Bitmap bitmap;
	}

	// 子项适配器
	private final class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One extra cell for adding, capped at four: 0 photos give 1 cell, 2 give 3, and 4
			// give 4 with no add cell.
			return Math.min(4, photos.size() + 1);
		}

		@Override
		public Object getItem(int position) {
			// The trailing add cell has no photo behind it, so it yields null.
			if (position < photos.size())
				return photos.get(position);
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MutiUploadActivity.this).inflate(R.layout.list_purple_muti_item, null);
				holder.addView = convertView.findViewById(com.fingermobi.vj.R.id.add);
				holder.photoView = (ImageView) convertView.findViewById(R.id.img);
				holder.deleteView = (ImageView) convertView.findViewById(com.fingermobi.vj.R.id.del);
				holder.addView.setOnClickListener(itemClickListener);
				holder.photoView.setOnClickListener(itemClickListener);
				holder.deleteView.setOnClickListener(itemClickListener);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			// Positions are written again on every bind because recycled views keep old tags, and
			// the click listener reads the position from the tag.
			holder.addView.setTag(position);
			holder.photoView.setTag(position);
			holder.deleteView.setTag(position);
			// Filled cells show the photo and delete icon; the add cell hides both, while
			// addView's visibility is never changed here.
			if (position < photos.size()) {
				holder.photoView.setVisibility(View.VISIBLE);
				holder.photoView.setImageBitmap(photos.get(position).bitmap);
				holder.deleteView.setVisibility(View.VISIBLE);
			} else {
				holder.photoView.setVisibility(View.INVISIBLE);
				holder.photoView.setImageBitmap(null);
				holder.deleteView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		private final class ViewHolder {
			public View addView;
			public ImageView photoView, deleteView;
		}

		private View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is stored before the switch, so both the picker result and the
				// delete act on this cell.
				selectedIndex = (Integer) v.getTag();
				switch (v.getId()) {
				case com.fingermobi.vj.R.id.add:
				case R.id.img:// 添加图片
					Activity activity = MutiUploadActivity.this;
					try {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
						// Request code 100 starts the picker; the result is handled in
						// onActivityResult.
						activity.startActivityForResult(intent, 100);
					} catch (ActivityNotFoundException e) {
						UIUtils.alert(activity, "未发现可用的图库软件");
					}
					break;
				case com.fingermobi.vj.R.id.del:// 删除图片
					// Removing shifts every later photo down one position, and the refresh rebinds
					// all cell tags.
					photos.remove(selectedIndex);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		};
	}
}
