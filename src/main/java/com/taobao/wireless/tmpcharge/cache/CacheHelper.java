/*
 * Stores and reads byte streams under string keys as files. getFile maps a key to a path in the
 * cache dir, getInputStream opens that file, and setInputStream copies a stream into it. init must
 * run first, because it sets the directory that both paths need.
 */
package com.taobao.wireless.tmpcharge.cache;

import android.content.Context;

import com.taobao.wireless.tmpcharge.utils.ChargeUtils;
import com.taobao.wireless.tmpcharge.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File cache in the app's cache dir, one file per key, named by the MD5 of the key. Until init has
 * run it stores nothing and finds nothing.
 */
public class CacheHelper implements ICache {
	public static final CacheHelper instance = new CacheHelper();

	private static final String CACHE_DIR_NAME = "charge_cache";

	private File mCacheDir;

	private CacheHelper() {
	}

	public void init(Context context) {
		File dir = new File(context.getCacheDir(), CACHE_DIR_NAME);
		// When the dir can't be made, mCacheDir keeps its earlier value, so a later failed init
		// leaves an earlier good dir in use.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			LogUtils.v("cache dir not created: " + dir);
			return;
		}
		mCacheDir = dir;
	}

	@Override
	public InputStream getInputStream(String key) {
		File file = getFile(key);
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			return new FileInputStream(file);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	@Override
	public void setInputStream(String key, InputStream in) {
		File file = getFile(key);
		if (file == null) {
			return;
		}
		// Written aside first, so a reader never sees a half-written entry.
		File tmp = new File(file.getPath() + ".tmp");
		try {
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
			}
			// If the rename fails, the temp file is removed and nothing new is stored under the
			// key.
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
			tmp.delete();
		}
	}

	private File getFile(String key) {
		if (mCacheDir == null || key == null) {
			return null;
		}
		// Hashing turns any key into a valid file name. A null key, or no init yet, gives null,
		// which both callers treat as no entry.
		return new File(mCacheDir, ChargeUtils.md5(key));
	}
}
