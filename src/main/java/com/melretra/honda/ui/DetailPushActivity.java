/*
 * Shows one pushed message, passed as a HashMap under HASHMAPKEY, with its MSG_TITLE, MSG_CONTENT
 * and LAST_UPDATED_DATE entries. onCreate returns early and leaves the layout untouched when the
 * extras, the serializable value or the map is missing.
 */
package com.melretra.honda.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melretra.honda.db.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class DetailPushActivity extends DfnSherlockActivity {

	public static final String HASHMAPKEY = "HASHMAPKEY";

	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_content)
	private TextView tv_content;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.back)
	private ImageView back;
	
	private HashMap<String, String> hashMap; // 获取点击的是哪个content

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_detail);
		ViewUtils.inject(this);

		Bundle bundle = getIntent().getExtras();
		if (null == bundle) {
			return;
		}

		// 获取传递过来的一条数据
		Serializable serializable = bundle.getSerializable(HASHMAPKEY);
		if (null == serializable) {
			return;
		}
		hashMap = (HashMap<String, String>) serializable;

		if (null == hashMap) {
			return;
		}

		String title = hashMap.get("MSG_TITLE");
		String content = hashMap.get("MSG_CONTENT");
		// A missing title or content is shown as empty text instead of the word null.
		if (null == title) {
			title = "";
		}

		if (null == content) {
			content = "";
		}

		String time = hashMap.get("LAST_UPDATED_DATE");
		String showTime = dateFromatToString(time);
		// The text views are filled only if injection found tv_title.
		if (null != tv_title) {
			tv_title.setText(title);
			tv_content.setText("内容:" + content);
			tv_time.setText("时间:" + showTime);
		}
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	@OnClick(value = { R.id.back })
	public void OnClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	// 时间转化
	private String dateFromatToString(String str) {
		Date date;
		try {
			// Date(String) parses with the old Date.parse rules. Text it cannot parse raises
			// IllegalArgumentException and is returned unchanged for display.
			date = new Date(str);
		} catch (IllegalArgumentException e) {
			return str;
		}
		// A parsed value is printed as year-month-day with 24-hour time in the device's default
		// time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String showDateStr = sdf.format(date);
		return showDateStr;
	}
}
