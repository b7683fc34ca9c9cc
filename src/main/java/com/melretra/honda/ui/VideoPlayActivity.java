/*
 * Plays a downloaded video: the row map passed as the "HASHMAP" extra supplies the title
 * (DATUM_NAME) and, through FileUtils.getUrlFilePath, the local file path.
 */
package com.melretra.honda.ui;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.melretra.honda.db.R;
import com.melretra.honda.utils.FileUtils;

import java.util.HashMap;

/**
 * 播放已下载的视频：HASHMAP 为资料行，本地文件路径由 FileUtils.getUrlFilePath 得出.
 */
public class VideoPlayActivity extends DfnBaseFragmentActivity {

	private VideoView videoView;
	private HashMap<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);
		// Must run before initViews, which reads the title and file path from this map.
		map = (HashMap<String, String>) getIntent().getSerializableExtra("HASHMAP");
		initViews();
		initEvents();
		videoView.start();
	}

	@Override
	protected void initViews() {
		setTitle(map.get("DATUM_NAME"));
		videoView = (VideoView) findViewById(R.id.video_play_vv);
		videoView.setMediaController(new MediaController(this));
		// The path is the Downloads "dbapp" folder plus the last segment of the row's IMAGE_URL,
		// e.g. ".../v/clip.mp4" gives "dbapp/clip.mp4".
		videoView.setVideoPath(FileUtils.getUrlFilePath(map));
	}

	@Override
	protected void initEvents() {
	}
}
