/*
 * Shows the device's current address and, on confirmation, returns it to the calling screen.
 * onCreate resolves the location synchronously through initLocation, then shows either the first
 * address line or a failure message. The province and city it finds are also saved to preferences.
 * onClick later reads the same location and address fields to build the result intent.
 */
package com.teldaren.integralmall.text;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.activity.BaseActivity;
import com.teldaren.integralmall.constant.ActionBarConstant;
import com.teldaren.integralmall.utils.PreferenceUtils;

import java.io.IOException;
import java.util.List;

/**
 * 定位：取设备位置并解析地址，确定后返回给调用者（无地图SDK）
 */
public class BaiduMapActivity extends BaseActivity {

    private View headerView;
    private Location location;
    private Address address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_map);
        headerView = findViewById(R.id.headerview);
        initHeaderView();
        // initLocation must finish before the label is set, because the text depends on whether
        // address was filled.
        initLocation();
        TextView tv_address = (TextView) findViewById(R.id.tv_baidumap_address);
        if (address != null) {
            tv_address.setText(address.getAddressLine(0));
        } else {
            tv_address.setText("定位失败，请检查定位是否开启");
        }
    }

    private void initHeaderView() {
        setHeaderTitle(headerView, "我的位置", ActionBarConstant.Position.CENTER);
        setHeaderImage(headerView, R.mipmap.back, ActionBarConstant.Position.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only enabled providers are tried. The loop stops at the first one with a last known
            // fix, even when geocoding that fix yields no usable address.
            for (String provider : lm.getProviders(true)) {
                location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    // At most one result is requested; an empty list, or a result with no first
                    // address line, leaves address null.
                    List<Address> list = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (list != null && list.size() > 0 && list.get(0).getAddressLine(0) != null) {
                        address = list.get(0);
                        PreferenceUtils.putString("province", address.getAdminArea());
                        PreferenceUtils.putString("city", address.getLocality());
                    }
                    break;
                }
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
        }
    }

    public void onClick(View view) {
        if (address != null) {
            StringBuilder sb = new StringBuilder();
            // Non-null parts are joined with no separator, so province 广东, city 广州, a missing
            // district and street X give "广东广州X".
            for (String s : new String[]{address.getAdminArea(), address.getLocality(), address.getSubLocality(), address.getThoroughfare()}) {
                if (s != null) {
                    sb.append(s);
                }
            }
            Intent intent = new Intent();
            intent.putExtra("address", sb.toString());
            intent.putExtra("Address", address.getAddressLine(0));
            // location is non-null here, because address is only ever set after a fix was found.
            intent.putExtra("latitude", location.getLatitude());
            intent.putExtra("longitude", location.getLongitude());
            // Without an address the screen finishes with no result set.
            setResult(100, intent);
        }
        finish();
    }
}
