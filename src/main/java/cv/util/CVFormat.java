package cv.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ファイル名：CVFormat.java
 * <br />解説：値を指定した書式の文字列に変換するクラス。
 */
public class CVFormat {

	/**
	 * 日付を指定した書式の文字列に変換して返す
	 * @param date 変換したい日付
	 * @param format 書式(SimpleDateFormat のパターン 例:yyyyMMdd)
	 * @return 書式に従い変換された文字列
	 */
	public static String formatDateToString(Date date, String format) {
		// A new formatter per call, because SimpleDateFormat instances are not safe to share
		// across threads.
		return new SimpleDateFormat(format).format(date);
	}

}
