/*
 * Tests LKChecker both through main and through its methods directly. Keys are built with the
 * class's own encryptText, so the tests need no stored fixtures, but evaluation results depend on
 * the system clock.
 */
package cv.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;

import org.junit.Test;

/**
 * ファイル名：LKCheckerTest.java
 * <br />解説：LKChecker のテスト
 */
public class LKCheckerTest {

	/** 1日のミリ秒数 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * main を実行し、標準出力を返す
	 */
	private static String runMain(String... arg) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The buffer is written and read back as UTF-8, so the Japanese messages compare
		// correctly; the finally block restores System.out even when main throws.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			LKChecker.main(arg);
		} finally {
			System.setOut(out);
		}
		return buf.toString("UTF-8");
	}

	/**
	 * 評価ライセンスキーを発行する(先頭のTABを除き、末尾に通し番号を付加)
	 */
	private static String evaluationKey(String serial) throws Exception {
		return new LKChecker().encryptText(serial).substring(1) + "0001";
	}

	/**
	 * 今日から指定日数前の日付(yyyyMMdd)に評価期間を付けたライセンス内容
	 */
	private static String startedDaysAgo(int days) {
		// DAY is long, so days * DAY is computed as long; 400 days is 34,560,000,000 ms, which
		// would overflow an int.
		return CVFormat.formatDateToString(new Date(System.currentTimeMillis() - days * DAY), "yyyyMMdd")
			+ LKChecker.AVAILABLE_DAYS;
	}

	@Test
	public void commandLine() throws Exception {
		//社内設備用ライセンスキー
		assertTrue(runMain("SRV01", LKChecker.INTERNAL_LIC_KEY, "2")
			.contains("ライセンス情報 --> OK:社内設備版としてご利用いただけます。"));

		//発行した評価ライセンスキー
		assertTrue(runMain("SRV01", evaluationKey("SRV01"), "1").contains("ライセンス情報 --> OK:あと"));

		//別のサーバのライセンスキー
		assertTrue(runMain("SRV02", evaluationKey("SRV01"), "1").contains("ライセンスキーが正しくありません"));

		//引数なし
		assertTrue(runMain().startsWith("実行時Error::"));
	}

	@Test
	public void evaluationLicence() throws Exception {
		LKChecker lk = new LKChecker();
		String key = evaluationKey("SRV01");

		String data = lk.chkLicenseText("SRV01", key, LKChecker.EVALUATION);
		// The expected value uses today's date, so a run that crosses midnight can fail.
		assertEquals(CVFormat.formatDateToString(new Date(), "yyyyMMdd") + "0090", data);
		assertTrue(lk.isValid(data, LKChecker.EVALUATION).startsWith("OK:"));

		//別のシリアル番号、正規ライセンスとしては認めない
		assertNull(lk.chkLicenseText("OTHER", key, LKChecker.EVALUATION));
		assertNull(lk.chkLicenseText("SRV01", key, LKChecker.LEGAL));
	}

	@Test
	public void isValidRules() throws Exception {
		LKChecker lk = new LKChecker();

		// 100 days back is past the evaluation period, while 400 days back is over a year and
		// gives a different NG message.
		String expired = lk.isValid(startedDaysAgo(100), LKChecker.EVALUATION);
		assertTrue(expired, expired.startsWith("NG:") && expired.endsWith("90日を過ぎています。"));

		String overYear = lk.isValid(startedDaysAgo(400), LKChecker.EVALUATION);
		assertTrue(overYear, overYear.startsWith("NG:") && overYear.contains("一年以上"));

		assertEquals("OK:永続的にご利用いただけます。", lk.isValid("", LKChecker.LEGAL));
	}

	@Test(expected = NumberFormatException.class)
	public void legalKeyWithoutNumbering() throws Exception {
		// This legal-type key is expected to make chkLicenseText throw NumberFormatException
		// rather than return null.
		new LKChecker().chkLicenseText("SRV01", "NKAKHIBCMJBEFMDEabcd", LKChecker.LEGAL);
	}

}
