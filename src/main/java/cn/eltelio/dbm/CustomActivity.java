package cn.eltelio.dbm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xd.sdk.images.ImageManager;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import kf156.application.MyActivity;
import kf156.application.MyApplication;

import unnamed.ApiClient;
import unnamed.ImageFileUtils;
import unnamed.ImageUploader;

public class CustomActivity extends MyActivity implements View.OnClickListener {
	private File cacheDir;
	private String cameraPath; // 拍照地址
	private AlertDialog pickerDialog;
	String savedPath; 
	AlertDialog uploadDialog;
	/**
	 * Request code 9162 is what onActivityResult treats as a gallery pick. Shows a toast instead
	 * when no app handles ACTION_PICK.
	 */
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
	 * This may be called from the upload thread. The dialog is dismissed only while the activity
	 * is alive, but the field is always cleared. Handling of the result is posted to the UI
	 * thread.
	 */
	static void onUploadFinished(CustomActivity activity, String result) {
		if (activity.uploadDialog != null && !activity.isFinishing()) {
			activity.uploadDialog.dismiss();
		}
		activity.uploadDialog = null;
		activity.runOnUiThread(new UploadFinishedRunnable(activity, result));
	}
	// crops the centre square of the image into a circle, saves it and uploads it
	private void processAvatar(String path) {
		Bitmap bm = ImageFileUtils.decodeBitmap(path, 500, 500,
				false);
		int w = bm.getWidth();
		int h = bm.getHeight();
		int left, right, top, bottom, dst_left, dst_top, dst_right, dst_bottom;
		float clip;
		if (w <= h) {
			clip = w / 2;
			left = 0;
			right = w;
			top = (h - w) / 2;
			bottom = h - top;
			dst_left = 0;
			dst_top = 0;
			dst_right = w;
			dst_bottom = w;
		} else {
			clip = h / 2;
			left = (w - h) / 2;
			right = w - left;
			top = 0;
			bottom = h;
			dst_left = 0;
			dst_top = 0;
			dst_right = h;
			dst_bottom = h;
		}
		Bitmap output = Bitmap.createBitmap(dst_right, dst_bottom,
				Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);

		final int color = 0xFF424242;
		final Paint paint = new Paint();
		final Rect src = new Rect(left, top, right, bottom);
		final Rect dst = new Rect(dst_left, dst_top, dst_right, dst_bottom);
		final RectF dstRect = new RectF(dst);

		paint.setAntiAlias(true);

		// Starts from a fully transparent canvas, so pixels outside the circle stay transparent.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawCircle(clip, clip, clip, paint);

		// SRC_IN keeps the bitmap only where the circle was drawn. The circle must therefore be
		// drawn before this mode is set.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bm, src, dst, paint);
		// 保存图片
		String avatarName = "temp_"+String.valueOf(System.currentTimeMillis());
		File f = new File(cacheDir, avatarName);
		savedPath = f.getAbsolutePath(); 
		
		// From here on, path and savedPath both name the new PNG file. The original image file is
		// not used again.
		path = savedPath;
		f = new File(path);
		if (f.exists())
			f.delete();
		// A write failure is told, and ends here with no upload. PNG is lossless, so
		// the quality value 90 has no effect.
		try (FileOutputStream os = new FileOutputStream(f)) {
			if (!output.compress(Bitmap.CompressFormat.PNG, 90, os))
				throw new IOException("compress failed: " + path);
			os.flush();
			L.w("保存成功 " + path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			UIUtils.showToast("头像保存失败");
			return;
		} catch (IOException e2) {
			e2.printStackTrace();
			UIUtils.showToast("头像保存失败");
			return;
		}
		// Horizontal bar on a 0–100 scale, handed to the uploader's progress listener.
		ProgressBar p = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		int pr = ScreenScal.dip2px(10);
		p.setPadding(pr, pr, pr, pr);
		p.setIndeterminate(false);
		p.setMax(100);
		UploadProgressListener l = new UploadProgressListener(this, p);
		
		ImageUploader uploader = new ImageUploader(ApiClient.getUploadTarget());
		
		uploader.setProgressListener(l);

		uploadDialog = new AlertDialog.Builder(this).setTitle("头像上传中").setView(p).create();
		// Cancelling the dialog hands the uploader to UploadCancelListener.
		uploadDialog.setOnCancelListener(new UploadCancelListener(this, uploader));
		
		if(!isFinishing())
		uploadDialog.show();
		
		new UploadThread (this,uploader,p).start();
	}
	/**
	 * cacheDir is set only when changeAvatar is tapped, so this must run after that tap. The
	 * camera writes to cameraPath, which request code 1458 reads back.
	 */
	protected final void launchCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String avatarName = "temp_camera"+String.valueOf(System.currentTimeMillis());
		Uri uri = Uri.fromFile(new File(cacheDir, avatarName));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		this.cameraPath = uri.getPath();
		startActivityForResult(intent, 1458);
	}
	 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.w(" onActivityResult result.getData() "+(data == null?"null":data.getData()));
		if (resultCode == RESULT_OK) {
			if (requestCode == 9162) {
				String path = ImageFileUtils.getPath(this, data.getData());
				processAvatar(path);
			} else if(requestCode == 1458) {
				System.out.println(" REQUEST_CODE_CAPTURE_CAMEIA "+this.cameraPath);
				if (cameraPath != null) {
					processAvatar(cameraPath);
				}
			} else if (requestCode == 1211) {
                ((TextView) findViewById(R.id.nickname)).setText(MyApplication.config.nickname);
            }
		}
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
        case R.id.changeAvatar:
			// Creates the temp directory on every tap, before the camera or processAvatar use it.
			cacheDir = new File(ImageManager.getImageCachedPath(), "temp");
			if (!cacheDir.exists())
				cacheDir.mkdirs();
			// The dialog is built once and reused on later taps.
			if (pickerDialog == null) {
				CharSequence[] items = { "拍照", "从图片库选择" };
				pickerDialog = new AlertDialog.Builder(this).setTitle("选择")
						.setItems(items, new AvatarSourceClickListener(this)).create();
				pickerDialog
						.setOnCancelListener(new AvatarSourceCancelListener(this));
			}
			pickerDialog.show();
			break;
        case R.id.nick:
            final Intent intent = new Intent(this, NickActivity.class);
            startActivityForResult(intent, 1211);
            break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_activity);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.changeAvatar).setOnClickListener(this);
        ImageView avatarView = (ImageView) findViewById(R.id.avatar);

        String avatarUrl = MyApplication.config.avatarUrl;
        ImageManager.getInstance().loadImage(avatarUrl, avatarView);
        findViewById(R.id.nick).setOnClickListener(this);
        ((TextView)findViewById(R.id.uniqueId)).setText(MyApplication.config.userId);
        ((TextView)findViewById(R.id.mobile)).setText(MyApplication.config.phone);
        ((TextView) findViewById(R.id.nickname)).setText(MyApplication.config.nickname);

		// A screen recreated while the camera or the gallery was in front still knows where the picture goes.
		if (savedInstanceState != null) {
			cameraPath = savedInstanceState.getString("cameraPath");
			cacheDir = (File) savedInstanceState.getSerializable("cacheDir");
		}
    }
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraPath", cameraPath);
		outState.putSerializable("cacheDir", cacheDir);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
