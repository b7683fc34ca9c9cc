// Stand-in for android-pdfview's PDFView (com.joanzapata.pdfview, not served): a plain View that
// renders nothing. fromFile(...)...load() reads the file, counts its pages ("/Type /Page" objects,
// not "/Pages") and reports the page (1-based) and the page count to the OnPageChangeListener.
package com.joanzapata.pdfview;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.joanzapata.pdfview.listener.OnPageChangeListener;

public class PDFView extends View {
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	public class Configurator {
		private final File file;
		private int defaultPage;
		private OnPageChangeListener listener;

		Configurator(File file) {
			this.file = file;
		}

		public Configurator defaultPage(int page) {
			defaultPage = page;
			return this;
		}

		public Configurator showMinimap(boolean show) {
			return this;
		}

		public Configurator enableSwipe(boolean enable) {
			return this;
		}

		public Configurator onPageChange(OnPageChangeListener l) {
			listener = l;
			return this;
		}

		public void load() {
			String text;
			try {
				text = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
			} catch (IOException e) {
				Log.e("PDFView", "cannot read " + file, e);
				return;
			}
			int count = 0;
			for (Matcher m = PAGE.matcher(text); m.find();) {
				count++;
			}
			listener.onPageChanged(Math.max(1, Math.min(defaultPage, count)), count);
		}
	}
}
