/*
 * Shows a plain list of strings in which one index, held in position, is drawn as selected.
 * setDatas replaces the list and refreshes it at once, but setPosition only stores the index, so
 * the caller must refresh the list for the highlight to move.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

public class PbTOfferMiddleListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> datas;
	/**
	 * Index of the selected row; when it is out of range, no row is highlighted.
	 */
	private int position;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setDatas(ArrayList<String> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	public PbTOfferMiddleListAdapter(Context context, ArrayList<String> list) {
		this.inflater = LayoutInflater.from(context);
		this.datas = list;
	}

	@Override
	public int getCount() {
		if (datas == null) {
			return 0;
		}
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		if (datas == null)
			return null;
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			synchronized (this){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.pb_hq_qq_t_our_listview_middle, null);
				holder.textView = (TextView) convertView.findViewById(R.id.leftTv1);
				convertView.setTag(holder);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The selected row gets 2px padding and background c_4_16, while the text view keeps its
		// own c_4_11 background. The c_4_16 therefore shows only as a thin frame around the text.
		if (position >= 0 && position < datas.size()) {
			if (position == this.position) {
				convertView.setPadding(2, 2, 2, 2);
				convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_16"));
			} else {
				convertView.setPadding(0, 0, 0, 0);
				convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_11"));
			}
			holder.textView.setText(datas.get(position));
			holder.textView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
			holder.textView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_11"));
		}
		return convertView;
	}

	class ViewHolder {
		TextView textView;
	}
}
