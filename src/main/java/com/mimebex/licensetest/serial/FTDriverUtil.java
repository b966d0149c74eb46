package com.mimebex.licensetest.serial;

/**
 * Line-feed settings of the serial link: 0 is CR, 1 is CR+LF, 2 is LF.
 */
public class FTDriverUtil {
	public static final int LINEFEEDCODE_CR = 0;
	public static final int LINEFEEDCODE_CRLF = 1;
	public static final int LINEFEEDCODE_LF = 2;

	public static int mReadLinefeedCode = LINEFEEDCODE_CRLF;
	public static int mWriteLinefeedCode = LINEFEEDCODE_CRLF;

	/**
	 * Every line break of the text (CR+LF, CR or LF) becomes the one mWriteLinefeedCode selects.
	 */
	public static String changeLinefeedcode(String str) {
		String lf;
		switch (mWriteLinefeedCode) {
		case LINEFEEDCODE_CR:
			lf = "\r";
			break;
		case LINEFEEDCODE_LF:
			lf = "\n";
			break;
		default:
			lf = "\r\n";
			break;
		}
		return str.replaceAll("\r\n|\r|\n", lf);
	}
}
