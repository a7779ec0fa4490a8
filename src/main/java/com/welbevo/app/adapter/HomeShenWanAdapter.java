/*
 * Shows one announcement or news category as rows with a title, a column-and-source line and a
 * thumbnail, and opens the item's detail page on a tap. Only the first HomeAnnouncementBean in
 * data is used. Each row's fallback thumbnail is picked by a seeded random number, so it stays the
 * same across redraws. titleEng decides both the seed offset and which page path a tap opens.
 */
package com.welbevo.app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welbevo.app.R;
import com.welbevo.app.bean.home.HomeAnnouncementBean;
import com.welbevo.app.bean.home.HomeAnnouncementItemBean;
import com.welbevo.app.fragment.SywgqhHomeFragment;
import com.welbevo.app.util.OpenUtil;

import java.util.ArrayList;
import java.util.Random;

public class HomeShenWanAdapter extends BaseAdapter {
	public Activity mCtx;
	public SywgqhHomeFragment fragment;

	public ArrayList<HomeAnnouncementBean> data;

	/**
	 * Category key, such as cls_1000 or deposit, read both when rows are bound and when they are
	 * tapped.
	 */
	public String titleEng;

	private class ListViewHolder {
		public TextView time;
		public TextView title;
		public ImageView icon;
		public View line;
	}

	@Override
	public int getCount() {
		// 默认取第一个数据的长度
		if ((data == null) || (data.size()==0) || (data.get(0).getData() == null) || (data.get(0).getData().size()==0) ){
			return 0;
		}
		return data.get(0).getData().size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(0).getData().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final HomeAnnouncementItemBean bean = data.get(0).getData().get(position);
		ListViewHolder holder;
		if (view == null) {
			view = mCtx.getLayoutInflater().inflate(R.layout.home_fragment_listview1_itme,
					null);

			holder = new ListViewHolder();
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			holder.line = view.findViewById(R.id.line);
			view.setTag(holder);
		} else {
			holder = (ListViewHolder) view.getTag();
		}

		holder.title.setText(bean.getNews_title());
		// 根据数据的长度，加载图片初始化颜色
		int listSize = bean.getNews_title().length() + position;

		if ("cls_1000".equals(titleEng) || "cls_1003".equals(titleEng)){
			// 实时快讯或者宏观经济
			listSize += 20;
		}else if ("shenwanzaixian".equals(titleEng) || "researchReport".equals(titleEng)){
			// 品种咨询，研究报告
			listSize += 10;
		}else if ("noticeIndex".equals(titleEng) || "cls_1005".equals(titleEng)){
			// 交割违约，重点关注
			listSize += 30;
		}else if ("deposit".equals(titleEng) ||"cls_1007".equals(titleEng)){
			// 保证金调整，公司公告
			listSize += 40;
		}

		// The same seed always yields the same nextInt(26) result, from 0 to 25, so the row maps
		// to the same drawable among new_img1 to new_img26 on every bind.
		Random rndRandom = new Random(listSize);
		int rndNumber =  rndRandom.nextInt(26);
		// The drawable is looked up by name at run time; getIdentifier returns 0 if no drawable
		// has that name.
		int iconId = mCtx.getResources().getIdentifier("new_img"+ (rndNumber+1),
				"drawable", mCtx.getPackageName());
		String colunm = "";
		if (bean.getNews_column() == null){
			colunm = "";
		}else {
			colunm =  bean.getNews_column();
		}

		// A null column becomes empty and an empty source is left out, so a row shows
		// "column·source" or just the column.
		String author = "";
		if(TextUtils.isEmpty(bean.getNews_source())) {
			author = colunm;
		}else {
			author = colunm + "·" + bean.getNews_source();
		}
		holder.time.setText(author);
		// The seeded drawable is shown while the real thumbnail loads, and again if loading fails.
		Glide.with(mCtx)
				.load(bean.getNews_img_url())
				.error(iconId)
				.placeholder(iconId)
				.into(holder.icon);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Four categories open through openAllHandle with fixed category ids. Every other
				// category goes through openNativeH5, with titleEng used as both Pcategory_id and
				// category_id.
				if("shenwanzaixian".equals(titleEng)){
					//品种咨询
					OpenUtil.openAllHandle(mCtx,
							"pobo:uncheck=1&pageId=900004&wk=1&url=web1/modules/main/information/views/details.html?url_ids=10401&newsid=" + bean.getId() + "&Pcategory_id=shenwanzaixian&category_id=redian", 0,"");

				}else if ("researchReport".equals(titleEng)){
					//研究报告
					OpenUtil.openAllHandle(mCtx,
							"pobo:uncheck=1&pageId=900004&wk=1&url=web1/modules/main/information/views/details.html?url_ids=10401&newsid=" + bean.getId() + "&Pcategory_id=shendu&category_id=researchReport", 0,"");

				}else if ("noticeIndex".equals(titleEng)){
					//交割违约
					OpenUtil.openAllHandle(mCtx,
							"pobo:uncheck=1&pageId=900004&wk=1&url=web1/modules/main/information/views/details.html?url_ids=10401&newsid=" + bean.getId() + "&Pcategory_id=kefu&category_id=noticeIndex", 0,"");
				}else if ("deposit".equals(titleEng)){
					//保证金调整
					OpenUtil.openAllHandle(mCtx,
							"pobo:uncheck=1&pageId=900004&wk=1&url=web1/modules/main/information/views/details.html?url_ids=10401&newsid=" + bean.getId() + "&Pcategory_id=kefu&category_id=deposit", 0,"");

				 }else{

					int url_ids = 0;
					// Maps the category to the url_ids value sent to the detail page; categories
					// not listed fall back to 10101, the same value sywgqh gets.
					switch (titleEng) {
						case "cls_1000":
							url_ids = 10401;
							break;
						case "sywgqh":
							url_ids = 10101;
							break;
						case "metalsMarket":
							url_ids = 40101;
							break;
						case "preciousMetals":
							url_ids = 40102;
							break;
						case "blackMetals":
							url_ids = 40103;
							break;
						case "agriculturalProducts":
							url_ids = 40104;
							break;
						case "energyChemical":
							url_ids = 40105;
							break;
						case "finance":
							url_ids = 10301;
							break;
						case "cls_1003":
							url_ids = 10401;
							break;
						case "cls_1005":
							url_ids = 10401;
							break;
						case "cls_1007":
							url_ids = 10401;
							break;

						default:
							url_ids = 10101;
							break;
					}

					OpenUtil.openNativeH5(mCtx,
							"web1/modules/main/information/views/details.html?url_ids=" + url_ids
									+ "&newsid=" + bean.getId() + "&Pcategory_id=" + titleEng
									+ "&category_id=" + titleEng,"0");
				}
			}
		});

		return view;
	}
}
