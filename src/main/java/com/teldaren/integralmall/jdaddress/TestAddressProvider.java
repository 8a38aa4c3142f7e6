/*
 * Fetches provinces, cities and counties for the address selector by HTTP POST to the shop server
 * and turns each JSON reply into model objects for the selector's receiver; streets are answered
 * with null. The selector drives the steps: a province id from the first list feeds
 * provideCitiesWith, and a city id from that feeds provideCountiesWith. Each call has its own list
 * and StringCallback, so replies never share state. Parsing follows one pattern in all three:
 * check status "200", read the array under data, copy id and name, then send; a network error, a
 * JSON error or another status means the receiver is not called.
 */
package com.teldaren.integralmall.jdaddress;

import android.util.Log;
import android.widget.Toast;

import chihane.jdaddressselector.AddressProvider;
import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

import com.teldaren.integralmall.app.MyApplication;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The selector calls these methods as an AddressProvider and takes each result through the passed
 * receiver, never a return value.
 */
public class TestAddressProvider implements AddressProvider {

    private static final String TAG = "TestAddressProvider";
    @Override
    public void provideProvinces(final AddressReceiver<Province> addressReceiver) {

        // Final so the anonymous callback can add to it once the reply arrives; a fresh list per
        // call keeps repeated requests apart.
        final List<Province> mProvinces = new ArrayList<>();
        OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/manager/provinces")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "provinces.onError: "+e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "provinces.onResponse: "+response);
                        // Any missing key or wrong type in the reply throws JSONException from the
                        // getters and ends in the catch, so nothing is sent and no toast is shown.
                        try {
                                Log.d(TAG, "onResponse: +response"+response);
                                JSONObject object = new JSONObject(response);
                                // Android's getString coerces a numeric status to text, so a
                                // status of 200 as a number still matches; anything else only
                                // shows the short toast below.
                                if (object.getString("status").equals("200")){
                                    JSONArray pros = object.getJSONObject("data").getJSONArray("pros");
                                    for (int i = 0; i < pros.length(); i++){
                                        Province pro =  new Province();
                                        pro.id = pros.getJSONObject(i).getInt("id");
                                        pro.name = pros.getJSONObject(i).getString("province");
                                        // Ids 710000, 810000 and 820000 are left out; every other
                                        // entry keeps the server's order.
                                        if(pros.getJSONObject(i).getInt("id")!=710000&&pros.getJSONObject(i).getInt("id")!=810000&&pros.getJSONObject(i).getInt("id")!=820000){
                                            mProvinces.add(pro);
                                        }
                                    }
                                    Log.d(TAG, "provinces: "+mProvinces.size());

                                    // Joins each Province's toString for the debug log only; the
                                    // list sent below is not changed.
                                    String provincestring = "";
                                    for (int i = 0; i < mProvinces.size(); i++) {
                                        provincestring += mProvinces.get(i);
                                    }
                                    Log.d(TAG, "provincestring: " + provincestring);

                                    addressReceiver.send(mProvinces);
                                }else {
                                    Toast.makeText(MyApplication.context,"服务器繁忙",Toast.LENGTH_SHORT).show();
                                }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void provideCitiesWith(int provinceId, final AddressReceiver<City> addressReceiver) {
        Log.d(TAG, "provideCitiesWith: "+provinceId);
        // Captured by the callback, so it is final and filled only after the reply comes back.
        final List<City> mCitys = new ArrayList<>();
        OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/manager/citys")
                .addParams("jsonString","{id:"+provinceId+"}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "citys.onError: "+e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "citys.onResponse: "+response);
                        try {
                            Log.d(TAG, "onResponse: +response"+response);
                            JSONObject object = new JSONObject(response);
                            if (object.getString("status").equals("200")){
                                JSONArray citys = object.getJSONObject("data").getJSONArray("citys");
                                for (int i = 0; i < citys.length(); i++){
                                    City city =  new City();
                                    city.id = citys.getJSONObject(i).getInt("id");
                                    city.name = citys.getJSONObject(i).getString("city");
                                    mCitys.add(city);
                                }
                                Log.d(TAG, "mCitys: "+mCitys.size());
                                // An empty citys array is replaced by one City named 暂无 with no id
                                // set, so the selector never gets an empty city list from a
                                // successful reply.
                                if (mCitys.size()==0){
                                    City city =  new City();
                                    city.name = "暂无";
                                    mCitys.add(city);
                                }
                                // Sent only on the success path; on error the selector gets no
                                // cities.
                                addressReceiver.send(mCitys);
                            }else {
                                Toast.makeText(MyApplication.context,"服务器繁忙",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void provideCountiesWith(int cityId, final AddressReceiver<County> addressReceiver) {
        Log.d(TAG, "provideCountiesWith: "+cityId);
        // Same per-call, final pattern as the other lists, here for counties.
        final List<County> mAreas = new ArrayList<>();
        OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/manager/areas")
                .addParams("jsonString","{cityId:"+cityId+"}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "areas.onError: "+e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "areas.onResponse: "+response);
                        try {
                            Log.d(TAG, "onResponse: +response"+response);
                            JSONObject object = new JSONObject(response);
                            if (object.getString("status").equals("200")){
                                // Counties come from data.areas, and each entry's name is read
                                // from its area key.
                                JSONArray areas = object.getJSONObject("data").getJSONArray("areas");
                                for (int i = 0; i < areas.length(); i++){
                                    County area =  new County();
                                    area.id = areas.getJSONObject(i).getInt("id");
                                    area.name = areas.getJSONObject(i).getString("area");
                                    mAreas.add(area);
                                }
                                Log.d(TAG, "mAreas: "+mAreas.size());
                                // With no areas, a single County named 暂无 with no id set is sent,
                                // matching the city case, so the county page has one entry.
                                if (mAreas.size()==0){
                                    County area =  new County();
                                    area.name ="暂无";
                                    mAreas.add(area);
                                }

                                // The only place the receiver is called for counties, reached only
                                // after a status "200" reply parsed in full.
                                addressReceiver.send(mAreas);
                            }else {
                                Toast.makeText(MyApplication.context,"服务器繁忙",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void provideStreetsWith(int countyId, AddressReceiver<Street> addressReceiver) {
        // Streets are not fetched; null is sent at once instead of a list.
        addressReceiver.send(null);
    }


}
