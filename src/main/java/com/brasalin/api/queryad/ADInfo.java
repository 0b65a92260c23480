/*
 * Plain data holder for one ad entry: an integer type, an integer status and a URL string, each
 * with a getter and setter that does no checking.
 */
package com.brasalin.api.queryad;

public class ADInfo {
    private int adType;
    private int adStatus;
    private String adUrl;

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getAdStatus() {
        return adStatus;
    }

    public void setAdStatus(int adStatus) {
        this.adStatus = adStatus;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }
}
