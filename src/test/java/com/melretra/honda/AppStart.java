package com.melretra.honda;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melretra.honda.ui.SplashActivity;

import org.junit.Test;

/**
 * The program's start (README): the router stand-in on 127.0.0.1, DfnApplication, then SplashActivity, which syncs
 * and opens its next screen; that screen's title and texts are printed. Not a test: surefire runs it only by name.
 */
public class AppStart extends AppTestBase {

	@Test
	public void run() {
		Activity screen = start(SplashActivity.class, null);
		settle(4000);
		Activity next = next(screen);
		if (next != null) {
			screen = next;
			settle(2000);
		}
		StringBuilder out = new StringBuilder("Screen: ").append(screen.getClass().getName())
				.append("\nTitle: ").append(screen.getTitle()).append("\nTexts:");
		texts(screen.getWindow().getDecorView(), out);
		System.out.println(out);
	}

	private static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append("\n  ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
