// Stand-in for the Baidu location SDK's BDLocationListener: receives the results of a LocationClient.
package com.baidu.location;

public interface BDLocationListener {
    /** 定位结果 */
    void onReceiveLocation(BDLocation location);

    /** 周边信息结果 */
    void onReceivePoi(BDLocation poiLocation);
}
