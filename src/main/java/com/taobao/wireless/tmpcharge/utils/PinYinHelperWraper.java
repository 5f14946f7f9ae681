/*
 * Converts a single Chinese character to its Hanyu Pinyin readings through one shared pinyin4j
 * output format, which starts toneless and can be switched to numbered tones.
 */
package com.taobao.wireless.tmpcharge.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinHelperWraper {
	public static PinYinHelperWraper instance = new PinYinHelperWraper();

	public static PinYinHelperWraper getInstance() {
		return instance;
	}

	private HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	private PinYinHelperWraper() {
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/**
	 * The format belongs to the singleton, so this switch affects every later call from any
	 * caller, and nothing switches it back.
	 */
	public void setOutputFormatWithTone() {
		mFormat.setToneType(HanyuPinyinToneType.WITH_TONE_NUMBER);
	}

	public String[] toHanyuPinyinStringArray(char c) {
		String[] values = null;
	
				try {
			values = PinyinHelper.toHanyuPinyinStringArray(c,
					mFormat);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return values;
	}
}
