/*
 * Caches strings by key in two layers: a soft-reference table in memory, and one file per key in
 * the app's files directory, named from the key's hashCode plus the .strcache suffix. putString
 * writes both layers. getString first runs a once-per-process sweep of files older than a day,
 * then drops the memory entry if the key's file is a day old or missing. Otherwise it returns the
 * memory copy or reads the file, refilling memory on a hit. A file read after a week is deleted
 * instead of returned.
 */
package jd.dd.waiter.util.cache;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * StringCacheHelper provide a method to cache String file.
 */
public final class StringCacheHelper {
	public static final String LOGTAG = StringCacheHelper.class.getSimpleName();
	/**
	 * Memory layer; entries can vanish when the collector reclaims them, and the file is then read
	 * in their place.
	 */
	private static SoftReferenceHashTable<String, String> mCaches = new SoftReferenceHashTable<String, String>();
	private static String mSuffix = ".strcache";
	/**
	 * Specifies that a cache never expires.
	 */
	public static final int CACHE_DURATION_INFINITE = Integer.MAX_VALUE;

	/**
	 * Specifies that a cache expires after one day.
	 */
	public static final int CACHE_DURATION_ONE_DAY = 1000 * 60 * 60 * 24;
	public static final int CACHE_DURATION_TWO_DAYS = 1000 * 60 * 60 * 24 * 2;
	public static final int CACHE_DURATION_THREE_DAYS = 1000 * 60 * 60 * 24 * 3;
	public static final int CACHE_DURATION_FOUR_DAYS = 1000 * 60 * 60 * 24 * 4;
	public static final int CACHE_DURATION_FIVE_DAYS = 1000 * 60 * 60 * 24 * 5;
	public static final int CACHE_DURATION_SIX_DAYS = 1000 * 60 * 60 * 24 * 6;
	public static final int CACHE_DURATION_ONE_WEEK = 1000 * 60 * 60 * 24 * 7;

	/**
	 * Set by the first cleanup call, so later calls in this process do nothing, whatever age they
	 * pass.
	 */
	private static boolean mHasCleaned = false;

	private static String makeCacheFileName(String key) {
		// Only the key's hashCode names the file, so keys that share a hashCode share one file.
		return key.hashCode() + mSuffix;
	}

	private static String makeCacheFilePath(Context context, String key) {
		StringBuffer sbPath = new StringBuffer();
		sbPath.append(context.getFilesDir().getAbsolutePath()).append(File.separator)
				.append(makeCacheFileName(key));
		return sbPath.toString();
	}

	private static void writeToFile(String path, String value) {
		File file = new File(path);
		BufferedWriter out = null;
		try {
			// Recreating the file gives it a fresh modification time, which restarts its expiry.
			file.delete();
			file.createNewFile();
			out = new BufferedWriter(new FileWriter(file), 1024);
			out.write(value);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static String readFromFile(String path) {
		String ret = null;
		File file = new File(path);
		if (file.exists()) {
			// Files older than a week are deleted rather than read, and null is returned.
			if (checkCacheDuration(file, CACHE_DURATION_ONE_WEEK)) {
				BufferedReader in = null;
				try {
					in = new BufferedReader(new FileReader(file));
					ret = "";
					char[] buf = new char[1024];
					int n;
					while ((n = in.read(buf)) != -1) {
						// Read raw characters so line breaks in the value are kept.
						ret += new String(buf, 0, n);
					}
				} catch (IOException e) {
					e.printStackTrace();
					ret = null;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				file.delete();
			}
		}

		return ret;
	}

	public static void cleanup(Context context, long age) {
		if (!mHasCleaned) {
			mHasCleaned = true;
			try {
				String[] files = context.getFilesDir().list();
				if (files != null) {
					for (String file : files) {
						if (file.endsWith(mSuffix)) {
							File f = new File(context.getFilesDir().getAbsolutePath() + "/" + file);

							// Example: with the one-day default, a file last changed 25 hours ago
							// is deleted.
							if (System.currentTimeMillis() > (f.lastModified() + age)) {
								f.delete();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void cleanup(Context context) {
		cleanup(context, CACHE_DURATION_ONE_DAY);
	}

	/**
	 * Unlike cleanup, this runs on every call and ignores age; it deletes files only and leaves
	 * the memory table as it is.
	 */
	public static void cleanAllNow(Context context) {
		try {
			String[] files = context.getFilesDir().list();
			if (files != null) {
				for (String file : files) {
					if (file.endsWith(mSuffix)) {
						File f = new File(context.getFilesDir().getAbsolutePath() + "/" + file);

						if (f.exists()) {
							f.delete();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static boolean cleanupCatch(Context context, String key) {
		boolean ret = false;
		File file = new File(makeCacheFilePath(context, key));
		// A missing file counts as expired because its lastModified is 0.
		if (!checkCacheDuration(file, CACHE_DURATION_ONE_DAY)) {
			mCaches.remove(key);
			ret = true;
		}

		return ret;
	}

	private static boolean checkCacheDuration(File file, long cacheDurationMs) {
		// Integer.MAX_VALUE milliseconds is only about 24.8 days, so INFINITE is matched
		// explicitly instead of being added to the timestamp.
		return cacheDurationMs == CACHE_DURATION_INFINITE
				|| System.currentTimeMillis() < file.lastModified() + cacheDurationMs;
	}

	/**
	 * Put a String into cache
	 */
	public static boolean putString(Context context, String key, String value) {
		// A null or empty key or value is refused with false; otherwise the result is true even if
		// the file write fails, since writeToFile only logs errors.
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
			mCaches.put(key, value);
			writeToFile(makeCacheFilePath(context, key), value);
			return true;
		}

		return false;
	}

	/**
	 * Get a String from cache
	 */
	public static String getString(Context context, String key) {
		// This check runs only when Java assertions are enabled.
		assert Looper.getMainLooper().getThread() == Thread.currentThread() : "StringCacheHelper should only be called from the main thread.";
		cleanup(context);
		String ret = null;
		// A key whose file is a day old or missing yields null even if the memory table still
		// holds its value.
		if (!cleanupCatch(context, key)) {
			if (!TextUtils.isEmpty(key)) {
				ret = mCaches.get(key);
				if (null != ret) {
					return ret;
				}

				ret = readFromFile(makeCacheFilePath(context, key));
				if (null != ret) {
					mCaches.put(key, ret);
				}
			}
		}

		return ret;
	}

	public static String remove(Context context, String key) {
		// Deletes the file even when there is no memory entry; the memory value is returned only
		// if it is still reachable.
		new File(makeCacheFilePath(context, key)).delete();
		return mCaches.remove(key);
	}
}
