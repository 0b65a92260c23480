package com.brasalin.wechat.queryorder;

/**
 * One order from the purchase server: its number and its price in fen.
 */
public class OrderInfo {
    private String num;
    private int price;

    public OrderInfo(String num, int price) {
        this.num = num;
        this.price = price;
    }

    public String getNum() {
        return num;
    }

    public int getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "OrderInfo{num=" + num + ", price=" + price + "}";
    }
}
