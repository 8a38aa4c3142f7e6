/*
 * Lists the current user's transaction records. onCreate binds the list and back button, then
 * doGetDate sends the user id with page 1 and 20 rows through doPost. onNetJSONObject turns each
 * entry of a response object's list array into a TransactionBean and sets a fresh adapter. Each
 * row shows the price with two decimals and the 元 suffix, the record time, and a label chosen from
 * trade_type.
 */
package com.teldaren.integralmall.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaren.integralmall.R;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.entity.TransactionBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易记录
 *
 */

public class TransactionRecordActivity extends BaseActivity {

    private ListView listview;
    /**
     * Rebuilt from scratch on every parsed response.
     */
    private List<TransactionBean> tList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);
        bindView();
        doGetDate();
    }

    private void bindView() {
        listview=(ListView) findViewById(R.id.listview);
        findViewById(R.id.fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Requires MyApplication.user to be set. Only the first 20 records are requested, and nothing
     * here asks for later pages.
     */
    public void doGetDate() {
        try {
            JSONObject object=new JSONObject();
            object.put("uid", MyApplication.user.getUserId());
            object.put("page",1);
            object.put("rows",20);
            doPost("http://203.0.113.10:8080/IntegralShop/main/myCashIntegral",object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onNetJSONObject(JSONObject jsonObject, String trxcode) {
        super.onNetJSONObject(jsonObject, trxcode);
        try {
            // A new list each time, so earlier results are replaced, not appended.
            tList=new ArrayList<>();
            // A missing list key throws JSONException, which is printed, and the list view keeps
            // its previous adapter.
            JSONArray array=jsonObject.getJSONArray("list");
            for (int i=0;i<array.length();i++){
                JSONObject object=array.getJSONObject(i);
                TransactionBean transactionBean=new TransactionBean();
                // Every field is optional; a missing key leaves the bean's default value.
                if (object.has("price")){
                    transactionBean.setPrice(object.getDouble("price"));
                }
                if (object.has("status")){
                    transactionBean.setStatus(object.getInt("status"));
                }
                if (object.has("trade_id")){
                    transactionBean.setTrade_id(object.getInt("trade_id"));
                }
                if (object.has("name")){
                    transactionBean.setName(object.getString("name"));
                }
                if (object.has("crtime")){
                    transactionBean.setCrtime(object.getString("crtime"));
                }
                if (object.has("trade_type")){
                    transactionBean.setTrade_type(object.getInt("trade_type"));
                }
                if (object.has("integral")){
                    transactionBean.setIntegral(object.getInt("integral"));
                }
                tList.add(transactionBean);
            }
            // Resource 0 is passed because getView inflates its own row layout and never uses the
            // adapter's resource.
            MyAdapter Myadapter=new MyAdapter(this,0,tList);
            listview.setAdapter(Myadapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the row's text views in the view's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView tvType;
        TextView tvTime;
        TextView tvIntegral;
    }

    class MyAdapter extends ArrayAdapter<TransactionBean> {
        public MyAdapter(Context context, int resource, List<TransactionBean> objects) {
            super(context, resource, objects);
        }

        @Override
        public
        @NonNull
        View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getContext(), R.layout.listview_item_tran, null);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
                holder.tvIntegral = (TextView) convertView.findViewById(R.id.tv_integral);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Two fixed decimals, so a price of 12.5 shows as "12.50元". tvIntegral shows the
            // price, not the integral field.
            DecimalFormat df = new DecimalFormat("0.00");
            holder.tvIntegral.setText(df.format(getItem(position).getPrice()) + "元");
            holder.tvTime.setText(getItem(position).getCrtime());
            // Only these trade_type codes set a label; any other value leaves whatever text tvType
            // already holds.
            if (getItem(position).getTrade_type() == 1) {
                holder.tvType.setText("商家消费:");
            } else if (getItem(position).getTrade_type() == 2) {
                holder.tvType.setText("提现:");
            } else if (getItem(position).getTrade_type() == 4) {
                holder.tvType.setText("商家消费红利:");
            } else if (getItem(position).getTrade_type() == 5) {
                holder.tvType.setText("商家返点红利:");
            } else if (getItem(position).getTrade_type() == 6) {
                holder.tvType.setText("积分商城购物消费:");
            } else if (getItem(position).getTrade_type() == 8) {
                holder.tvType.setText("成为普通代理商:");
            } else if (getItem(position).getTrade_type() == 9) {
                holder.tvType.setText("购买:");
            } else if (getItem(position).getTrade_type() == 11) {
                holder.tvType.setText("商城消费红利:");
            } else if (getItem(position).getTrade_type() == 12) {
                holder.tvType.setText("市代红利:");
            }
            return convertView;
        }
    }
}
