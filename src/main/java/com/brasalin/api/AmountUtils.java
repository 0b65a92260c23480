/*
 * Formats amounts held in fen as yuan text with exactly two decimals.
 */
package com.brasalin.api;

import java.math.BigDecimal;

public class AmountUtils {

    /**
     * 分转元，例如 300 得到 "3.00"。
     */
    public static String convertAmount(int fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }
}
