/*
 * Checks 18-digit identity numbers by their check digit and converts 15-digit ones to that form.
 * weightedSum multiplies the first 17 digits by fixed weights, and checkDigitFor turns the sum
 * modulo 11 into the expected last character. hasValidCheckDigit compares that character with the
 * given one. isValidIdNumber first upgrades a 15-digit number by inserting "19" before its
 * two-digit year and appending a computed check digit, so both lengths go through the same test,
 * which looks only at digits and the final character.
 */
package com.rallarex.idverification.hz.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 身份证号验证
 */
public class IdCardValidator {
    // 加权因子
    private static int[] WEIGHTS = new int[] { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

    /**
     * 计算加权和
     * 
     * @param chars
     *            号码各位数字
     * @return 加权和
     */
    public static int weightedSum(int[] chars) {
        int i = 0;
        int sum = 0;
        // Any length other than 17 gives a sum of 0, which checkDigitFor maps to "1". Seventeen 1s
        // sum to the weights themselves: 100.
        if (IdCardValidator.WEIGHTS.length == chars.length) {
            for (i = 0; i < chars.length; i++) {
                int w = 0;
                // The inner loop only picks WEIGHTS[i] for position i.
                for (int j = 0; j < IdCardValidator.WEIGHTS.length; j++) {
                    if (i == j) {
                        w = IdCardValidator.WEIGHTS[j];
                    }
                }
                sum = sum + chars[i] * w;
            }
        } else {
            sum = 0;
        }
        return sum;
    }

    /**
     * 计算校验位
     * 
     * @param weightedSum
     *            加权和
     * @return 校验位
     */
    public static String checkDigitFor(int weightedSum) {
        // Remainders 0 to 10 map to 1, 0, x, 9, 8, 7, 6, 5, 4, 3, 2; for example a sum of 100
        // gives 100 % 11 = 1 and so "0". The default branch leaves null.
        int mod11 = weightedSum % 11;
        String check = null;
        switch (mod11) {
        case 0:
            check = "1";
            break;
        case 1:
            check = "0";
            break;
        case 2:
            // Lower case here; hasValidCheckDigit compares ignoring case, so a given "X" also
            // matches.
            check = "x";
            break;
        case 3:
            check = "9";
            break;
        case 4:
            check = "8";
            break;
        case 5:
            check = "7";
            break;
        case 6:
            check = "6";
            break;
        case 7:
            check = "5";
            break;
        case 8:
            check = "4";
            break;
        case 9:
            check = "3";
            break;
        case 10:
            check = "2";
            break;
        default:
            break;
        }
        return check;
    }

    /**
     * 判断是否合法
     * 
     * @param cardNumber
     *            带校验位的身份证号
     * @return 核对结果
     */
    public static boolean isValidIdNumber(String cardNumber) {
        String newCardNumber = null;
        // A 15-digit input is upgraded first. If that returns null because of non-digits,
        // hasValidCheckDigit gets null and returns false. Any other length goes straight to the
        // check, which rejects everything but 18.
        if (cardNumber.length() == 15) {// 15位转18位
            newCardNumber = upgradeTo18Digits(cardNumber);
        } else {
            newCardNumber = cardNumber;
        }
        return hasValidCheckDigit(newCardNumber);
    }

    public static int[] toDigitArray(char[] chars) {
        int[] newChars = new int[chars.length];
        int i = 0;
        for (char c : chars) {
            // Each char must be a digit, otherwise parseInt throws NumberFormatException, which is
            // why callers run isNumeric first.
            newChars[i++] = Integer.parseInt(String.valueOf(c));
        }
        return newChars;
    }

    /**
     * 判断带校验位的身份证号是否合法
     * 
     * @param cardNumber
     *            带校验位的身份证号
     * @return 核对结果
     */
    public static boolean hasValidCheckDigit(String cardNumber) {
        boolean valid = false;
        // 18位身份证前17位
        if (cardNumber != null && cardNumber.length() == 18) {
            // 前17位
            String majorStr = cardNumber.substring(0, 17);
            // 校验位
            String checkSum = cardNumber.substring(17, 18);
            // Only the first 17 characters must be digits; the 18th may be a digit or X.
            if (isNumeric(majorStr)) {
                int[] majorChars = null;
                char[] chars = majorStr.toCharArray();
                // 基本校验通过,继续校验
                if (chars != null) {
                    majorChars = new int[majorStr.length()];
                    majorChars = toDigitArray(chars);
                } else {
                    return false;
                }
                int result = weightedSum(majorChars);
                String computedCheckSum = checkDigitFor(result);
                // 校验通过,为合法身份证号
                if ((computedCheckSum != null) && (checkSum.equalsIgnoreCase(computedCheckSum))) {
                    valid = true;
                }
            }
        }
        return valid;
    }

    /**
     * 将15位的身份证号升级至18位身份证
     * 
     * @param cardNumber
     *            编码前15位的身份证号
     * @return cardNumber 编码后18位的身份证号
     */
    public static String upgradeTo18Digits(String cardNumber) {
        String newCardNumber = null;
        if (cardNumber.length() != 15)
            return null;
        // 15位是数字
        if (isNumeric(cardNumber)) {
            // 提取生日信息
            String birthday = cardNumber.substring(6, 12);
            Date date = null;
            // 15位身份证号的出生年份都在19xx年
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
            try {
                // "19" is prefixed, so a birthday "850101" parses as 1985-01-01 and year becomes
                // "1985".
                date = df.parse("19" + birthday);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            String year = String.valueOf(calendar.get(Calendar.YEAR));
            // Keeps the six-digit region prefix, inserts the four-digit year and drops the
            // two-digit year at positions 6 and 7. That gives 6 + 4 + 7 = 17 characters, e.g.
            // "110105850101123" becomes "11010519850101123".
            cardNumber = cardNumber.substring(0, 6) + year + cardNumber.substring(8);
            int[] newChars = null;
            char[] chars = cardNumber.toCharArray();
            // 基本校验通过,继续校验
            if (chars != null) {
                newChars = new int[cardNumber.length()];
                newChars = toDigitArray(chars);
            } else {
                return null;
            }
            int charNum = weightedSum(newChars);
            String newCheckCode = checkDigitFor(charNum);
            if (newCheckCode != null) {
                // The computed check character, which may be "x", makes the result 18 characters
                // long.
                newCardNumber = cardNumber + newCheckCode;
            }
        }
        return newCardNumber;
    }

    /**
     * 判断是否是数字
     */
    public static boolean isNumeric(String cardNum) {
        // 是数字
        if (cardNum == null || "".equals(cardNum)) {
            return false;
        }
        // The empty-string check above matters because this pattern also matches "".
        return cardNum.matches("^[0-9]*$");

    }
}
