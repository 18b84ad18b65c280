/*
 * Shows banner images in a Gallery that loops without end. The constructor starts one image load
 * per banner through the shared ImageManager. Each load that returns a non-null bitmap appends its
 * item with addItem, so items appear in the order loads finish, not the order given. With more
 * than one item, every position is reduced modulo the real size.
 */
package cn.eltelio.zqb;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.xd.sdk.images.ImageLoadTask;
import com.xd.sdk.images.ImageManager;
import com.xd.sdk.utils.ScreenScal;

import java.util.ArrayList;

import unnamed.AppItem2;
import unnamed.ImageLoader;

public final class BannerGalleryAdapter extends BaseAdapter {
	
	
	private Context context;
	
	public BannerGalleryAdapter(Context context, AppItem2[] bannerItems) {
		this.context = context;
		for(AppItem2 item : bannerItems) {
			ImageManager.getInstance().loadImage(new BannerLoadTask(item));
		}
	}
		
	private ArrayList<AppItem2> items = new ArrayList<AppItem2>();
	
	public void addItem(AppItem2 item) {
		items.add(item);
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		// With two or more items the Gallery is told there are Integer.MAX_VALUE, so it can keep
		// scrolling; one item gives 1 and none gives 0.
		return items.size() > 1 ? Integer.MAX_VALUE : items.size();
	}

	@Override
	public Object getItem(int position) {//循环展示，按实际数量取模：
		// With 3 items, position 7 gives 7 % 3 = 1; the list must be non-empty, since modulo by
		// zero throws.
		position %= items.size(); 
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		position %= items.size(); 
		
		ImageView view;
		if(convertView == null) {
			view = new ImageView(context);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			// New views are screen width wide and a third as tall, e.g. 1080 by 360.
			Gallery.LayoutParams lp = new Gallery.LayoutParams(ScreenScal.getScreenWidth() , ScreenScal.getScreenWidth()/3);
			view.setLayoutParams(lp);
		} else {
			view = (ImageView) convertView;
		}
		
		if(!TextUtils.isEmpty(items.get(position).imageUrl)) {
			ImageLoader.with(context).load(items.get(position).imageUrl).into(view);
		}
					
		return view;
	}
	
	final class BannerLoadTask extends ImageLoadTask {
		
		private AppItem2 item;
		
		public BannerLoadTask(AppItem2 item) {
			super(item.imageUrl);
			this.item = item;
		}

		@Override
		public void onLoaded(Bitmap image) {
			// A null bitmap leaves the banner out for good.
			if(image == null) return;
			addItem(item);
		}

		@Override
		public void onFail() {
			super.onFail();
		}

	}

}
