package com.brasalin.wechat;

/**
 * What HtmlWorm scrapes from the page: the QR code image, or the signed-in user's fields.
 */
public enum WormType {
    ICON, INFO
}
