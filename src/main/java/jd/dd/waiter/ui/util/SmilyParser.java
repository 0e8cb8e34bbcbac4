/*
 * Loads the smiley codes, names and web picture names once from resources, pairs them by index
 * with the drawables, and builds one alternation pattern of all the codes. The constructor fills
 * the code-to-drawable map, the web-name-to-code map and the two picker lists together, and none
 * of them changes afterwards. addSmileySpans, isOnlyBigSmily, isIncludeSmiley and
 * getSmileyLastMacher all run that same pattern, while getSmileyIdByContent and
 * addSmileySpansByUrl use the maps directly. init must run before getInstance returns anything.
 */
package jd.dd.waiter.ui.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jd.dd.waiter.R;

/**
 * 表情解析: turns smiley codes ("#E-" + name) in text into pictures. The codes, names and web
 * picture names come from the default_smiley_* arrays, in the order of the drawables below: the
 * small smileys first, then the big (dongdong) ones.
 */
public class SmilyParser {

	/**
	 * Public and not final: a new value changes the size of pictures made by later calls only.
	 */
	public static int SMILY_WIDTH = 50;
	public static int SMILY_HEIGHT = 50;

	/**
	 * Entry i of the resource arrays uses SMALL_SMILEY_RES_IDS[i] while i < 92; the entries after
	 * that index BIG_SMILEY_RES_IDS from 0.
	 */
	private static final int[] SMALL_SMILEY_RES_IDS = {
			R.drawable.s01, R.drawable.s02, R.drawable.s03, R.drawable.s04, R.drawable.s05, R.drawable.s06, R.drawable.s07, R.drawable.s08,
			R.drawable.s09, R.drawable.s10, R.drawable.s11, R.drawable.s12, R.drawable.s13, R.drawable.s14, R.drawable.s15, R.drawable.s16,
			R.drawable.s17, R.drawable.s18, R.drawable.s19, R.drawable.s20, R.drawable.s21, R.drawable.s22, R.drawable.s23, R.drawable.s24,
			R.drawable.s25, R.drawable.s26, R.drawable.s27, R.drawable.s28, R.drawable.s29, R.drawable.s30, R.drawable.s31, R.drawable.s32,
			R.drawable.s33, R.drawable.s34, R.drawable.s35, R.drawable.s36, R.drawable.s37, R.drawable.s38, R.drawable.s39, R.drawable.s40,
			R.drawable.s41, R.drawable.s42, R.drawable.s43, R.drawable.s44, R.drawable.s45, R.drawable.s46, R.drawable.s47, R.drawable.s48,
			R.drawable.s49, R.drawable.s50, R.drawable.s51, R.drawable.s52, R.drawable.s53, R.drawable.s54, R.drawable.s55, R.drawable.s56,
			R.drawable.s57, R.drawable.s58, R.drawable.s59, R.drawable.s60, R.drawable.s61, R.drawable.s62, R.drawable.s63, R.drawable.s64,
			R.drawable.s65, R.drawable.s66, R.drawable.s67, R.drawable.s68, R.drawable.s69, R.drawable.s70, R.drawable.s71, R.drawable.s72,
			R.drawable.s73, R.drawable.s74, R.drawable.s75, R.drawable.s76, R.drawable.s77, R.drawable.s78, R.drawable.s79, R.drawable.s80,
			R.drawable.s81, R.drawable.s82, R.drawable.s83, R.drawable.s84, R.drawable.s85, R.drawable.s86, R.drawable.s87, R.drawable.s88,
			R.drawable.s89, R.drawable.s90, R.drawable.s91, R.drawable.s92
	};

	private static final int[] BIG_SMILEY_RES_IDS = {
			R.drawable.j01, R.drawable.j02, R.drawable.j03, R.drawable.j04, R.drawable.j05, R.drawable.j06, R.drawable.j07, R.drawable.j08,
			R.drawable.j09, R.drawable.j10, R.drawable.j11, R.drawable.j12, R.drawable.j13, R.drawable.j14, R.drawable.j15, R.drawable.j16,
			R.drawable.j21, R.drawable.j22, R.drawable.j23, R.drawable.j24, R.drawable.j25, R.drawable.j26, R.drawable.j27, R.drawable.j28,
			R.drawable.j29, R.drawable.j30, R.drawable.j31, R.drawable.j32, R.drawable.j33, R.drawable.j34, R.drawable.j35, R.drawable.j36,
			R.drawable.j38, R.drawable.j39, R.drawable.j40, R.drawable.j41
	};

	private static SmilyParser sInstance;

	private final Context mContext;
	private final String[] mSmileyTexts;
	private final String[] mSmileyUrls;
	private final Pattern mPattern;
	/**
	 * Maps each code to its drawable; a code listed twice keeps the drawable of its later entry.
	 */
	private final HashMap<String, Integer> mSmileyToRes = new HashMap<String, Integer>();
	/**
	 * Maps each web picture file name to its code, filled from default_smiley_url at the same
	 * index.
	 */
	private final HashMap<String, String> mUrlToText = new HashMap<String, String>();
	private final List<Object> mSmilyData = new ArrayList<Object>();
	private final List<Object> mDongDongData = new ArrayList<Object>();

	/**
	 * 表情项
	 */
	public static class SmilyEntry {
		public int mIcon;
		public String mName;
		public String mText;
	}

	public static synchronized void init(Context context) {
		if (sInstance == null) {
			// The application context is kept so that the singleton does not hold on to an
			// activity.
			sInstance = new SmilyParser(context.getApplicationContext());
		}
	}

	/**
	 * Null until {@link #init(Context)} has run.
	 */
	public static SmilyParser getInstance() {
		return sInstance;
	}

	private SmilyParser(Context context) {
		mContext = context;
		Resources res = context.getResources();
		mSmileyTexts = res.getStringArray(R.array.default_smiley_texts);
		String[] names = res.getStringArray(R.array.default_smiley_names);
		mSmileyUrls = res.getStringArray(R.array.default_smiley_url);
		// Names and web names are read at the same index i as the codes, so the three arrays must
		// list the smileys in one order and be at least as long as the code array; the small and
		// big drawables together cover 92 + 36 entries.
		for (int i = 0; i < mSmileyTexts.length; i++) {
			boolean small = i < SMALL_SMILEY_RES_IDS.length;
			SmilyEntry entry = new SmilyEntry();
			entry.mIcon = small ? SMALL_SMILEY_RES_IDS[i] : BIG_SMILEY_RES_IDS[i - SMALL_SMILEY_RES_IDS.length];
			entry.mName = names[i];
			entry.mText = mSmileyTexts[i];
			mSmileyToRes.put(entry.mText, entry.mIcon);
			mUrlToText.put(mSmileyUrls[i], entry.mText);
			(small ? mSmilyData : mDongDongData).add(entry);
		}
		mPattern = buildPattern();
	}

	/**
	 * (\Qa\E|\Qb\E...), longer codes first so that a code is never cut short by another that
	 * begins it.
	 */
	private Pattern buildPattern() {
		List<String> texts = new ArrayList<String>();
		for (String s : mSmileyTexts) {
			texts.add(s);
		}
		// Sorting longest first makes the alternation try long codes before shorter ones: with
		// codes "ab" and "abc", the text "abcd" matches "abc", not "ab".
		Collections.sort(texts, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return b.length() - a.length();
			}
		});
		StringBuilder patternString = new StringBuilder(mSmileyTexts.length * 8);
		patternString.append('(');
		for (String s : texts) {
			// Pattern.quote makes any regex characters inside a code match literally.
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		// Swaps the trailing '|' for the closing parenthesis.
		patternString.replace(patternString.length() - 1, patternString.length(), ")");
		return Pattern.compile(patternString.toString());
	}

	/** 经典表情 */
	public List<Object> getSmilyData() {
		// The list itself is returned, not a copy, so a change made by one caller is seen by every
		// later caller.
		return mSmilyData;
	}

	/** 东东大表情 */
	public List<Object> getDongDongData() {
		return mDongDongData;
	}

	/**
	 * The text with every known smiley code shown as its picture (SMILY_WIDTH x SMILY_HEIGHT);
	 * anything else stays text. Empty text is returned as it is.
	 */
	public CharSequence addSmileySpans(CharSequence text) {
		if (TextUtils.isEmpty(text)) {
			return text;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			// matcher.group() is always a key of mSmileyToRes, since the pattern is built only
			// from those codes.
			Drawable drawable = mContext.getResources().getDrawable(mSmileyToRes.get(matcher.group()));
			// Bounds are set in pixels; a drawable without bounds has no size, and the span would
			// show nothing.
			drawable.setBounds(0, 0, SMILY_WIDTH, SMILY_HEIGHT);
			// Exclusive spans do not grow over text typed next to the picture.
			builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/**
	 * A link to a smiley's web picture (matched by its file name) shown as that smiley; null for
	 * any other link.
	 */
	public CharSequence addSmileySpansByUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		String name = url.trim();
		// Query strings are dropped and only the part after the last '/' is looked up, so a link
		// ending in /name.gif?v=2 looks up name.gif.
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		String text = mUrlToText.get(name.substring(name.lastIndexOf('/') + 1));
		return text == null ? null : addSmileySpans(text);
	}

	/**
	 * @return true 单个大表情 ; false 非单个大表情
	 */
	public boolean isOnlyBigSmily(String content) {
		// matches() needs the whole content to be one code, so "X" alone passes but "X " or two
		// codes do not; this also ensures the map lookup below finds a value.
		if (TextUtils.isEmpty(content) || !mPattern.matcher(content).matches()) {
			return false;
		}
		int res = mSmileyToRes.get(content);
		for (int id : BIG_SMILEY_RES_IDS) {
			if (id == res) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The picture of the smiley whose code is the whole content; 0 when there is none.
	 */
	public int getSmileyIdByContent(String content) {
		// Surrounding blanks are trimmed here, unlike in isOnlyBigSmily.
		Integer res = content == null ? null : mSmileyToRes.get(content.trim());
		return res == null ? 0 : res;
	}

	/**
	 * Replaces big smileys (#E-j, #E-b) with a placeholder and keeps other smileys; returns the
	 * input unchanged when nothing matches or it is null.
	 */
	public String isIncludeSmiley(String text) {
		if (text == null) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			String group = matcher.group();
			// quoteReplacement keeps a '$' or '\' inside a code from being read as a group
			// reference.
			matcher.appendReplacement(buffer, Matcher.quoteReplacement(
					group.contains("#E-j") || group.contains("#E-b") ? "[表情]" : group));
		}
		matcher.appendTail(buffer);
		return buffer.toString();
	}

	/**
	 * The smiley code the text ends with, or null; deleting before the cursor removes it whole.
	 */
	public CharSequence getSmileyLastMacher(CharSequence text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		Matcher matcher = mPattern.matcher(text);
		CharSequence last = null;
		while (matcher.find()) {
			// A later match that stops short of the end clears the result, so only a code ending
			// exactly at text.length() is returned: with code X, "aXb" gives null and "abX" gives
			// X.
			last = matcher.end() == text.length() ? matcher.group() : null;
		}
		return last;
	}
}
