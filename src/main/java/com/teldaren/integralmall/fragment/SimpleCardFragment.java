/*
 * Shows one list of businesses for a type id and sort value, fetched once when the fragment's view
 * is created. getInstance stores the title, sort position and type id. initPost sends them with
 * the user's coordinates and city, and a successful reply replaces the contents of businesss,
 * which NearByListViewAdapter shows. An empty-text view appears when a successful reply holds no
 * entries. Tapping a row opens QualityBusinessActivity with that row's business id.
 */
package com.teldaren.integralmall.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.activity.QualityBusinessActivity;
import com.teldaren.integralmall.adapter.NearByListViewAdapter;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.entity.Business;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The factory sets fields directly instead of using an arguments Bundle, and lint's ValidFragment
 * check is suppressed for this class.
 */
@SuppressLint("ValidFragment")
public class SimpleCardFragment extends Fragment {
    private static final String TAG = "SimpleCardFragment";
    private String mTitle;
    /**
     * Sent as the request's sort value; it is not used as a list index.
     */
    private int position;
    /**
     * Sent as the request's typeId value.
     */
    private int typeId;
    private TextView tv_empty;
    /**
     * Created in onCreateView and given to the adapter. Each successful reply clears it and
     * refills it.
     */
    private ArrayList<Business> businesss;
    private NearByListViewAdapter adapter;

    /**
     * Fields are set right after construction, so they are in place before the view is created,
     * which is when initPost reads them.
     */
    public static SimpleCardFragment getInstance(String title, int position, int typeId) {
        SimpleCardFragment sf = new SimpleCardFragment();
        sf.mTitle = title;
        sf.position = position;
        sf.typeId = typeId;
        return sf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fr_simple_card, null);
        // Only starts the request. The reply callback uses businesss, adapter and tv_empty, which
        // the lines below assign before this method returns.
        initPost();
        ListView card_title_lsv = (ListView) v.findViewById(R.id.card_title_lsv);
        businesss = new ArrayList<>();
        adapter = new NearByListViewAdapter(getActivity(), businesss, card_title_lsv);
        card_title_lsv.setAdapter(adapter);
        card_title_lsv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), QualityBusinessActivity.class);
                // position comes straight from the ListView and indexes businesss, since no header
                // views are added to the list here.
                Log.d(TAG, "onItemClick.businessId: " + businesss.get(position).getBusiness_id());
                intent.putExtra("businessId", businesss.get(position).getBusiness_id());
                startActivity(intent);
            }
        });
        tv_empty = (TextView) v.findViewById(R.id.tv_simplecardfrag_emptyview);
        return v;
    }

    /**
     * Posts jsonString with typeId, sort, a fixed page of 1 with 10 rows, lng, lat and city, so
     * only the first 10 results are requested. The log line above repeats the body but leaves out
     * lng and lat. On status "200" the list is rebuilt from data.list. On any other status the old
     * rows stay and info, or the "error" fallback, is shown.
     */
    private void initPost() {
        Log.d(TAG, "initPost: " + "typeId:" + typeId + ",sort:" + position + ",page:1,rows:10,city:\"" + MyApplication.user.getAddStr() + "\"");
        OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/main/getBusinessList")
                .addParams("jsonString", "{typeId:" + typeId + ",sort:" + position + ",page:1,rows:10,lng:" + MyApplication.user.getLongtitude()
                        + ",lat:" + MyApplication.user.getLatitude() + ",city:\"" + MyApplication.user.getAddStr() + "\"}")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure only shows a toast. The rows and the empty view keep
                        // their current state.
                        if (getActivity() == null) return;
                        Log.d(TAG, "onError: " + e);
                        showMessage("服务器繁忙");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getActivity() == null) return;
                        Log.d(TAG, "onResponse: " + response);
                        JSONObject object;
                        try {
                            object = new JSONObject(response);
                            String info = "error";
                            if (object.has("info")) {
                                info = object.getString("info");
                            }
                            // An absent status throws into the catch, which prints the trace and
                            // changes nothing on screen.
                            String status = object.getString("status");
                            Log.i(TAG, "response=" + response);
                            if (status.equals("200")) {
                                JSONObject data = object.getJSONObject("data");
                                JSONArray integralgoodlist = data.getJSONArray("list");


                                // Cleared only after data.list has been read, so a reply that
                                // fails before this point keeps the previous rows.
                                businesss.clear();
                                Log.d(TAG, "onResponse: " + integralgoodlist.toString());
                                for (int i = 0; i < integralgoodlist.length(); i++) {
                                    Business business = new Business();
                                    if (integralgoodlist.getJSONObject(i).has("name")) {
                                        String name = integralgoodlist.getJSONObject(i).getString("name");
                                        business.setName(name);
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("province")) {
                                        String province = integralgoodlist.getJSONObject(i).getString("province");
                                        business.setProvince(province);
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("city")) {
                                        String city = integralgoodlist.getJSONObject(i).getString("city");
                                        business.setCity(city);
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("area")) {
                                        String area = integralgoodlist.getJSONObject(i).getString("area");
                                        business.setArea(area);
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("address")) {
                                        String address = integralgoodlist.getJSONObject(i).getString("address");
                                        business.setAddress(address);
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("sub_type_name")) {
                                        String sub_type_name = integralgoodlist.getJSONObject(i).getString("sub_type_name");
                                        business.setSub_type_name(sub_type_name);
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("star_level")) {
                                        int star_level = integralgoodlist.getJSONObject(i).getInt("star_level");
                                        business.setStar_level(star_level);
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("cover")) {
                                        String cover = integralgoodlist.getJSONObject(i).getString("cover");
                                        business.setCover(cover);
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("business_id")) {
                                        int business_id = integralgoodlist.getJSONObject(i).getInt("business_id");
                                        business.setBusiness_id(business_id);
                                    }
                                    if (integralgoodlist.getJSONObject(i).has("per_capita")) {
                                        int per_capita = integralgoodlist.getJSONObject(i).getInt("per_capita");
                                        business.setPer_capita(per_capita);
                                    }
                                    // location is read as an int here. When the key is absent,
                                    // -1.0 is stored instead.
                                    if (integralgoodlist.getJSONObject(i).has("location")) {
                                        int location = integralgoodlist.getJSONObject(i).getInt("location");
                                        business.setLocation(location);
                                    } else {
                                        business.setLocation(-1.0);
                                    }
                                    businesss.add(business);
                                }
                                Log.d(TAG, "businesss: " + businesss.toString());
                                // Notifies before the empty-view check, so the ListView redraws
                                // from the refilled list whatever the count.
                                adapter.notifyDataSetChanged();

                                // The empty text changes only on a successful reply: zero entries
                                // show it, one or more hide it.
                                if (businesss.size() == 0) {
                                    tv_empty.setVisibility(View.VISIBLE);
                                } else {
                                    tv_empty.setVisibility(View.GONE);
                                }
                            } else {
                                showMessage(info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Short toast built from getActivity(). Both callbacks return early when the fragment is
     * detached, before reaching it.
     */
    private void showMessage(String toast) {
        Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
    }
}
