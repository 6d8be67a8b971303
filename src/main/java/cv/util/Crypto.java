package cv.util;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

/**
 * ファイル名：Crypto.java
 * <br />解説：文字列を暗号化・復号化するクラス。
 */
public class Crypto {

	/** 対になる暗号化キー文字列 */
	protected String key = "defaultkey";

	/** 文字コード */
	protected String enc = "Cp943C";

	/** 暗号化文字列の1文字目になる値 アルファベットなど、暗号化文字として適する文字を設定 */
	private byte charBase = 65; //A

	/** 暗号化文字列の先頭文字になる値 */
	private byte headerByte = 9; //TAB

	/**
	 * コンストラクタ
	 */
	public Crypto() {

	}

	/**
	 * コンストラクタ
	 * @param pk 暗号化時に使用するキー文字列
	 */
	public Crypto(String pk) {
		// An empty key keeps the default key. A null key throws NullPointerException.
		if (pk.length() != 0) {
			this.key = pk;
		}
	}


	// スタティックなメソッド
	/**
	 * 指定した文字列が暗号化された文字列か否かをチェック
	 * @param target 判別したい文字列
	 * @return target が暗号化された文字列ならtrue
	 */
	static public boolean check(String target) {
		if (target == null || target.length() == 0) {return false;}
		return (target.startsWith("\t"));
	}

	/**
	 * 文字列を復号化して返す
	 * @param p 復号化したい文字列
	 * @return 復号された文字列
	 */
	public String decrypt(String p) throws UnsupportedEncodingException {
		// null and empty input are returned unchanged.
		if (p == null || p.length() == 0) return p;


		//暗号化キーのbyte配列を生成
		byte bk[] = key.getBytes(enc);
		int bkl = bk.length;

		//復号化対象文字列のbyte配列を生成
		byte od[] = p.getBytes(enc);
		//復号化対象文字列の元のbyte数を取得(先頭の識別文字を除き、2文字で1byte)
		int odl = (od.length - 1) / 2;

		//復号後のbyte配列の元となるbyte配列を初期化
		byte cd[] = new byte[odl];

		for (int i = 0; i < odl; i++) {
			// Each byte was stored as two characters, low nibble first, each offset by charBase.
			// Index 0 is the TAB header, so pair i sits at 2i+1 and 2i+2. For example, byte 0x3A
			// was written as 'K' (65+10) then 'D' (65+3).
			cd[i] = (byte) ((od[i * 2 + 1] - charBase) | ((od[i * 2 + 2] - charBase) << 4));
		}

		// The running key must advance exactly as in encrypt: it starts at the key length, adds
		// the key byte, then adds the previous plain byte from index 1 on.
		byte k1 = (byte) bk.length;
		for (int i = 0; i < odl; i++) {
			//暗号化文字自身のbyte分だけ戻す
			cd[i] -= k1;
			//暗号化文字に演算したbyte分だけ戻す
			k1 += bk[i % bkl];

			//NULL文字検知
			if (i != 0 ) {
				// A zero after index 0 ends the text, which drops the zero padding encrypt leaves
				// at the end. The returned string also skips byte 0, the lead byte from the clock.
				if (cd[i] == 0) {
					odl = i;
					break;
				} else {
					//一つ前の暗号化文字分だけ戻す
					k1 += cd[i - 1];
				}
			}
		}

		//byte配列を文字列化して復号した文字列を返す
		return new String(cd, 1, odl - 1, enc);
	}

	/**
	 * 文字列を暗号化して返す
	 * @param p 暗号化したい文字列
	 * @return 暗号化された文字列
	 */
	public String encrypt(String p) throws UnsupportedEncodingException {

		//暗号化キーのbyte配列を生成
		byte bk[] = key.getBytes(enc);
		int bkl = bk.length;
		byte k1 = (byte) bk.length;

		//暗号化対象文字列のbyte配列を生成
		byte od[] = p.getBytes(enc);
		int odl = od.length;

		//指定文字列に付加するランダム領域のbyte数を取得(現在時刻の余り + 1 で1byte以上)
		Calendar cal = Calendar.getInstance();
		// The padding length is 1 to 3 bytes. The first padding byte goes in front, and the rest
		// stay zero after the text.
		int rdl = (int) (cal.getTime().getTime() % 3);
		rdl++;

		//ランダム領域を付加した文字列を格納するbyte配列を生成
		byte od2[] = new byte[odl + rdl];
		//ランダム文字設定
		od2[0] = (byte) cal.getTime().getTime();

		//ランダム文字領域を避けるように文字列をコピー
		System.arraycopy(od, 0, od2, 1, odl);
		odl = odl + rdl;

		//末尾に追加文字を付加するかの検知フラグ(先頭byteが0以下なら付加)
		rdl = od2[0] > 0 ? 1 : 2;

		//データコンテナbyte配列を生成
		byte cd[] = new byte[odl];
		// The extra character is appended only when the lead byte is zero or negative. decrypt's
		// (length - 1) / 2 ignores it.
		byte cd2[] = new byte[odl * 2 + rdl];	//1byteを2文字で表し、先頭の識別文字と追加文字分を確保

		for (int i = 0; i < odl; i++) {

			//文字自身をbyte演算
			cd[i] = (byte) (od2[i] + k1);

			//byte演算後にキーのbyte値を加算
			k1 += bk[i % bkl];

			//先頭文字以外の場合
			if (i != 0) {
				//1文字前のbyte値を加算
			    k1 += od2[i - 1];
			}

		}


		//先頭に識別のためTAB文字を設定
		cd2[0] = headerByte;


		for (int i = 0; i < odl; i++) {
			//下位4bitを算出し、+ charBase して格納。
			cd2[i * 2 + 1] = (byte) ((cd[i] & 0x0F) + charBase);
			//上位4bitを算出し、+ charBase して格納。
			cd2[i * 2 + 2] = (byte) (((cd[i] >> 4) & 0x0F) + charBase);
		}


		//追加文字を付加する場合、変換結果を追記する
		if (rdl == 2) {
			cd2[odl * 2 + 1] = (byte) ((cd2[1] & 0x0F) + charBase);
		}

		//byte配列を文字列化して暗号化した文字列を返す
		return new String(cd2, enc);
	}

}
