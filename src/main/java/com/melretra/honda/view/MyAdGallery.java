package com.melretra.honda.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The banner: a Gallery of pictures that moves on by itself every switchTime ms, with one dot per
 * picture in the caller's dot layout (the shown one gets the focused dot).
 */
public class MyAdGallery extends Gallery implements AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener, Runnable {

	public interface MyOnItemClickListener {
		void onItemClick(int curIndex);
	}

	private MyOnItemClickListener mItemClickListener;
	private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_XY;
	private int mCount;
	private int mSwitchTime;
	private LinearLayout mDotLayout;
	private int mFocusedDot;
	private int mNormalDot;

	public MyAdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the pictures at uris (loaded with ImageLoader; every caller passes uris, ids null) and starts
	 * the timer. May be called again to restart.
	 */
	public void start(final Context context, final String[] uris, final int[] ids, int switchTime,
			LinearLayout dotLayout, int focusedDot, int normalDot) {
		stopTimer();
		mCount = uris.length;
		mSwitchTime = switchTime;
		mDotLayout = dotLayout;
		mFocusedDot = focusedDot;
		mNormalDot = normalDot;
		if (dotLayout != null) {
			dotLayout.removeAllViews();
			for (int i = 0; i < mCount; i++) {
				ImageView dot = new ImageView(context);
				dot.setPadding(4, 0, 4, 0);
				dot.setImageResource(i == 0 ? focusedDot : normalDot);
				dotLayout.addView(dot);
			}
		}
		setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mCount;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = new ImageView(context);
				image.setLayoutParams(new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				image.setScaleType(mScaleType);
				ImageLoader.getInstance().displayImage(uris[position], image);
				return image;
			}
		});
		setOnItemClickListener(this);
		setOnItemSelectedListener(this);
		if (mCount > 1) {
			postDelayed(this, mSwitchTime);
		}
	}

	public void stopTimer() {
		removeCallbacks(this);
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		mScaleType = scaleType;
	}

	public void setMyOnItemClickListener(MyOnItemClickListener listener) {
		mItemClickListener = listener;
	}

	/** The timer tick: the next picture, back to the first after the last. */
	@Override
	public void run() {
		setSelection((getSelectedItemPosition() + 1) % mCount, true);
		postDelayed(this, mSwitchTime);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mItemClickListener != null) {
			mItemClickListener.onItemClick(position);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (mDotLayout != null) {
			for (int i = 0; i < mDotLayout.getChildCount(); i++) {
				((ImageView) mDotLayout.getChildAt(i)).setImageResource(i == position ? mFocusedDot : mNormalDot);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
