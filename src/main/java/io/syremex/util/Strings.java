/*
 * Static string helpers: reversal, integer parsing, whitespace removal, ${key} substitution,
 * emptiness and equality checks, a polynomial hash, hex formatting, a numeric-literal validator
 * and random hex tokens. The methods are independent of one another and share no mutable state;
 * the hex digit table is only read.
 */
package io.syremex.util;

import io.syremex.collections.Map;
import io.syremex.log.Logger;

import java.math.BigInteger;
import java.security.SecureRandom;

public class Strings {

    public static final String NULL = "null";
    public static final String UC_NULL = "NULL";
    /**
     * Indexed by a 4-bit nibble from 0 to 15 to give its lowercase hex digit.
     */
    private static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Reverses by UTF-16 char, so a surrogate pair comes out with its two halves swapped.
     */
    public static String invert(String text) {
        char[] in = text.toCharArray();
        char[] out = new char[in.length];

        int s = in.length - 1;
        int t = 0;

        while (t < in.length) {
            out[t++] = in[s--];
        }

        return new String(out);
    }

    /**
     * Returns null as soon as any token fails to parse, after logging at trace level. An empty
     * array gives an empty result.
     */
    public static int[] parseInt(String[] tokens) {
        int[] value = new int[tokens.length];
        int i = 0;

        for (String token : tokens) {
            try {
                value[i++] = Integer.parseInt(token);
            } catch (NumberFormatException e) {
                Logger.trace("Syntax error: not a valid number\n", e);
                return null;
            }
        }

        return value;
    }

    public static String[] splitCSSValues(String string) {
        // Trims, then splits on runs of whitespace or commas, e.g. " 1, 2  3" gives [1, 2, 3]. An
        // empty string gives one empty token.
        return string.trim().split("[\\s,]+");
    }

    public static String removeSpaces(String string) {
        StringBuilder str = new StringBuilder(string.length());
        for (char c : string.toCharArray())
            if (c != ' ')
                str.append(c);

        return str.toString();
    }

    /**
     * Also drops tabs and newlines, but keeps other whitespace such as carriage returns.
     */
    public static String removeAllSpaces(String string) {
        StringBuilder str = new StringBuilder(string.length());
        for (char c : string.toCharArray())
            if (c != ' ' && c != '\t' && c != '\n')
                str.append(c);

        return str.toString();
    }

    /**
     * Copies text and replaces each ${key} with map.get(key), e.g. "a ${x} b" with x mapped to 1
     * gives "a 1 b".
     */
    public static String replaceBy(String text, Map<String, String> map) {
        StringBuilder out = new StringBuilder();
        char[] chars = text.toCharArray();
        int i = 0;

        // The loop stops one char early so the two-char lookahead stays in bounds. A single char
        // left over is appended after the loop, e.g. "ab" appends a inside the loop and b after
        // it.
        while (i < chars.length - 1) {
            if (chars[i] == '$' && chars[i + 1] == '{') {
                i += 2;
                int pos = i;
                while (chars[pos] != '}') pos++; // seek

                String str = text.substring(i, pos);
                String val = map.get(str);
                out.append(val);

                i = pos + 1;
                continue;
            }
            out.append(chars[i++]);
        }
        if (i < chars.length) out.append(chars[i]);

        return out.toString();
    }


    /**
     * Checks if the given string is equal to the other given string.
     *
     * @param str   the string being tested.
     * @param other the string to be compared with.
     * @return {@code false} if the first string is null or not equals to the other string.
     * {@code true} otherwise
     */
    public static boolean equals(String str, String other) {
        return str != null && str.equals(other);
    }

    /**
     * Checks if the given string value is null or empty.
     */
    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * Checks if the given object is not a String or is an empty String.
     */
    public static boolean isEmpty(Object value) {
        return !(value instanceof String) || ((String) value).length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isString(Object arg) {
        return (arg instanceof String);
    }

    public static boolean isEmptyOrEqualsTo(String str, String other) {
        // Null or empty counts as a match; otherwise this is plain equals against other.
        return (isEmpty(str)) || str.equals(other);
    }

    public static boolean isEmptyOrEqualsTo(String str, String[] others) {
        if (isEmpty(str)) return true;

        if (others != null)
            for (String s : others) {
                if (str.equals(s)) return true;
            }

        return false;
    }

    public static boolean isStringAndNotEmpty(Object value) {
        return isString(value) && !isEmpty(value.toString());
    }

    /**
     * Polynomial rolling hash: the sum of (ch - 'a' + 1) * 53^i mod 1000000009, e.g. "ab" gives 1
     * + 2*53 = 107. pow is reduced each step so the products stay well inside long range. Chars
     * before 'a' add zero or negative terms, and % keeps the sign.
     */
    public static long hashCode(String p) {
        char[] chars = p.toCharArray();

        long alpha = 53;
        long modulo = 1_000_000_009;
        long key = 0;
        long pow = 1;
        for (char ch : chars) {
            key += (ch - 'a' + 1) * pow;
            key %= modulo;

            pow *= alpha;
            pow %= modulo;
        }

        return key;
    }

    public static String shortToHex(short value) {
        // e.g. (short) 0x1A2B gives "0x1a2b". After the byte cast, the high byte sits in the low 8
        // bits even though the short was sign-extended before the shift.
        return "0x" + byteToHex((byte) (value >>> 8)) + byteToHex((byte) (value & 0xff));
    }

    public static String byteToHex(byte value) {
        // >> sign-extends negative bytes, but the 0x0f mask keeps only the nibble, e.g. (byte)
        // 0xF0 gives "f0".
        return new String(new char[]{
                hexDigits[(value >> 4) & 0x0f],
                hexDigits[value & 0x0f]
        });
    }

    public static boolean isNumber(String value) {
        return !isEmpty(value) && isNumber(value.toCharArray());
    }

    /**
     * Accepts Java-style numeric literals: an optional leading minus, then either a lowercase 0x
     * prefix with hex digits, or a decimal with at most one point. A decimal may have one exponent
     * with an optional sign and a trailing d, f or l suffix. The array must be non-empty, which
     * isNumber(String) ensures.
     */
    public static boolean isNumber(char[] s) {
        /* Index of the character we're on. */
        int idx = 0;
        if (s[idx] == '-') idx++;
        /* Check for hex strings. */
        if (s.length > idx + 1 && s[idx] == '0' && s[idx + 1] == 'x') {
            idx += 2;
            // A bare "0x" or "-0x" has no digits after the prefix and is rejected.
            if (idx == s.length) return false;

            for (; idx < s.length; idx++)
                if (!((s[idx] >= '0' && s[idx] <= '9') || (s[idx] >= 'a' && s[idx] <= 'f') || (s[idx] >= 'A' && s[idx] <= 'F')))
                    return false;
            return true;
        }
        /* True if we have an exponent. */
        boolean expon = false;
        /* True if we're expecting the next character to be +/-. */
        boolean sign = false;
        /* True if we can accept a decimal point. */
        boolean dpAllowed = true;
        /* True if we saw a digit. */
        boolean sawDigit = false;
        // Scans every char but the last, which the suffix rules below judge. E.g. for "1.5e3" the
        // loop consumes "1.5e", and the final '3' returns true.
        for (int len = s.length - 1; idx < len || (idx < len + 1 && sign && !sawDigit); idx++) {
            if (s[idx] >= '0' && s[idx] <= '9') {
                /* Ok */
                sawDigit = true;
                sign = false;
            } else if (s[idx] == '.') {
                if (!dpAllowed) return false;
                dpAllowed = false;
            } else if (s[idx] == 'e' || s[idx] == 'E') {
                /* Can't have an exponent twice. */
                if (expon) return false;
                /* A digit must come before the exponent. */
                if (!sawDigit) return false;
                expon = true;
                /* The next character *can* be a +/- sign. */
                sign = true;
                /* We can't have any more decimal points. */
                dpAllowed = false;
            } else if (s[idx] == '+' || s[idx] == '-') {
                if (!sign) return false;
                sign = false;
                /* A digit must follow the sign. */
                sawDigit = false;
            } else {
                return false;
            }
        }
        // The last char decides: a digit passes, while a point needs a prior digit and no earlier
        // point. A d or f suffix is rejected right after an exponent sign, and l is rejected after
        // an exponent, e.g. "12L" passes but "1e2L" fails.
        if (idx < s.length) {
            if (s[idx] >= '0' && s[idx] <= '9') return true;
            else if (s[idx] == 'e' || s[idx] == 'E') return false;
            else if (s[idx] == '.')
                return dpAllowed && sawDigit;
            else if (!sign && (s[idx] == 'd' || s[idx] == 'D' || s[idx] == 'f' || s[idx] == 'F'))
                return sawDigit;
            else if (s[idx] == 'l' || s[idx] == 'L') return sawDigit && !expon;
            else
                return false;
        }
        // Reached when the loop consumed every char, e.g. "-" alone gives false because no digit
        // was seen.
        return !sign && sawDigit;
    }

    public static String randomHexToken() {
        // Defaults to 16 random bytes.
        return randomHexToken(16);
    }

    /**
     * Seeds a new SecureRandom with the bytes of a random hex string built from sizeInBytes / 2
     * bytes, then draws sizeInBytes bytes and returns them as unsigned hex. Leading zero bytes
     * vanish, so the text can be shorter than 2 * sizeInBytes chars.
     */
    public static String randomToken(int sizeInBytes) {
        String key = randomHexToken(sizeInBytes / 2);
        byte[] bytes = key.getBytes();

        SecureRandom random = new SecureRandom(bytes);
        bytes = new byte[sizeInBytes];
        random.nextBytes(bytes);

        return new BigInteger(1, bytes).toString(16);
    }


    /**
     * Hex of lengthBytes random bytes read as an unsigned BigInteger, with every 'd' replaced by
     * '-'. The length varies because leading zeros are dropped, e.g. 16 bytes give at most 32
     * chars.
     */
    public static String randomHexToken(int lengthBytes) {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[lengthBytes];
        random.nextBytes(bytes);

        return new BigInteger(1, bytes)
                .toString(16)
                .replace('d', '-');
    }
}
