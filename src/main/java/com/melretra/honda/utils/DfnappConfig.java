package com.melretra.honda.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

/**
 * The app's key/value settings, kept in a properties file in the app's files dir, so they
 * survive a restart. Every call reads the file, and every change writes it back.
 */
public class DfnappConfig {
	private static final String FILE_NAME = "dfnapp_config.properties";
	private static final Object LOCK = new Object();

	private final File file;

	private DfnappConfig(Context context) {
		file = new File(context.getFilesDir(), FILE_NAME);
	}

	public static DfnappConfig getAppConfig(Context context) {
		return new DfnappConfig(context);
	}

	public String get(String key) {
		synchronized (LOCK) {
			return load().getProperty(key);
		}
	}

	/** Adds or replaces every entry of props (values stored as their text). */
	public void set(Properties props) {
		synchronized (LOCK) {
			Properties all = load();
			for (Map.Entry<Object, Object> e : props.entrySet()) {
				all.setProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
			}
			save(all);
		}
	}

	/** A null value removes the key. */
	public void set(String key, String value) {
		synchronized (LOCK) {
			Properties all = load();
			if (value == null) {
				all.remove(key);
			} else {
				all.setProperty(key, value);
			}
			save(all);
		}
	}

	public void remove(String key) {
		synchronized (LOCK) {
			Properties all = load();
			all.remove(key);
			save(all);
		}
	}

	private Properties load() {
		Properties props = new Properties();
		if (file.exists()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				props.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				close(in);
			}
		}
		return props;
	}

	private void save(Properties props) {
		OutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			props.store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
