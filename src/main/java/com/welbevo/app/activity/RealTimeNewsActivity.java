/*
 * Shows one news item whose content comes entirely from Intent extras, and lets the user capture
 * the whole scrolled page as an image to save or share. onCreate binds the views and fills them
 * in: the HTML body, an optional picture, a category title, an optional manager block and a QR
 * code. onClick turns the scroll view into a bitmap through scrollViewScreenShot, then writes it
 * as a JPEG under the Download folder or passes it to the share helpers. sendShareEvent then
 * reports the news id and the chosen channel code to the server.
 */
package com.welbevo.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.githang.statusbar.StatusBarCompat;
import com.welbevo.app.Env;
import com.welbevo.app.R;
import com.welbevo.app.component.ImaginaryLineView;
import com.welbevo.app.event.RealNewsUpdateEvent;
import com.welbevo.app.http.HttpClient;
import com.welbevo.app.util.AndroidUtil;
import com.welbevo.app.util.ShareUtil;
import com.welbevo.app.util.SywgQQShareUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class RealTimeNewsActivity extends BaseActivity implements View.OnClickListener {

	private ImaginaryLineView line_below_time;
	private ImaginaryLineView line_below_content;
	private TextView tv_news_content;

	private ImageView iv_content;
	private ImageView iv_qrcode;

	private ScrollView sv_news;

	/**
	 * External Download directory with a trailing slash, so file names are appended directly.
	 */
	private static final String FILE_PATH = Environment.getExternalStorageDirectory()+ "/Download/";

	private TextView tv_news_time;
	private ImageView news_title_blue;
	/**
	 * 保存头像的控件
	 */
	public ImageView iv_manager_head;
	/**
	 * 经理信息的父布局
	 */
	private RelativeLayout rl_manager_info;
	/**
	 * 经理姓名
	 */
	public TextView tv_manager_name;
	/**
	 * 经理代码
	 */
	public TextView tv_manager_code;
	/**
	 * 经理职位
	 */
	public TextView tv_manager_position;
	/**
	 * 在底部显示本人观点的功能
	 */
	private TextView tv_bottom_one;

	public TextView tv_news_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realtime_news);
		StatusBarCompat.setStatusBarColor(this, Color.parseColor("#F4F4F4"));

		line_below_time = (ImaginaryLineView) findViewById(R.id.line_below_time);
		line_below_time.setLineAttribute(0xFFBFBFBF, 1.0f, new float[]{8, 5});

		line_below_content = (ImaginaryLineView) findViewById(R.id.line_below_content);
		line_below_content.setLineAttribute(0xFFBFBFBF, 1.0f, new float[]{8, 5});

		tv_news_content = (TextView) findViewById(R.id.tv_news_content);

		tv_news_time = (TextView) findViewById(R.id.tv_news_time);

		iv_content = (ImageView) findViewById(R.id.iv_content);
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);

		tv_bottom_one = (TextView) findViewById(R.id.tv_bottom_one);
		tv_news_title = (TextView) findViewById(R.id.tv_news_title);

		rl_manager_info = (RelativeLayout) findViewById(R.id.rl_manager_info);
		iv_manager_head = (ImageView) findViewById(R.id.iv_manager_head);
		tv_manager_name = (TextView) findViewById(R.id.tv_manager_name);
		tv_manager_code = (TextView) findViewById(R.id.tv_manager_code);
		tv_manager_position = (TextView) findViewById(R.id.tv_manager_position);

		news_title_blue = (ImageView) findViewById(R.id.news_title_blue);

		sv_news = (ScrollView) findViewById(R.id.sv_news);

		findViewById(R.id.iv_share_qq).setOnClickListener(this);
		findViewById(R.id.iv_share_pyq).setOnClickListener(this);
		findViewById(R.id.iv_share_wx).setOnClickListener(this);
		findViewById(R.id.iv_save_news).setOnClickListener(this);
		findViewById(R.id.iv_to_look_new).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);

		String oldText = getIntent().getStringExtra("content");

		String newText;

		// For every type except "jin10data", each newline becomes "<br/>" plus eight non-breaking
		// spaces, and each red span gets the same prefix. Without this, Html.fromHtml would
		// collapse the newlines. For example, "A\nB" becomes "A<br/>&nbsp;…B", which shows B as an
		// indented new line.
		if(!"jin10data".equals(getIntent().getStringExtra("newsType"))){
			newText = oldText.replaceAll("\n","<br/>"+ NBSP).replace("<span style='color:red'>","<span style='color:red'>"+NBSP);
		}else {
			newText = oldText;
		}

		tv_news_content.setText(Html.fromHtml(newText));
		tv_news_time.setText(Html.fromHtml(getIntent().getStringExtra("newsTime")));
		String imgUrl = getIntent().getStringExtra("imgUrl");
		if(!TextUtils.isEmpty(imgUrl)){
			iv_content.setVisibility(View.VISIBLE);
			Glide.with(this).load(imgUrl).into(iv_content);
		}
		String newsType = getIntent().getStringExtra("newsType");
		// A switch on a String needs newsType to be non-null. The three 7x24 types show the
		// newsTitle extra with their own icon, and every other type hides the title.
		switch (newsType){
			case "7x24_fast_news":
				tv_news_title.setVisibility(View.VISIBLE);
				tv_news_title.setText(getIntent().getStringExtra("newsTitle"));
				news_title_blue.setImageResource(R.drawable.news_titile_fast);
				break;

			case "7x24_notice":
				tv_news_title.setVisibility(View.VISIBLE);
				tv_news_title.setText(getIntent().getStringExtra("newsTitle"));
				news_title_blue.setImageResource(R.drawable.news_titile_public);
				break;

			case "7x24_living":
				tv_news_title.setVisibility(View.VISIBLE);
				tv_news_title.setText(getIntent().getStringExtra("newsTitle"));
				news_title_blue.setImageResource(R.drawable.news_titile_live);
				break;

			default:
				tv_news_title.setVisibility(View.GONE);
				break;
		}
		// The manager block appears only when managerName is non-empty. The code is shown wrapped
		// as "[ 执业编号：X ]", a failed head image falls back to R.drawable.tou, and the disclaimer
		// line is set only in this case.
		if(TextUtils.isEmpty(getIntent().getStringExtra("managerName"))){
			rl_manager_info.setVisibility(View.GONE);
		}else{
			rl_manager_info.setVisibility(View.VISIBLE);
			tv_manager_name.setText(getIntent().getStringExtra("managerName"));
			tv_manager_position.setText(getIntent().getStringExtra("managerPosition"));
			tv_manager_code.setText("[ 执业编号："+getIntent().getStringExtra("managerCode")+" ]");
			Glide.with(this).load(getIntent().getStringExtra("managerHeadUrl")).error(R.drawable.tou).into(iv_manager_head);

			tv_bottom_one.setText("本人观点仅供参考，不作为交易依据");
		}
		// The QR code sits inside the scroll view, so it becomes part of every saved or shared
		// screenshot.
		Glide.with(this).load("https://app.broker.example:14438/app_qr_code.png").into(iv_qrcode);
	}

	/**
	 * Adds up the heights of the children so the bitmap covers the full scrolled content, not just
	 * the visible part. Each child's background is set to white, so the capture has a white
	 * background, and that color stays afterwards. The view must already be laid out: a zero width
	 * or height makes Bitmap.createBitmap throw IllegalArgumentException.
	 */
	public static Bitmap scrollViewScreenShot(ScrollView scrollview) {
		int h = 0;
		for (int i = 0; i < scrollview.getChildCount(); i++) {
			h += scrollview.getChildAt(i).getHeight();
			scrollview.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
		}
		Bitmap bitmap = Bitmap.createBitmap(scrollview.getWidth(), h,	Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		scrollview.draw(canvas);
		return bitmap;
	}

	/**
	 * Eight non-breaking space entities, used as the paragraph indent in onCreate.
	 */
	private static String NBSP = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back){
			this.finish();
		}
		// Posts RealNewsUpdateEvent to the default EventBus so subscribers can refresh, and
		// returns before any screenshot is made.
		if(v.getId() == R.id.iv_to_look_new){
			EventBus.getDefault().post(new RealNewsUpdateEvent());
			this.finish();
			return;
		}
		// One capture is shared by the save button and all three share buttons.
		Bitmap bitmap = scrollViewScreenShot(sv_news);
		switch(v.getId()){
			case R.id.iv_save_news:		// 保存图片
				try {
					// The current time in milliseconds makes each file name new, so repeated saves
					// don't overwrite each other.
					File file = new File(FILE_PATH +"news_"+ System.currentTimeMillis() + ".jpg");
					OutputStream fileOutputStream = new FileOutputStream(file);
					try {
						// Quality is 100, and the finally block closes the stream even if compress
						// or flush throws.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
						fileOutputStream.flush();
					} finally {
						fileOutputStream.close();
					}
					// The media-scanner broadcast is what makes the new file appear in the
					// gallery, as the toast text promises.
					mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
							Uri.fromFile(file)));
					Toast.makeText(mActivity, "图片已保存到相册，请到相册查看", Toast.LENGTH_SHORT).show();
					// Channel codes used in this method are "1" for save, "2" for WeChat chat, "3"
					// for WeChat moments and "4" for QQ.
					sendShareEvent("1");
				} catch (Exception e) {
					Toast.makeText(mActivity, "保存图片失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.iv_share_qq:		// 分享QQ
				try {
					// The QQ helper takes a file path, so the bitmap is first written to Download
					// just as for saving.
					String filePath = FILE_PATH + "news_" + System.currentTimeMillis() + ".jpg";
					OutputStream outputStream = new FileOutputStream(filePath);
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
						outputStream.flush();
					} finally {
						outputStream.close();
					}
					SywgQQShareUtil.getInstance(mActivity).doShareImg(filePath);
					sendShareEvent("4");
				} catch (Exception e) {
					AndroidUtil.sendToast(mActivity, "分享QQ失败");
				}
				break;
			case R.id.iv_share_wx:		// 分享至微信
				// The WeChat helper takes the bitmap directly. Per the labels, 0 is used for the
				// chat case and 1 for the moments case.
				ShareUtil.getInstance().doShareImg(bitmap, 0);
				sendShareEvent("2");
				break;
			case R.id.iv_share_pyq:		//分享到微信朋友圈
				ShareUtil.getInstance().doShareImg(bitmap, 1);
				sendShareEvent("3");
				break;
		}
	}

	/**
	 * The parameter map holds the function number, the newsId extra and the channel. The entries
	 * from getHeader2 are added last, so they replace any key of the same name. The map is posted
	 * to the "pb_data" URL from Env.
	 */
	private void sendShareEvent(String shareChannel) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("funcNo", "1109352");
		params.put("id",getIntent().getStringExtra("newsId"));
		params.put("shareChannel",shareChannel);
		params.putAll(AndroidUtil.getHeader2(mActivity));
		HttpClient.getInstance().reqPostHttp(Env.getUrl(null, "pb_data"), null, params);
	}

}
