/*
 * Binds a list of delivery addresses to list rows and turns each row's controls into server calls
 * for setting the default, editing and deleting. The list given to the constructor is kept by
 * reference and is cleared and refilled in place when the server's addresses are reloaded, so
 * whoever holds that list sees the same contents. The context must be an AddressManagerActivity,
 * since toasts and deletes cast it to that type. Setting a default is a two-step chain: an update
 * request, then, on status "200", a fresh fetch that rebuilds the list and redraws the rows. Any
 * other outcome shows a busy toast and redraws the unchanged rows.
 */
package com.teldaren.integralmall.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.activity.AddressManagerActivity;
import com.teldaren.integralmall.activity.NewAddressActivity;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.entity.Address;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdapter extends android.widget.BaseAdapter
{

    private static final String TAG = "AddressAdapter";
    /**
     * Shared with the caller; the reload after setting a default and the delete listener both
     * change it in place.
     */
    private List<Address> addresses;
    private Context context;

    public AddressAdapter(List<Address> addresses, Context context)
    {
        this.addresses = addresses;
        this.context = context;
    }


    @Override
    public int getCount()
    {
        return addresses.size();
    }

    @Override
    public Address getItem(int i)
    {
        return addresses.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The row id is just the position, so ids shift after reloads or deletes.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup)
    {
        // A row is inflated and its child views cached in a ViewHolder only when no recycled row
        // is offered; a recycled row already carries its holder in its tag.
        if(view == null){
            view = View.inflate(context, R.layout.item_lv_address, null);
            ViewHolder holder = new ViewHolder();
            holder.tvReceiveName = (TextView) view.findViewById(R.id.tvReceiveName);
            holder.tvNumber = (TextView) view.findViewById(R.id.tvPhone);
            holder.tvReceiveAddress = (TextView) view.findViewById(R.id.tvReceiveAddress);
            holder.tvDefault = (TextView) view.findViewById(R.id.tv_address_item_default);
            holder.ivDefault = (ImageView) view.findViewById(R.id.iv_address_item_default);
            holder.radioEdit = (Button) view.findViewById(R.id.radioEdit);
            holder.radioDelete = (Button) view.findViewById(R.id.radioDelete);
            view.setTag(holder);
        }
        // Every holder view that shows data is set again below on each call, so nothing from the
        // row's previous address shows through.
        ViewHolder holder = (ViewHolder) view.getTag();
        final Address address = getItem(i);

        holder.tvReceiveName.setText(address.getReceiveName());
        if(address.getPhone() == null){
            holder.tvNumber.setText("");
        }else if(address.getPhone().length() == 11){
            holder.tvNumber.setText(address.getPhone().substring(0, 3) + "****" + address.getPhone().substring(7, 11));
        }else{
            holder.tvNumber.setText(address.getPhone());
        }

        // The town name is inserted between city and detail only when it is present; the parts are
        // joined without separators.
        if(address.getTown_name() != null){
            holder.tvReceiveAddress.setText(address.getProvince_name() + address.getCity_name()+
                    address.getTown_name()+
                    address.getDetail_address());
        }else{
            holder.tvReceiveAddress.setText(address.getProvince_name() + address.getCity_name()+
                    address.getDetail_address());
        }

        Log.i(TAG, "address.getIs_default()=" + address.getIs_default());
        if(address.getIs_default()){
            holder.ivDefault.setImageResource(R.mipmap.addressac_selected);
        }else{
            holder.ivDefault.setImageResource(R.mipmap.addressac_unselected);
        }

        // Listeners are created anew on every bind, so each one holds the position this row shows
        // now rather than one from before recycling.
        holder.ivDefault.setOnClickListener(new AddressAdapterSetDefaultListener(i));
        holder.tvDefault.setOnClickListener(new AddressAdapterSetDefaultListener(i));
        holder.radioEdit.setOnClickListener(new AddressAdapterEditListener(i));
        holder.radioDelete.setOnClickListener(new AddressAdapterDeleteListener(i));

        return view;
    }
    class ViewHolder{
        TextView tvReceiveName;
        TextView tvNumber;
        TextView tvReceiveAddress;
        TextView tvDefault;
        ImageView ivDefault;
        Button radioEdit;
        Button radioDelete;

    }

    /**
     * Shared by the default icon and its label; holds the row position given at bind time.
     */
    class AddressAdapterSetDefaultListener implements View.OnClickListener {
        private int position;

        AddressAdapterSetDefaultListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            Log.i(TAG, "addresses.get(position).getIs_default()=" + addresses.get(position).getIs_default());
            // Clicking an address that is already the default sends no request.
            if (!addresses.get(position).getIs_default()) {
                Log.i(TAG, "第" + position + "个地址设为默认");
                Log.i(TAG, "(AddressManagerActivity)context)=" + (AddressManagerActivity) context);
                setDefault(position);
            }
        }

    }

    /**
     * 将第i个地址设为默认地址，成功后刷新地址列表
     * @param i
     */
    private void setDefault(final int i) {
        // The body is a hand-built JSON-style string with an unquoted aid and a quoted uid. For
        // example, aid 5 and user u1 give {aid:5,uid:'u1'}. MyApplication.user must already be
        // set, because its id is read here.
        Log.d(TAG, "设置默认地址参数为: " + "aid:"+addresses.get(i).getAid()+",uid:'" + MyApplication.user.getUserId()+"'");
        OkHttpUtils.post().url("http://203.0.113.10:8080/IntegralShop/shop/upDefaultAddress").addParams("jsonString", "{aid:"+addresses.get(i).getAid()+",uid:'" + MyApplication.user.getUserId()+"'}").build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ((AddressManagerActivity) context).toast("服务器繁忙");
                        // On a network error the rows are redrawn unchanged after the toast.
                        notifyDataSetChanged();

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only status "200" starts the reload. The local list is not changed
                            // here, so the new default appears only after the server's list comes
                            // back.
                            if (object.getString("status").equals("200")) {
                                Log.d(TAG, "修改第" + i + "个默认地址成功地址为" +addresses.get(i).getDetail_address());
                                addressDataUpdate();

                            } else {
                                ((AddressManagerActivity) context).toast("服务器繁忙");
                                notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * 刷新收货地址显示
     */
    private void addressDataUpdate() {
        // Asks for page 1 with 15 rows for the current user, so only those rows end up in the
        // list.
        OkHttpUtils.post()
                .url("http://203.0.113.10:8080/IntegralShop/shop/getReceiveAddress")
                .addParams("jsonString", "{uid:'" + MyApplication.user.getUserId() + "',page:1,rows:15}")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ((AddressManagerActivity) context).toast("服务器繁忙");
                notifyDataSetChanged();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("status").equals("200")) {
                        Log.i(TAG, "object=" + object);
                        JSONObject jsonObject = object.getJSONObject("data");
                        Log.i(TAG, "data=" + jsonObject);
                        // When the data has no "list" key, the old addresses are kept and only
                        // redrawn.
                        if (jsonObject.has("list")) {
                            JSONArray array = jsonObject.getJSONArray("list");
                            // Clearing in place, rather than assigning a new list, keeps the
                            // caller's list and this adapter pointing at the same contents.
                            addresses.clear();
                            for (int i = 0; i < array.length(); i++) {
                                Address address = new Address();
                                // Each field is copied only if its key is present; a missing key
                                // leaves the value a new Address starts with.
                                if (array.getJSONObject(i).has("aid")) {
                                    address.setAid(array.getJSONObject(i).getString("aid"));
                                }
                                if (array.getJSONObject(i).has("area_id")) {
                                    address.setArea_id(array.getJSONObject(i).getString("area_id"));
                                }
                                if (array.getJSONObject(i).has("province_id")) {
                                    address.setProvince_id(array.getJSONObject(i).getString("province_id"));
                                }
                                if (array.getJSONObject(i).has("city_id")) {
                                    address.setCity_id(array.getJSONObject(i).getString("city_id"));
                                }
                                // The server sends the phone under "uph" and the receiver's name
                                // under "name".
                                if (array.getJSONObject(i).has("uph")) {
                                    address.setPhone(array.getJSONObject(i).getString("uph"));
                                }
                                if (array.getJSONObject(i).has("province_name")) {
                                    address.setProvince_name(array.getJSONObject(i).getString("province_name"));
                                }
                                if (array.getJSONObject(i).has("city_name")) {
                                    address.setCity_name(array.getJSONObject(i).getString("city_name"));
                                }
                                if (array.getJSONObject(i).has("town_name")) {
                                    address.setTown_name(array.getJSONObject(i).getString("town_name"));
                                }
                                if (array.getJSONObject(i).has("detail_address")) {
                                    address.setDetail_address(array.getJSONObject(i).getString("detail_address"));
                                }
                                if (array.getJSONObject(i).has("name")) {
                                    address.setReceiveName(array.getJSONObject(i).getString("name"));
                                }
                                if (array.getJSONObject(i).has("is_default")) {
                                    // Only the integer 1 marks the default; 0 or any other number
                                    // gives false.
                                    address.setIs_default(array.getJSONObject(i).getInt("is_default") == 1 ?
                                            true : false);
                                }
                                addresses.add(address);
                            }
                        }
                        Log.d(TAG, "总地址个数为" + addresses.size());
                        notifyDataSetChanged();
                    } else {
                        ((AddressManagerActivity) context).toast("服务器繁忙");
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Opens NewAddressActivity with the row's Address passed in the "bean" extra.
     */
    class AddressAdapterEditListener implements View.OnClickListener {

        private int position;

        AddressAdapterEditListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            Log.i(TAG, "第" + position + "个地址开始编辑");
            Intent intent = new Intent(context, NewAddressActivity.class);
            intent.putExtra("bean", addresses.get(position));
            context.startActivity(intent);

        }

    }

    class AddressAdapterDeleteListener implements View.OnClickListener {

        private int position;

        AddressAdapterDeleteListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            Log.i(TAG, "第" + position + "个地址开始删除");
            ((AddressManagerActivity) context).initPostForDeleteAdd(addresses.get(position).getAid());
            // remove(int) drops by index, so this position must still match the list; rebinding
            // keeps each listener's position current.
            addresses.remove(position);
            notifyDataSetChanged();


        }

    }



}
