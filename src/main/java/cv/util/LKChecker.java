/*
 * Checks a license key against a server identifier and reports whether it is usable. main reads
 * the server value, key, license type and an optional debug flag from the arguments, passes the
 * key to chkLicenseText for decryption and matching, and, if that returns non-null, passes the
 * result to isValid to get an "OK:" or "NG:" message. encryptText builds the evaluation payload in
 * the same layout that chkLicenseText and isValid expect: the server value, then a yyyyMMdd start
 * date, then the day count.
 */
package cv.util;

import java.util.Calendar;
import java.util.Date;

/**
 *
 * ファイル名：LKChecker.java
 * <br />解説：ライセンスチェッククラス
 */
public class LKChecker {

	/** プログラム中で認識加工に使用するためユニークな暗号化キー */
	public static final String	LIC_CRYPT_KEY 	= "DDCONSOLE";

	/** 社内設備用ライセンスキー */
	public static final String	INTERNAL_LIC_KEY 	= "OJHJIGGPHIFNLGP";

	/** 評価期間(日数) */
	public static final String	AVAILABLE_DAYS 	= "0090";

	/** 末尾ナンバリング桁数 */
	public static final int		NUMBERING_DIGIT 	= 4;

	/** 正規ライセンス */
	public static final int LEGAL				= 2;

	/** 評価ライセンス */
	public static final int EVALUATION			= 1;

	/** 社内用 */
	public static final int INTERNAL			= 4;


	/** デバッグフラグ */
	public boolean bDebug = false;


	/*************************************** constructors ***************************************/
	public LKChecker(boolean v) {
		bDebug = v;
	}
	public LKChecker() {
		bDebug = false ;
	}

	public static void main(String[] arg){

		LKChecker self;
		try {
			// With fewer than four arguments the index throws, and the catch falls back to debug
			// off; a fourth argument starting with "t" turns debug on.
			self = new LKChecker(arg[3].startsWith("t"));
		} catch (ArrayIndexOutOfBoundsException e) {
			self = new LKChecker();
		}


		try {

			//ライセンス情報解析
			String lic_data = self.chkLicenseText(arg[0],arg[1],Integer.parseInt(arg[2]));


			//入力情報表示
			System.out.println("入力サーバ種別 --> "+arg[0]);
			System.out.println("入力ライセンスキー --> "+arg[1]);
			// Only LEGAL is labelled as a regular license; any other number, including INTERNAL,
			// is printed as an evaluation license.
			System.out.println("入力ライセンスタイプ --> "+(Integer.parseInt(arg[2]) == LKChecker.LEGAL ? "正規ライセンス":"評価ライセンス"));

			if( lic_data != null ) {
				// lic_data is the decrypted remainder, not the original key: an empty string for
				// LEGAL, or date plus days for EVALUATION, or the internal key itself.
				String valid_data = self.isValid(lic_data,Integer.parseInt(arg[2]));

				//ライセンス情報表示
				System.out.println("ライセンス情報 --> "+valid_data);
			}else{
				//ライセンス解析処理異常中断
				System.out.println("実行時Error::chkLicenseText ライセンスキーが正しくありません。");
			}

		}catch(Exception e){

			// Missing arguments, a non-numeric type or serial suffix, and decoding failures all
			// end up in this catch.
			System.out.println("実行時Error::" + e);
		}


	}






	/**
	 * ライセンス情報を復号化し、内容の解析を行います。
	 * @param si_value
	 * @param lic_text
	 * @param licence_type
	 * @throws Exception
	 * @return String 成功時ライセンス内容復号値、失敗時null
	 */
	public String chkLicenseText(String si_value,String lic_text,int licence_type) throws Exception {

		//戻り変数初期化
		String	strDecryptedText	= null;
		String	Dummy		= null;

		//社内設備用ライセンスチェック
		if(lic_text.equals(INTERNAL_LIC_KEY))
			return INTERNAL_LIC_KEY;

		//ライセンス種別毎に処理
		if(licence_type == LKChecker.EVALUATION
		||(licence_type == LKChecker.LEGAL && lic_text.length() >= LKChecker.NUMBERING_DIGIT) ){

			//復号部分抽出
	    	int div_pos = lic_text.length()-LKChecker.NUMBERING_DIGIT;

	    	//ライセンス種別表示
	    	if(bDebug) System.out.println("chkLicenseText licence_type::"+licence_type);

			//正規ライセンスの場合、末尾の通し番号が数値か確認(数値でなければ例外)
			if(licence_type == LKChecker.LEGAL
			 && Integer.parseInt(lic_text.substring(div_pos,lic_text.length())) > 0) {
			}

			// The last NUMBERING_DIGIT characters are a serial number and are not decrypted.
			// Crypto.decrypt only handles text starting with TAB, so a TAB is put in front of the
			// rest before decrypting.
			Crypto crypt = new Crypto(LIC_CRYPT_KEY);

			//識別文字列を前方に付加して復号
			Dummy = "\t"+lic_text.substring(0, div_pos);
			// Crypto.decrypt discards the first decoded byte and stops at the first zero byte
			// after it, so Dummy holds only the payload.
			Dummy = crypt.decrypt(Dummy);
			if(bDebug) System.out.println("chkLicenseText decrypt string::"+Dummy);

			//入力されたシリアル番号 と 復号済 シリアル番号 チェック
			if(licence_type == LKChecker.LEGAL
			&& Dummy.equals(si_value))
				strDecryptedText= "";
			else if( Dummy.startsWith(si_value) && licence_type == LKChecker.EVALUATION )
				strDecryptedText = Dummy.substring(Dummy.indexOf(si_value)+si_value.length());

			crypt = null;
		}

    	//デバッグ
    	if(bDebug) System.out.println("strDecryptedText："+strDecryptedText);

		// Null when the license type is neither of the two handled cases or when the decrypted
		// text does not match si_value.
		return strDecryptedText;

	}

	/**
	 * 評価ライセンス情報を生成し、暗号化します。
	 * @param si_value
	 * @throws Exception
	 * @return String 暗号化されたライセンス情報
	 */
	public String encryptText(String si_value) throws Exception {

		//戻り変数初期化
		String	strEncryptedText	= null;
		// For example, si_value "SRV" issued on 2024-03-05 gives "SRV202403050090" before
		// encryption.
		StringBuffer	Dummy				= new StringBuffer();

		Crypto crypt = new Crypto(LIC_CRYPT_KEY);

		//本日より90日 を評価期限とする
		Dummy.append(si_value)
			 .append(CVFormat.formatDateToString( new java.util.Date(),"yyyyMMdd"))
			 .append(LKChecker.AVAILABLE_DAYS);

		if(bDebug) System.out.println("encryptText::"+Dummy);

		//データを暗号化
		strEncryptedText = crypt.encrypt(Dummy.toString());

		crypt = null;

		return strEncryptedText;

	}


	/**
	 * ライセンス情報を解析し、有効データか否かを返します。
	 * @param licence_text
	 * @throws Exception
	 * @return String OK or NG
	 */
	public String isValid(String licence_text,int licence_type) throws Exception {

		//デバッグ:開始処理
		if(bDebug) System.out.println("isValid開始 licence_text："+licence_text);

		String retVal = null;

		//社内設備用ライセンスチェック
		if(licence_text.equals(INTERNAL_LIC_KEY)) {
			retVal = "OK:社内設備版としてご利用いただけます。";

		//ライセンスタイプが正規ライセンスの場合
		}else if( licence_type == LKChecker.LEGAL ){ //正規文字列の場合
			retVal =  "OK:永続的にご利用いただけます。";

		}else if(licence_type == LKChecker.EVALUATION) {


			//復号された開始日付をセット
			//出力されたライセンスに文字化け・復号時失敗が無いかチェックを含む
			Calendar calStartDay = Calendar.getInstance();

			// The first eight characters are yyyyMMdd, and Calendar months are zero-based, hence
			// the minus one. The time of day stays at the current time.
			calStartDay.set(Integer.parseInt(licence_text.substring(0, 4)),
                      		Integer.parseInt(licence_text.substring(4, 6))-1,
                      		Integer.parseInt(licence_text.substring(6, 8))
                      );

			//デバッグ:開始日付
			Date dt = calStartDay.getTime();
			if(bDebug) System.out.println("開始："+dt.toString());

			//現在日付セット
			Calendar diff = Calendar.getInstance();

			//デバッグ:現在日付
			dt = diff.getTime();
			if(bDebug) System.out.println("現在："+dt.toString());

			//現在から開始日付を引いて差異を算出
			diff.setTimeInMillis(Calendar.getInstance().getTimeInMillis() - calStartDay.getTimeInMillis());

			//デバッグ:差異
			dt = diff.getTime();
			if(bDebug) System.out.println("差："+dt.toString());

			//表示用ライセンス情報編集
			StringBuffer dspLicInfo = new StringBuffer();
			dspLicInfo.append(licence_text.substring(0, 4)).append("/");
			dspLicInfo.append(licence_text.substring(4, 6)).append("/");
			dspLicInfo.append(licence_text.substring(6, 8));


			// diff holds the elapsed milliseconds read as a date after the epoch, so any year
			// other than 1970 means about a year or more has passed, in the default time zone.
			if(diff.get(Calendar.YEAR) != 1970) {

				retVal = "NG:評価期限("+dspLicInfo.toString()+"から)一年以上経っています。";

			//ライセンスタイプが評価ライセンス＆期限を過ぎている場合
			}else if(diff.get(Calendar.DAY_OF_YEAR) > Integer.parseInt(AVAILABLE_DAYS)){

				// The day count shown comes from characters 8–11 of the license text, but the
				// comparison above uses the constant AVAILABLE_DAYS.
				retVal =  "NG:評価期限("+dspLicInfo.toString()+"から)"+
						  Integer.parseInt( licence_text.substring(8,8+
						  AVAILABLE_DAYS.length()))+"日を過ぎています。";

			//ライセンスタイプが評価ライセンス＆期限内の場合
			}else if(licence_type == LKChecker.EVALUATION){
				//残り利用可能日数 表示
				retVal = "OK:あと"+(Integer.parseInt(AVAILABLE_DAYS)-diff.get(Calendar.DAY_OF_YEAR))+"日間ご利用可能です。";

			//上記以外で不当な情報の場合
			}else{

				retVal = "NG:有効なライセンスデータではありません";
			}
		 }

		return retVal;
	}

}
