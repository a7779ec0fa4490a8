/*
 * Lists home-page news headlines with their publish times, and on a tap opens the item's detail
 * page through OpenUtil.openNativeH5. The page path carries the item's ID, and mClickId as
 * category_id, so mClickId should hold the current category before rows are tapped. data and mCtx
 * are public fields the caller assigns.
 */
package com.welbevo.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbevo.app.R;
import com.welbevo.app.bean.home.HomeNewsBean;
import com.welbevo.app.fragment.SywgqhHomeFragment;
import com.welbevo.app.util.OpenUtil;

import java.util.List;

public class HomeNewsListAdapter extends BaseAdapter {
	public Activity mCtx;

	public List<HomeNewsBean> data;
	/**
	 * Read when a row is tapped, not when it is bound, so changing it affects later taps on rows
	 * already on screen.
	 */
	public String mClickId;
	public SywgqhHomeFragment fragment;

	private class ViewHolder {
		public TextView text;
		public TextView time;
	}

	@Override
	public int getCount() {
		if(null == data){
			return 0;
		}else{
			return data.size();
		}
		
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final HomeNewsBean bean = data.get(position);
		ViewHolder holder;
		if (view == null) {
			view = mCtx.getLayoutInflater().inflate(R.layout.home_fragment_listview, null);

			holder = new ViewHolder();
			holder.text = (TextView) view.findViewById(R.id.text);
			holder.time = (TextView) view.findViewById(R.id.time);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.text.setText(bean.getTitle());
		holder.time.setText(bean.getPubtime());
		// The listener is reset on every bind, so a recycled row always opens the news item it now
		// shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenUtil.openNativeH5(mCtx,
						"web1/modules/main/information/views/details.html?url_ids=10101&newsid="
								+ bean.getID() + "&Pcategory_id=FuturesNews&category_id="
								+ mClickId,
								"0");
			}
		});
		return view;
	}

}
