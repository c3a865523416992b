// Stand-in for the Baidu location SDK's LocationClientOption: the request settings. The stand-in LocationClient reports
// what the device last knew, so these settings change nothing.
package com.baidu.location;

public class LocationClientOption {

    public void setProdName(String prodName) {
    }

    public void setAddrType(String addrType) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void disableCache(boolean disableCache) {
    }

    public void setPriority(int priority) {
    }
}
