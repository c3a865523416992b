// Stand-in for the Baidu location SDK's BDLocation: one location result; the app reads only the city.
package com.baidu.location;

public class BDLocation {
    private String city;

    BDLocation(String city) {
        this.city = city;
    }

    /** 所在城市，不知道时为 null */
    public String getCity() {
        return city;
    }
}
