/*
 * Receives HtmlWorm's QR code URL or user details, or a matching error.
 */
package com.brasalin.wechat;

public interface QRCodeListener {
    void onIconLoaded(String url);
    void onInfoLoaded(int userId, String unionId, String name, String nickName, String avatarUrl);
    void onIconUrlError();
    void onInfoError();
}
