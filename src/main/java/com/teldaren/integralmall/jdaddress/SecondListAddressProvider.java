/*
 * Fetches provinces and cities for the address selector by HTTP POST to the shop server, parses
 * each JSON reply into model objects and hands the list to the selector's receiver; counties get
 * an empty list at once and streets get null. Each provide call builds its own list and request,
 * and the reply arrives later in a StringCallback, so calls share nothing but the log tag. The
 * receiver is reached only when the reply parses and its status is "200"; a network error, a JSON
 * error or any other status leaves it uncalled.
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
 * The selector calls these methods as an AddressProvider, and each answer goes back through the
 * given receiver rather than a return value.
 */
public class SecondListAddressProvider implements AddressProvider {

    private static final String TAG = "SecondListAddressProvid";
    @Override
    public void provideProvinces(final AddressReceiver<Province> addressReceiver) {

        // Filled later inside onResponse, so it is final to be captured by the anonymous callback;
        // each call starts with a fresh empty list.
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
                        // getString, getJSONObject and getInt throw JSONException for a missing
                        // key or a wrong type, so a reply lacking data.pros or any id or province
                        // field lands in the catch and nothing is sent.
                        try {
                                Log.d(TAG, "onResponse: +response"+response);
                                JSONObject object = new JSONObject(response);
                                // Android's getString coerces a numeric status to text, so both
                                // 200 and "200" match; any other value shows a short toast instead
                                // of sending.
                                if (object.getString("status").equals("200")){
                                    JSONArray pros = object.getJSONObject("data").getJSONArray("pros");
                                    for (int i = 0; i < pros.length(); i++){
                                        Province pro =  new Province();
                                        pro.id = pros.getJSONObject(i).getInt("id");
                                        pro.name = pros.getJSONObject(i).getString("province");
                                        // Entries with id 710000, 810000 or 820000 are parsed but
                                        // not added, so the receiver gets every other province in
                                        // server order.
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
        // Built per call and captured by the callback, like the province list.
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
                                // An empty citys array still sends one City named 暂无 with its id
                                // left unset, so the selector always receives at least one entry.
                                if (mCitys.size()==0){
                                    City city =  new City();
                                    city.name = "暂无";
                                    mCitys.add(city);
                                }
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
        // Counties are not fetched here: an empty list is sent at once, inside this call, before
        // it returns.
        final List<County> mAreas = new ArrayList<>();

        addressReceiver.send(mAreas);
    }

    @Override
    public void provideStreetsWith(int countyId, AddressReceiver<Street> addressReceiver) {
        // Streets are answered with null rather than an empty list.
        addressReceiver.send(null);
    }


}
