/*
 * Shows a list of Doctor records, one row each, with id, real name, level, intro and a photo
 * loaded through Universal Image Loader. getView reuses convertView when it is given and keeps the
 * row's child views in a ViewHolder stored as the view's tag, so findViewById runs only when a row
 * is first inflated. getItem and getItemId return null and 0 for every position.
 */
package com.selbetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selbetor.R;
import com.selbetor.dm.Doctor;
import com.selbetor.util.Common;

import java.util.List;

public class DrListAdapter extends BaseAdapter {
	private Context ctx;
	private List<Doctor> dr_list;
	
	public DrListAdapter(Context ctx, List<Doctor> dr_list) {
		super();
		this.ctx = ctx;
		this.dr_list = dr_list;
	}

	@Override
	public int getCount() {
		return dr_list.size();
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.dr_list_item, null);
			holder.id = (TextView) convertView.findViewById(R.id.dr_id);
			holder.name = (TextView) convertView.findViewById(R.id.dr_name);
			holder.icons = (ImageView) convertView.findViewById(R.id.dr_icons);
			holder.post = (TextView) convertView.findViewById(R.id.dr_post);
			holder.desc = (TextView) convertView.findViewById(R.id.dr_desc);
			convertView.setTag(holder);
		} else {
			// A recycled row still shows the previous doctor's data until the setters below
			// overwrite every field.
			holder = (ViewHolder) convertView.getTag();
		}
		
		String Doc_id = String.valueOf(dr_list.get(pos).getID());
		holder.id.setText(Doc_id);
		holder.name.setText(dr_list.get(pos).getRealName());
		holder.post.setText(dr_list.get(pos).getLevel());
		holder.desc.setText(dr_list.get(pos).getIntro());
		
		// The photo URL is the fixed base followed by the doctor's photo value, and the image
		// loads with the shared Common.options settings.
		ImageLoader.getInstance().displayImage("http://www.images.example/"
						+ dr_list.get(pos).getPhoto(), holder.icons,
				Common.options);
		return convertView;
	}
	
	/**
	 * Caches a row's child views so that recycled rows skip repeated lookups.
	 */
	public final class ViewHolder {
		public TextView id;
		public TextView name;
		public ImageView icons;
		public TextView desc;
		public TextView post;

	}
}
