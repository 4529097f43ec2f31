/*
 * Formats counts below 10000 as plain digits and larger ones in units of 万, rounded half-up to one
 * decimal: 12345 becomes 1.2万 and 10000 becomes 1.0万.
 */
package com.belrerel.yanwenzi.business.helper;

import java.math.BigDecimal;

/**
 * 计数格式化处理类
 */
public class CountFormatter {
    public static String formatCount(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        BigDecimal bd = BigDecimal.valueOf(count).movePointLeft(4);
        double d = bd.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        return String.valueOf(d) + "万";
    }
}
