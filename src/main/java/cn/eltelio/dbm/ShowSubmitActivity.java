/*
 * Lets the user write a share post for a prize passed in as the "prize" extra: a title, a comment
 * and a grid of photos. Each picked photo is decoded, added to the grid at once and uploaded on
 * its own thread to the prize's upload path. Submit then joins the photos' urls and sends
 * everything through ApiClient.submitShow behind a non-cancelable progress dialog. Tapping a grid
 * photo offers a full-screen preview that replaces the content view and sets canExit to false, so
 * a back press restores rootView instead of leaving.
 */
package cn.eltelio.dbm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xd.sdk.images.ImageManager;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

import kf156.view.FullGridView;

import unnamed.ApiClient;
import unnamed.ImageFileUtils;
import unnamed.ImageItem;
import unnamed.ImageUploader;
import unnamed.PrizeInfo;

public class ShowSubmitActivity extends PickerImageActivity {
	EditText titleEdit, commentEdit;
	PrizeInfo prize;
	private View rootView;
	private FullGridView imageGrid;
	ImageGridAdapter imageAdapter;
	int itemWidth, itemHeight;
	ProgressDialog progressDialog;
	/**
	 * True while the form is shown; false during a photo preview, when onBackPressed returns to
	 * the form instead of closing.
	 */
	boolean canExit = true;

	@Override
	public final void onImageSelected(String filePath) {
		L.w("filePath" + filePath);
		// Decodes the picked file within 540x720, the same ratio the grid cells use for
		// itemHeight; a failed decode adds nothing and starts no upload.
		Bitmap bitmap = ImageFileUtils.loadBitmap(filePath, 540, 720,
				true);
		if (bitmap == null) {
			UIUtils.showToast("图片加载失败!");
			return;
		}

		final ImageItem item = new ImageItem();
		item.state = 0;
		item.bitmap = bitmap;
		ImageUploadListener listener = new ImageUploadListener(this, item);

		final ImageUploader uploader = new ImageUploader(
				ApiClient.getUploadPath(prize.id));
		uploader.setUploadListener(listener);
		Thread uploadThread = new Thread() {
			@Override
			public void run() {
				uploader.upload(item);
			}
		};
		// The upload runs off the main thread, and the item is added to the grid right away with
		// state 0, so the grid shows it before the upload ends.
		uploadThread.start();
		imageAdapter.addItem(item);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	// 返回键先恢复表单而不是退出
	private void disableExit() {
		canExit = false;
	}

	private void submit() {
		String title = titleEdit.getText().toString();
		if (TextUtils.isEmpty(title)) {
			titleEdit.setError("标题不能为空！");
			return;
		}
		String comment = commentEdit.getText().toString();
		if (TextUtils.isEmpty(comment)) {
			commentEdit.setError("评论不能为空！");
			return;
		}
		String images = "";
		for (ImageItem item : imageAdapter.data()) {
			L.w("item=" + item.url);
			// Any item still without a url stops the submit, so no post is sent with a partial
			// image list.
			if (TextUtils.isEmpty(item.url)) {
				UIUtils.showToast("还有图片未上传成功，请等待上传成功后，再提交");
				return;
			}
			// The urls "a" and "b" build "a,b,", and the trailing comma is cut below to give
			// "a,b"; with no images the string stays empty.
			images = images + item.url + ",";
		}
		// 去掉末尾的逗号
		if (images.length() > 0)
			images = images.substring(0, images.length() - 1);
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setCancelable(false);
		// The dialog is reused across submits and is not shown once the activity is finishing.
		if (!isFinishing())
			progressDialog.show();
		ApiClient.submitShow(prize.id, title, comment, images,
				new ShowSubmitResponseHandler(this, this));
	}

	public final void dismissProgress() {
		if (progressDialog != null && !isFinishing()
				&& progressDialog.isShowing())
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
	}

	public final void showSubmitForm() {
		// Reattaching the inflated rootView, which is kept in a field, brings back the same form
		// views with their typed text, and notifyDataSetChanged rebinds the grid after the
		// preview.
		setContentView(rootView);
		imageAdapter.notifyDataSetChanged();
		canExit = true;
	}

	@Override
	public void onBackPressed() {
		if (canExit)
			super.onBackPressed();
		else
			showSubmitForm();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		rootView = getLayoutInflater().inflate(R.layout.activity_show_submit,
				null);
		setContentView(rootView);
		// Without a prize there is no id for the upload path or the submit, so the screen returns
		// RESULT_CANCELED and closes.
		prize = (PrizeInfo) getIntent().getSerializableExtra("prize");

		if (prize == null) {
			UIUtils.showToast("数据异常，请重启程序后再试");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageManager.getInstance().loadImage(prize.imageUrl,
				(ImageView) findViewById(R.id.productImage));

		((TextView) findViewById(R.id.productNameTxt)).setText(prize.getName());

		titleEdit = (EditText) findViewById(R.id.title);
		commentEdit = (EditText) findViewById(R.id.commentEdit);

		((ImageView) findViewById(R.id.imageEnter)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPicker();
			}
		});
		imageGrid = (FullGridView) findViewById(R.id.imageGrid);
		imageAdapter = new ImageGridAdapter(this);
		imageGrid.setAdapter(imageAdapter);
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final ImageItem item = imageAdapter.getItem(position);
				new AlertDialog.Builder(ShowSubmitActivity.this).setItems(
						new String[] { "查看图片", "删除图片" },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									ImageView preview = new ImageView(
											ShowSubmitActivity.this);
									preview.setImageBitmap(item.bitmap);
									// Replaces the whole content view with the bitmap; disableExit
									// makes the next back press call showSubmitForm.
									setContentView(preview);
									disableExit();
									break;
								case 1:
									imageAdapter.remove(item);
									break;
								}
							}
						}).show();

			}
		});

		((Button) findViewById(R.id.submitBtn))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						submit();
					}
				});
		// Three cells with four 5dp gaps across the screen: on a 1080px screen where dip2px(5) is
		// 15, that gives (1080-60)/3 = 340 wide and 340*720/540 = 453 tall.
		itemWidth = (ScreenScal.getScreenWidth() - ScreenScal
				.dip2px(5) * 4) / 3;
		itemHeight = itemWidth * 720 / 540;
	}
}
