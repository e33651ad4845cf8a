/*
 * Adapts a list of guide models to list_guide_item rows, reusing recycled rows through a
 * ViewHolder kept in each row's tag. Pictures load asynchronously through the shared image loader,
 * cached on disc, with a fail image.
 */
package com.calrotia.wojiaomt2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrotia.wojiaomt2.model.GameInfosModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import firegames.wqafb.minecraftmod.R;

import java.util.List;

/**
 * Binds guide rows: picture, title, favourites and likes, time. type is the list the rows come
 * from (a guide type, "search" or "collect"); favourites keep no counts, so "collect" rows show
 * only the picture and the title.
 */
public class GameInfosAdapter extends BaseAdapter {

	private List<GameInfosModel> list;
	private LayoutInflater inflater;
	private String type;
	private DisplayImageOptions options;

	public GameInfosAdapter(Context ctx, List<GameInfosModel> list, String type) {
		this.list = list;
		this.type = type;
		inflater = LayoutInflater.from(ctx);
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.picfail)
		.cacheOnDisc()
		.build();
	}

	@Override
	public int getCount() {
		// A null list shows no rows, so ListView never asks getView for one.
		return list == null ? 0 : list.size();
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
		GameInfosModel model = list.get(position);
		// A new row is inflated and its views are looked up once. A recycled row brings them back
		// from its tag, which is why every field below is set again on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_guide_item, null);
			holder.picFace = (ImageView) convertView.findViewById(R.id.picFace);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.counts = convertView.findViewById(R.id.counts);
			holder.tvDownloadNum = (TextView) convertView.findViewById(R.id.tvDownloadNum);
			holder.tvDigg = (TextView) convertView.findViewById(R.id.tvDigg);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvTitle.setText(model.getTvTitle());
		// Only the exact type "collect" hides the counts block. The count texts below are still
		// filled in; they are just not shown.
		holder.counts.setVisibility("collect".equals(type) ? View.GONE : View.VISIBLE);
		holder.tvDownloadNum.setText(model.getTvDownloadNum());
		holder.tvDigg.setText(model.getTvDigg());
		holder.tvTime.setText(model.getTvTime());
		// The loader fills the picture later. If the load fails, showImageOnFail puts picfail in
		// the row instead.
		ImageLoader.getInstance().displayImage(model.getPicFace(), holder.picFace, options);
		return convertView;
	}

	public static class ViewHolder {
		public ImageView picFace;
		public TextView tvTitle;
		public View counts;
		public TextView tvDownloadNum;
		public TextView tvDigg;
		public TextView tvTime;
	}
}
