/*
 * Binds forum threads to rows with avatar, name, relative time, text, comment count, up count, an
 * optional image and report and up buttons. Report and up taps are broadcast as "btnreport" and
 * "btnup" intents carrying the thread id for a receiver to handle. An ACache entry keyed "digg"
 * plus the id decides whether the up button appears already used, and an up tap updates the row
 * and the model's count at once. Image URIs go to the shared ImageLoader as given, and tapping the
 * attached image broadcasts "displayfullimg" with the full-size path and size.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrotia.wojiaomt2.model.ListForumsModel;
import com.calrotia.wojiaomt2.utils.ACache;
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

public class ListForumsAdapter extends BaseAdapter{

	private List<ListForumsModel> list;
	private LayoutInflater inflater;
	/**
	 * Fixed at construction in Unix seconds and used as "now" for every row's age.
	 */
	private long createTime;
	
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Context ctx;
	private ACache mCache;
	
	public ListForumsAdapter(Context ctx, List<ListForumsModel> list){
		this.ctx = ctx;
		this.list = list;
		inflater = LayoutInflater.from(ctx);
		
		this.createTime = System.currentTimeMillis()/1000;
		
		options = new DisplayImageOptions.Builder()
		.cacheOnDisc()
		.displayer(new RoundedBitmapDisplayer(8))
		.build();
		
		// mCache is only read, in getView, to choose the up button's state.
		mCache = ACache.get(ctx);
	}

	@Override
	public int getCount() {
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
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_forums_item, null);
			holder.imgUserHead = (ImageView) convertView.findViewById(R.id.imgUserHead);
			holder.imgRelease = (ImageView) convertView.findViewById(R.id.imgRelease);
			holder.imgDigg = (ImageView) convertView.findViewById(R.id.imgDigg);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
			holder.tvReleaseTime = (TextView) convertView.findViewById(R.id.tvReleaseTime);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.tvCmt = (TextView) convertView.findViewById(R.id.tvCmt);
			holder.tvUp = (TextView) convertView.findViewById(R.id.tvUp);
			holder.btnComment = (LinearLayout) convertView.findViewById(R.id.btnComment);
			holder.btnReport = (LinearLayout) convertView.findViewById(R.id.btnReport);
			holder.btnUp = (LinearLayout) convertView.findViewById(R.id.btnUp);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Same age rule: (createTime - release seconds) / 60 minutes, e.g. 120 s gives getTime(2).
		long time = (createTime - Long.parseLong(model.getTvReleaseTime())) / 60;
		holder.tvReleaseTime.setText(MyUtils.getTime((int)time));
		
		holder.tvUserName.setText(model.getTvUserName());
		holder.tvContent.setText(model.getTvContent());
		holder.tvCmt.setText("评论" + "[" +model.getTvCmt() +"]");
		holder.tvUp.setText("顶" + "[" +model.getTvUp() +"]");
		
		// Unlike the comment adapter, the avatar URI is not prefixed with a host.
		imageLoader.displayImage(model.getImgUserHead(), holder.imgUserHead, options, animateFirstListener);
		
		String imgRelease = model.getImgRelease();
		if(imgRelease == null || "".equals(imgRelease)){
			holder.imgRelease.setVisibility(View.GONE);
		}else{
			holder.imgRelease.setVisibility(View.VISIBLE);
			imageLoader.displayImage(imgRelease, holder.imgRelease, options, animateFirstListener);
		}
		
		// Captured as final so the report and up listeners send this row's id.
		final String threadId = model.getId();
		holder.btnReport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent("btnreport");
				intent.putExtra("sid", threadId);
				ctx.sendBroadcast(intent);
			}
		});
		
		// A non-null entry under "digg"+threadId disables the button with the lit icon; both
		// branches set state so recycled rows are reset.
		if(mCache.getAsString("digg"+threadId)!=null){
			holder.btnUp.setEnabled(false);
			holder.imgDigg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_list_like_on));
		}else{
			holder.btnUp.setEnabled(true);
			holder.imgDigg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.itemdigg));
		}
		
		// Final copies let the anonymous listener update this row's views.
		final TextView tvUp = holder.tvUp;
		final LinearLayout btnUp = holder.btnUp;
		final ImageView imgDigg = holder.imgDigg;
		holder.btnUp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent("btnup");
				intent.putExtra("sid", threadId);
				ctx.sendBroadcast(intent);
				
				// Disabling the button at once blocks a second tap on this bound row from sending
				// another broadcast.
				btnUp.setEnabled(false);
				imgDigg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_list_like_on));
				
				// The count is stored on the model so a later rebind shows it; example: "12"
				// becomes "13" and the label reads 顶[13]. A non-numeric count throws
				// NumberFormatException.
				model.setTvUp(String.valueOf(Integer.parseInt(model.getTvUp())+1));
				
				tvUp.setText("顶" + "[" +model.getTvUp() +"]");
				
			}
		});
	
		// The tap does nothing unless the model has a non-empty full-size path.
		holder.imgRelease.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String tempPath = model.getImgReleaseFull();
				if(tempPath!=null && !"".equals(tempPath)){
					Intent intent=new Intent("displayfullimg");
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
		public ImageView imgDigg;
		public TextView tvUserName;
		public TextView tvReleaseTime;
		public TextView tvContent;
		public TextView tvCmt;
		public TextView tvUp;
		public LinearLayout btnComment;
		public LinearLayout btnReport;
		public LinearLayout btnUp;
	}
	
	/**
	 * Same fade-once listener; its static list is separate from the one in CommentForumsAdapter,
	 * since each nested class has its own static field.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
