// Stand-in for xUtils 2.x's ViewUtils (not served by any registry). inject sets each @ViewInject
// field of the handler's class from findViewById and binds each of its @OnClick / @OnItemClick methods
// by reflection (no annotated class of the app is subclassed, so superclasses are not looked at).
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

public class ViewUtils {
	public static void inject(Activity activity) {
		inject(activity, activity, null);
	}

	public static void inject(Object handler, View view) {
		inject(handler, null, view);
	}

	public static void inject(View view) {
		inject(view, null, view);
	}

	private static View find(Activity activity, View root, int id) {
		return activity != null ? activity.findViewById(id) : root.findViewById(id);
	}

	private static void inject(final Object handler, Activity activity, View root) {
		Class<?> c = handler.getClass();
		for (Field f : c.getDeclaredFields()) {
			ViewInject vi = f.getAnnotation(ViewInject.class);
			if (vi == null) {
				continue;
			}
			try {
				f.setAccessible(true);
				f.set(handler, find(activity, root, vi.value()));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		for (final Method m : c.getDeclaredMethods()) {
			OnClick oc = m.getAnnotation(OnClick.class);
			OnItemClick oic = m.getAnnotation(OnItemClick.class);
			if (oc == null && oic == null) {
				continue;
			}
			m.setAccessible(true);
			for (int id : oc != null ? oc.value() : oic.value()) {
				View v = find(activity, root, id);
				if (v == null) {
					continue;
				}
				if (oc != null) {
					v.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							call(m, handler, view);
						}
					});
					continue;
				}
				AdapterView.OnItemClickListener l = new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
						call(m, handler, parent, view, position, rowId);
					}
				};
				if (v instanceof PullToRefreshAdapterViewBase) {
					((PullToRefreshAdapterViewBase<?>) v).setOnItemClickListener(l);
				} else {
					((AdapterView<?>) v).setOnItemClickListener(l);
				}
			}
		}
	}

	private static void call(Method m, Object handler, Object... args) {
		try {
			m.invoke(handler, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			if (t instanceof Error) {
				throw (Error) t;
			}
			throw new RuntimeException(t);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
