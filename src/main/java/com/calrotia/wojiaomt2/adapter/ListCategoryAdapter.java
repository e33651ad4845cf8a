/*
 * Adapts a list of category models to list_category_item rows, putting each model's content text
 * into the row's single TextView.
 */
package com.calrotia.wojiaomt2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrotia.wojiaomt2.model.ListCategoryModel;

import firegames.wqafb.minecraftmod.R;

import java.util.List;

/**
 * Binds the rows of the older main screen's drawer: one title per entry.
 */
public class ListCategoryAdapter extends BaseAdapter {

	private List<ListCategoryModel> list;
	private LayoutInflater inflater;

	public ListCategoryAdapter(Context ctx, List<ListCategoryModel> list) {
		this.list = list;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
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
		if (convertView == null) {
			// Passing the parent with false applies the ListView's layout params to the row's root
			// without attaching it; the ListView adds the row itself.
			convertView = inflater.inflate(R.layout.list_category_item, parent, false);
			holder = new ViewHolder();
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			convertView.setTag(holder);
		} else {
			// A recycled row brings its TextView back from the tag, so only the text needs to be
			// set again.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvContent.setText(list.get(position).getContent());
		return convertView;
	}

	static class ViewHolder {
		TextView tvContent;
	}
}
