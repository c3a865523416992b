// Stand-in for the Baidu location SDK's LocationClient: on start()/requestLocation() it reports to its listeners, on the
// main thread, the newest location Android's LocationManager last knew, with the city found by android.location.Geocoder
// (null city when the device knows nothing or the Geocoder cannot tell). After stop(), requests report nothing.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private Context context;
    private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started = false;
    private boolean requesting = false;
    private Handler handler = new Handler(Looper.getMainLooper());

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /** 设置无效：只报告设备最后知道的位置 */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** 请求一次定位，上一次请求未返回时不再重复 */
    public void requestLocation() {
        if (!started || requesting) {
            return;
        }
        requesting = true;
        // Each request is one lookup on a new thread, and setScanSpan is ignored: unlike the real
        // client, which keeps reporting at the scan interval while started, nothing more comes
        // until requestLocation or start is called again.
        new Thread() {
            public void run() {
                final BDLocation location = new BDLocation(findCity());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        requesting = false;
                        for (BDLocationListener listener : listeners) {
                            listener.onReceiveLocation(location);
                        }
                    }
                });
            }
        }.start();
    }

    private String findCity() {
        Location last = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            if (last == null || !Geocoder.isPresent()) {
                return null;
            }
            List<Address> addresses = new Geocoder(context).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                return addresses.get(0).getLocality();
            }
        } catch (Exception e) {
            // 没有定位权限或地理编码失败时不知道城市
            e.printStackTrace();
        }
        return null;
    }
}
