/*
 * Downloads an APK over HTTP on a background thread into a ".tmp" file under downloadDir, resuming
 * from the bytes already kept, and renames it to ".apk" when the stream ends. The constructor
 * builds the progress UI chosen by flags: bit 4 is an ongoing notification with id 17, bit 2 is a
 * dialog. start() launches run() once, and run() posts byte counts to the handler, which redraws
 * that UI on the thread that created this object. cancel() raises a flag that run() polls, and
 * outcomes go to the DownloadListener, which should be set before start() so none are missed.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.eltelio.sharelib.R;

import com.xd.sdk.utils.L;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import kf156.application.MyApplication;

/**
 * 下载Apk,给出进度提示框，生成通知栏通知
 *
 */
public final class ApkDownloader implements Runnable{
	private AlertDialog dialog;
	private ProgressBar progressBar;
	private Context context;
	private int flags = 0; 	// 4: 通知栏进度, 2: 对话框进度
	private Notification notification;
	private NotificationManager notificationManager;
	/**
	 * Bytes already kept plus the response's Content-Length, or -1 when no length is sent; the
	 * handler compares each count with it to let the final update through.
	 */
	private int totalSize;
	private DownloadListener listener;
	private String url; 	// 下载链接
	private String fileName; 	// 文件名称

	/**
	 * Fixed once at class load, in a folder on external storage when
	 * MyApplication.useExternalStorage is set and otherwise in the app's cache directory; both end
	 * in a slash because file names are appended directly.
	 */
	public final static String downloadDir = MyApplication.useExternalStorage ? Environment.getExternalStorageDirectory() + "/zqb/app/" : MyApplication.getContext().getCacheDir().getAbsolutePath() + "/";
	/**
	 * Partial bytes survive between runs here; its length is the resume offset.
	 */
	private File tempFile; 
	/**
	 * Polled by run() after connecting and after each written chunk, so cancelling takes effect at
	 * the next check, not at once.
	 */
	private boolean cancelled;
	private Thread thread;

	/**
	 * true selects the notification (flag 4) and false the dialog (flag 2); the int constructor
	 * also accepts 6 for both.
	 */
	public ApkDownloader(Context context,String title, String url, String fileName,boolean sysNotification) {
		this(context, title, url, fileName, sysNotification ? 4 : 2);
	}
	
	public ApkDownloader(Context context,String title, String url, String fileName,int flag) { 
		this.flags = flag;
		this.context = context;
		this.url = url;
		this.fileName = fileName;
		// The notification is posted at once with an empty percentage, so it is visible before the
		// thread starts; tapping it fires an empty Intent.
		if((flags & 4) != 0){
			//创建一个status bar notification实例，指定相应的图表，状态消息和显示时间
			notification = new Notification(2130837722, "更新", System.currentTimeMillis());
			//常驻通知，不可清除
			notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
			//用户点击通知之后反应的intent，在这里就是点击之后不会有任何的反应
			//第一个参数是context，第二个参数通常不用，第三个是intent，第四个是flag。
			
			PendingIntent intent = PendingIntent.getActivity(this.context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
			notification.contentIntent = intent;
			//RemoteView就是将要显示在你的应用进程以外的进程中，例如widget，就是典型的RemoteView应用
			notification.contentView = new RemoteViews(this.context.getPackageName(), 2130903097);
			notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			notification.contentView.setImageViewResource(R.id.nf_icon, 2130837722);
			notification.contentView.setTextViewText(R.id.nf_title, "挣钱吧");
			notification.contentView.setTextColor(R.id.nf_title, Color.BLACK);
			notification.contentView.setTextViewText(R.id.nf_progress, "");
			notification.contentView.setTextColor(R.id.nf_progress, Color.BLACK);
			notification.tickerText = "挣钱吧更新";
			notificationManager.notify(17, notification);
		} 
		
		// The bar starts hidden and is revealed by handler message -1, once run() has decided
		// whether the size is known; both the Cancel button and back-dismissal call cancel().
		if((flags & 2) != 0 ){
			AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
			LayoutInflater inflater = LayoutInflater.from(this.context);
			LinearLayout ll = (LinearLayout) inflater.inflate(2130903090,
					null, false);
			TextView tx = (TextView) ll.findViewById(R.id.dialogProgressText);
			tx.setText("下载中...");
			progressBar = (ProgressBar) ll.findViewById(R.id.dialogProgress);
			progressBar.setVisibility(View.INVISIBLE);
			builder.setIcon(2130837722);
			builder.setTitle(title);
			builder.setView(ll);
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancel();
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel();
				}
			});
			dialog = builder.create();
			// The dialog is shown only for a live Activity; with any other context it is built but
			// never displayed.
			if (this.context instanceof Activity && !((Activity) this.context).isFinishing()){
				dialog.show();
			} 
		}
	}

	/**
	 * Removes the dialog and notification and clears every field, so it belongs at the end of this
	 * object's use.
	 */
	public void dispose(){
		if (dialog != null && this.context instanceof Activity && !((Activity) this.context).isFinishing() && dialog.isShowing()) {
			dialog.dismiss();
		} 
		if(notificationManager != null){
			notificationManager.cancel(17);
		}
		dialog = null;
		thread = null;
		progressBar = null;
		context = null;
		url = null;
		fileName = null;
		tempFile = null;
		listener = null;
		handler = null;
		notification = null;		
		notificationManager = null;
	}
	
	/**
	 * Repeated calls start one download; cancel() leaves thread set, so a cancelled instance is
	 * not restarted by this method.
	 */
	public void start(){
		if(thread == null){
			thread = new Thread(this);
			thread.start();
		}
	}
	
	public void cancel(){
		if (this.context instanceof Activity && !((Activity) this.context).isFinishing() && dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		} 
		if(notificationManager != null){
			notificationManager.cancel(17);
		}
		cancelled = true;
		if(listener != null){
			listener.onStopped();
			listener = null; // told once: the download thread, stopping at its next check, tells no one again
		} 
	}
	
	/**
	 * An existing temp file is kept so run() can resume from its length; on a creation failure it
	 * reports onError and returns false, which ends run().
	 */
	private boolean prepareTempFile() {  
		File dir = new File(downloadDir);
		if(!dir.exists()){
			dir.mkdirs();
		}
		
		tempFile = new File(downloadDir + fileName + ".tmp");	 
		try {
			if (!tempFile.exists())
				tempFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			if(listener != null){
				listener.onError("创建文件失败　: " + e.getMessage());
			} 
			return false;
		}
		
		return true; 
	}
	
	@Override
	public void run() {
		HttpURLConnection http = null; 
		InputStream bis = null;
		RandomAccessFile fos = null; 
		try{ 
			L.i("1");
			String apkPath = downloadDir + fileName + ".apk";
			//已存在
			if(new File(apkPath).exists()){
				if(listener != null){
					listener.onSuccess(apkPath);
				}
				return;
			} 
			L.i("2");
			if(!prepareTempFile()){
				return;
			} 
			
			L.i("3"); 
			URL url = new URL(this.url);
			http = (HttpURLConnection) url.openConnection();
			fos = new RandomAccessFile(this.tempFile,"rw");  
			byte[] buffer = new byte[10240];
			
			// Example: a 3,000-byte temp file sends "bytes=3000-" and positions the writer at
			// offset 3000, so new bytes are appended.
			int downloadedSize = (int)tempFile.length(); 
			//续传
			if(downloadedSize > 0){
				http.setRequestProperty("RANGE", "bytes=" + downloadedSize + "-");
				fos.seek(downloadedSize);
			}
			L.i("4"); 
			
			http.connect(); 
			if(this.cancelled){
				if(listener != null){
					listener.onStopped();
				}
				return;
			}
			L.i("5"); 
			// Any status outside 200–299 goes to onHttpError; the temp file keeps its bytes for a
			// later attempt.
			if (http.getResponseCode() < 200 || http.getResponseCode() >= 300) {
				if(listener != null){
					listener.onHttpError(http.getResponseCode(), http.getResponseMessage());
				} 
				return;
			}
			// A server that ignores the range sends the whole file again: it replaces the part kept.
			if(downloadedSize > 0 && http.getResponseCode() != HttpURLConnection.HTTP_PARTIAL){
				downloadedSize = 0;
				fos.setLength(0);
			}
			L.i("http.getContentLength() = " + http.getContentLength());
			boolean indetermined = false;
			if(http.getContentLength() <= 0 ){
				indetermined = true;
			}
			// Example: 3,000 bytes kept and a 206 response with Content-Length 7,000 give
			// totalSize 10,000 and a starting 30%; with no length, totalSize is -1 and both bars
			// go indeterminate.
			totalSize = (http.getContentLength() > 0) ? (downloadedSize + http.getContentLength()) : -1;
			int progress;
			if((flags & 4) != 0){
				if(http.getContentLength() > 0 ){
					notification.contentView.setProgressBar(R.id.nf_progressbar, totalSize, downloadedSize, false);
					// Multiplying by 100L keeps this in long, so sizes above about 21 MB don't
					// overflow int before the division.
					progress = (int) (downloadedSize * 100L / totalSize);
					notification.contentView.setTextViewText(R.id.nf_progress, progress + "%");
				}else{
					notification.contentView.setProgressBar(R.id.nf_progressbar, 100, 0, true);
				}
				notificationManager.notify(17, notification);
			}
			
			if((flags & 2) != 0){
				if(http.getContentLength() > 0 ){
					progressBar.setIndeterminate(false);
					progressBar.setMax(totalSize);
					progressBar.setProgress(downloadedSize);
				}else{
					progressBar.setIndeterminate(true);
				}
			} 
			// -1 tells the handler to reveal the dialog bar; every later message is a positive
			// byte total.
			handler.sendEmptyMessage(-1);			
			bis = http.getInputStream();
			L.i("6"); 
			int readedSize  = 0;   
			while(true){
				if((readedSize = bis.read(buffer)) == -1){
					break;
				}
				fos.write(buffer, 0, readedSize); 
				// Without a known length the count is neither advanced nor posted, so the bars
				// stay indeterminate to the end.
				if(!indetermined){
					downloadedSize += readedSize; 
					//进度
					handler.sendEmptyMessage(downloadedSize);
				} 
				// At most one 10 KB buffer past the cancel request is written, and the temp file
				// is kept for resuming.
				if(cancelled){
					if(listener != null){
						listener.onStopped();
					}
					return;
				} 
			}
			L.i("7"); 
			//重命名
			if (tempFile.renameTo(new File(apkPath))) {
				if(listener != null){
					listener.onSuccess(apkPath);
				} 
				if((flags & 4) != 0){
					notificationManager.cancel(17);
				} 
			} else {
				if(listener != null){
					listener.onError("重命名失败 : " + apkPath);
				} 
				return;
			}
		}catch(Exception e){
			// A malformed URL or a failed read lands here; the finally block then closes stream,
			// file and connection on every path, including the early returns.
			e.printStackTrace();
			if(listener != null){
				listener.onException(e.getMessage());
			}
		}finally{
			if(bis != null){
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
			if(http != null){
				http.disconnect();
			} 
		}   
	}
	
	/**
	 * Read at each event rather than captured at start; cancel() clears it after reporting
	 * onStopped.
	 */
	public void setListener(DownloadListener listener){
		this.listener = listener;
	}
	
	public interface DownloadListener{
		public void onStopped();
		public void onHttpError(int resCode,String resMsg);
		public void onSuccess(String targetFullPath);
		public void onException(String msg);
		public void onError(String msg);
	}
	
	/**
	 * A Handler built without a Looper binds to the constructing thread, so handleMessage runs
	 * there; msg.what carries the byte count.
	 */
	private Handler handler = new Handler(){
		private long lastUpdate;

		@Override
		public void handleMessage(Message msg) {
			if((flags & 4) != 0){
				// Notification redraws are throttled to one per 500 ms, except the count equal to
				// totalSize. Example: with totalSize 10,000, counts arriving 100 ms apart are
				// skipped until 500 ms pass, but 10,000 is drawn at once.
				if (System.currentTimeMillis() - lastUpdate < 500 && msg.what != totalSize){
					return; 	
				}
				lastUpdate = System.currentTimeMillis(); 	
				
				if(notificationManager != null){
					// msg.what > 0 skips the -1 reveal message, which would otherwise draw a
					// negative progress.
					if(notification != null && notification.contentView != null && msg.what > 0){
						notification.contentView.setProgressBar(R.id.nf_progressbar, totalSize, msg.what, false);
						int progress = (int) (msg.what * 100L / totalSize);
						notification.contentView.setTextViewText(R.id.nf_progress, progress + "%");
						notificationManager.notify(17, notification);
					}
				}
			}
			
			if((flags & 2) != 0 ){
				if(progressBar != null){
					if(msg.what < 0 ){
						progressBar.setVisibility(View.VISIBLE); 
					}else{
						progressBar.setProgress(msg.what);
					}
				}  
			} 
		}  
	};	  	
}
