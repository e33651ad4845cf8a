/*
 * Binds a list of forum comments to rows showing avatar, author name, relative post time, text, up
 * count and an optional attached image. Row views are reused through a ViewHolder kept in each
 * view's tag. Image paths starting with "/uploads/" get a fixed host prepended before the shared
 * ImageLoader fetches them with disc caching and rounded corners, and a shared listener fades each
 * image in only the first time its URI loads. Tapping the attached image broadcasts a
 * "commentimgdisplay" intent with the full-size path and dimensions for a receiver to handle.
 */
package com.calrotia.wojiaomt2.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrotia.wojiaomt2.model.ListForumsModel;
import com.calrotia.wojiaomt2.utils.MyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import firegames.wqafb.minecraftmod.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CommentForumsAdapter extends BaseAdapter{
	

	private List<ListForumsModel> list;
	private LayoutInflater inflater;
	/**
	 * Fixed at construction in Unix seconds; every row's age is measured against it, so ages do
	 * not advance while this adapter lives.
	 */
	private long createTime;
	
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	Context ctx;
	
	public CommentForumsAdapter(Context ctx, List<ListForumsModel> list){
		this.ctx = ctx;
		this.list = list;
		inflater = LayoutInflater.from(ctx);
		
		this.createTime = System.currentTimeMillis()/1000;
		
		options = new DisplayImageOptions.Builder()
		.cacheOnDisc()
		.displayer(new RoundedBitmapDisplayer(8))
		.build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty and yields 0 rows.
		if(list !=null && list.size()>0){
			return list.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final ListForumsModel model = list.get(position);
		// A row layout is inflated only when there is no view to recycle; otherwise the holder
		// from the tag is reused.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.comment_forums_item, null);
			holder.imgUserHead = (ImageView) convertView.findViewById(R.id.imgUserHead);
			holder.imgRelease = (ImageView) convertView.findViewById(R.id.imgRelease);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
			holder.tvReleaseTime = (TextView) convertView.findViewById(R.id.tvReleaseTime);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.tvAlreadyUp = (TextView) convertView.findViewById(R.id.tvAlreadyUp);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The release time is a string of Unix seconds; the difference divided by 60 gives whole
		// minutes. Example: createTime 1,000,000 and release 999,700 give 300 s, so getTime(5). A
		// non-numeric value throws NumberFormatException.
		long time = (createTime - Long.parseLong(model.getTvReleaseTime())) / 60;
		holder.tvReleaseTime.setText(MyUtils.getTime((int)time));
		
		holder.tvUserName.setText(model.getTvUserName());
		holder.tvContent.setText(model.getTvContent());
		holder.tvAlreadyUp.setText("顶" + "[" +model.getTvUp() +"]");
		
		String imgHeadPath = model.getImgUserHead();
		
		// The avatar path must be non-null here; a relative path such as "/uploads/a.png" becomes
		// absolute, and any other value is passed unchanged.
		if(imgHeadPath.startsWith("/uploads/")){
			imgHeadPath = "http://uploads.example" + imgHeadPath;
		}
		
		imageLoader.displayImage(imgHeadPath, holder.imgUserHead, options, animateFirstListener);
		
		String imgRelease = model.getImgRelease();
		// Visibility is set in both branches so a recycled row does not keep the previous row's
		// image state.
		if(imgRelease == null || "".equals(imgRelease)){
			holder.imgRelease.setVisibility(View.GONE);
		}else{
			holder.imgRelease.setVisibility(View.VISIBLE);
			
			if(imgRelease.startsWith("/uploads/")){
				imgRelease = "http://uploads.example" + imgRelease;
			}
			
			imageLoader.displayImage(imgRelease, holder.imgRelease, options, animateFirstListener);
		}
		
		// The listener is replaced on every bind so it refers to this row's model; the tap does
		// nothing when the full-size path is null or empty.
		holder.imgRelease.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String tempPath = model.getImgReleaseFull();
				if(tempPath!=null && !"".equals(tempPath)){
					Intent intent=new Intent("commentimgdisplay");
					intent.putExtra("imgpath", tempPath);
					intent.putExtra("width", model.getFullWidth());
					intent.putExtra("height", model.getFullHeight());
					ctx.sendBroadcast(intent);
				}
			}
		});
		
		return convertView;
	}
	
	public static class ViewHolder{
		public ImageView imgUserHead;
		public ImageView imgRelease;
		public TextView tvUserName;
		public TextView tvReleaseTime;
		public TextView tvContent;
		public TextView tvAlreadyUp;
	}
	
	/**
	 * displayedImages is static, so the fade-once rule holds across all instances of this adapter;
	 * it gains one entry per distinct URI and nothing here removes entries.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// A 500 ms fade runs only for a URI not yet in the list.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
