/*
 * Adapts comment models to guide_comment_item rows, filling the name and content views from each
 * model.
 */
package com.calrotia.wojiaomt2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrotia.wojiaomt2.model.GuideCommentModel;

import firegames.wqafb.minecraftmod.R;

import java.util.List;

/**
 * Binds the comments saved on this device for a guide: the writer's name over the text.
 */
public class GuideCommentAdapter extends BaseAdapter {

	private List<GuideCommentModel> list;
	private LayoutInflater inflater;

	public GuideCommentAdapter(Context ctx, List<GuideCommentModel> list) {
		this.list = list;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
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
		// A recycled row is reused as it is. With no holder, both views are looked up on every
		// bind, and both texts are reset so nothing from the earlier comment remains.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.guide_comment_item, null);
		}
		GuideCommentModel model = list.get(position);
		((TextView) convertView.findViewById(R.id.tvName)).setText(model.getName());
		((TextView) convertView.findViewById(R.id.tvContent)).setText(model.getContent());
		return convertView;
	}
}
