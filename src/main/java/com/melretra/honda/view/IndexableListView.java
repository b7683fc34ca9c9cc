package com.melretra.honda.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 带右侧字母索引条的 ListView：适配器实现 SectionIndexer 时画出各节字母，点按或滑过字母跳到该节.
 */
public class IndexableListView extends ListView {

	private SectionIndexer indexer;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float barWidth;

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		barWidth = 20 * density;
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(11 * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		indexer = adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (indexer == null || getCount() == 0) {
			return;
		}
		Object[] sections = indexer.getSections();
		float step = (float) getHeight() / sections.length;
		for (int i = 0; i < sections.length; i++) {
			canvas.drawText(sections[i].toString(), getWidth() - barWidth / 2, step * (i + 1) - step / 4, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (indexer != null && getCount() > 0 && ev.getX() > getWidth() - barWidth) {
			int length = indexer.getSections().length;
			int section = Math.max(0, Math.min(length - 1, (int) (ev.getY() * length / getHeight())));
			setSelection(indexer.getPositionForSection(section));
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
