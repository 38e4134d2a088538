/*
 * Static helpers for account input: validating email, mobile number and password, masking an email
 * or phone number for display, and formatting a BigDecimal price with two decimals. isValidPwd
 * combines the two character-pattern checks with a length and charset regex. The masking and price
 * methods do not depend on the validators.
 */
package com.cyrorel.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BillingStringUtil {

    /**
     * Returns true when each char equals the previous one plus k. For example, "1234" with k=1 and
     * "4321" with k=-1 both return true, and empty or one-char strings always do.
     */
    public static boolean isAscOrDesc(String str, int k) {
        char[] chars = str.toCharArray();
        for (int i = 1; i < chars.length; i++) {
            if ((char) (chars[i - 1] + k) != chars[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every char equals the first one, as in "aaaa"; empty and one-char strings return
     * true.
     */
    public static boolean isSame(String str) {
        char[] chars = str.toCharArray();
        for (int i = 1; i < chars.length; i++) {
            if (chars[i] != chars[0]) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        // The pattern is recompiled on every call; the top-level domain part must be at least two
        // letters or digits.
        Pattern p = Pattern.compile("^[\\w.-]+@[\\w.-]+(\\.[A-Za-z0-9]{2,})+$");
        return p.matcher(email).matches();
    }

    public static boolean isValidMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return false;
        }
        // Accepts exactly eleven digits whose first digit is 1.
        Pattern p = Pattern.compile("^[1][0-9]{10}$");
        return p.matcher(mobile).matches();
    }

    public static boolean isValidPwd(String pwd) {
        // 密码不能是连续递增或递减的字符
        if (TextUtils.isEmpty(pwd) || isAscOrDesc(pwd, 1) || isAscOrDesc(pwd, -1)) {
            return false;
        }
        // 密码只能由6-20的数字和字母组成
        Pattern p = Pattern.compile("^[0-9a-zA-Z]{6,20}$");
        // 密码不能是重复的数字或者字母
        Pattern p2 = Pattern.compile("^([\\w])\\1+$");
        // Both conditions must hold. "abc123" passes, while "111111" fails p2 and "ab1" fails the
        // 6-20 length.
        Matcher matcher = p.matcher(pwd);
        return !p2.matcher(pwd).matches() && matcher.matches();
    }

    public static String showEmail(String src) {
        if (!TextUtils.isEmpty(src)) {
            // Only the text before the first '@' and the part after it are used, so the input must
            // contain an '@' or parts[1] is out of range.
            String[] parts = src.split("@");
            StringBuilder sb = new StringBuilder();
            char[] chars = parts[0].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (i < 3) {
                    sb.append(chars[i]);
                } else {
                    sb.append("*");
                }
            }
            sb.append("@");
            sb.append(parts[1]);
            return sb.toString();
        }
        return "";
    }

    public static String showMobile(String src) {
        if (!TextUtils.isEmpty(src)) {
            StringBuilder sb = new StringBuilder();
            char[] chars = src.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                // Keeps indices 0-2 and the last three. For 11 chars, i > 7 keeps 8-10, so
                // "13812345678" becomes "138*****678".
                if (i < 3 || i > (chars.length - 4)) {
                    sb.append(chars[i]);
                } else {
                    sb.append("*");
                }
            }
            return sb.toString();
        }
        return "";
    }

    public static String showPrice(BigDecimal price) {
        // Goes through double and truncates toward zero. For 12.5, cents is 1250, giving "12" and
        // "50", so the result is "12.50".
        long cents = (long) (price.doubleValue() * 100);
        String whole = String.valueOf(cents / 100);
        String fraction = String.valueOf(cents % 100);
        // Pads a one-digit remainder; 2.0 gives cents 200, fraction "0" becomes "00", so the
        // result is "2.00".
        if (fraction.length() == 1) {
            fraction = "0" + fraction;
        }
        return whole + "." + fraction;
    }

}
