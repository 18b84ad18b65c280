package cn.eltelio.dbm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.xd.sdk.images.ImageManager;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import java.io.File;

import kf156.application.MyActivity;

import unnamed.ImageFileUtils;

/**
 * Subclasses call showPicker and receive a file path in onImageSelected, from either the gallery
 * or the camera.
 */
public abstract class PickerImageActivity extends MyActivity {
	private File cacheDir;
	private String cameraPath; // 拍照地址
	private AlertDialog pickerDialog;


	public static void pickFromGallery(Activity act) {
		Intent intent = new Intent(Intent.ACTION_PICK, 
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		try {
			act.startActivityForResult(intent, 9162);
		} catch (ActivityNotFoundException e) {
			UIUtils.showToast("没用可用的图库软件");
		}
	}

	/**
	 * cacheDir is created in onCreate, so this works any time after that. The capture is written
	 * to cameraPath, and request code 1458 reads it back.
	 */
	protected final void launchCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String avatarName = "temp_camera"+String.valueOf(System.currentTimeMillis());
		Uri uri = Uri.fromFile(new File(cacheDir, avatarName));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		this.cameraPath = uri.getPath();
		startActivityForResult(intent, 1458);
	}

	/**
	 * Called only after a RESULT_OK for request code 9162 or 1458.
	 */
	public abstract void onImageSelected(String path);

	/**
	 * The dialog is built once and reused.
	 */
	public final void showPicker() {
		if (pickerDialog == null) {
			CharSequence[] items = { "拍照", "从图片库选择" };
			pickerDialog = new AlertDialog.Builder(this).setTitle("选择")
					.setItems(items, new PickerSourceClickListener(this)).create();
			pickerDialog
					.setOnCancelListener(new PickerCancelListener(this));
		}
		pickerDialog.show();
	}

	 @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.w(" onActivityResult result.getData() "+(data == null?"null":data.getData()));
		if (resultCode == RESULT_OK) {
			if (requestCode == 9162) {
				String path = ImageFileUtils.getPath(this, data.getData());
				onImageSelected(path);
			} else if(requestCode == 1458) {
				System.out.println(" REQUEST_CODE_CAPTURE_CAMEIA "+this.cameraPath);
				if (cameraPath != null) {
					onImageSelected(cameraPath);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cacheDir = new File(ImageManager.getImageCachedPath(), "temp");
		if (!cacheDir.exists())
			cacheDir.mkdirs();
		// A screen recreated while the camera was in front still knows where the photo goes.
		if (savedInstanceState != null)
			cameraPath = savedInstanceState.getString("cameraPath");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraPath", cameraPath);
	}
}
