package io.syremex.text.icu;

/**
 * Arabic letter shaping through Android's ICU (android.icu.text.ArabicShaping, API 24). The
 * options are ICU's, e.g. 28 = LETTERS_SHAPE_TASHKEEL_ISOLATED | TEXT_DIRECTION_VISUAL_LTR.
 */
public class ArabicShaping {

	private final android.icu.text.ArabicShaping shaping;

	public ArabicShaping(int options) {
		shaping = new android.icu.text.ArabicShaping(options);
	}

	/**
	 * ICU's checked exception is wrapped, so callers need no android.icu import.
	 */
	public String shape(String text) throws ArabicShapingException {
		try {
			return shaping.shape(text);
		} catch (android.icu.text.ArabicShapingException e) {
			throw new ArabicShapingException(e);
		}
	}

	public static class ArabicShapingException extends Exception {

		ArabicShapingException(Throwable cause) {
			// Keeps ICU's message and passes on the original exception as the cause.
			super(cause.getMessage(), cause);
		}
	}
}
