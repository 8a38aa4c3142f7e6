// Stand-in for the app server: see Server.java. The points mall: classifies, goods, cart, checkout and payment
// (points, wallet and vouchers are booked; WeChat/Alipay orders stay unpaid), orders, delivery addresses.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

class ShopCalls {

    static void register(final Server s) {
        s.on("shopClassify/classifyList", r -> {
            if (!r.json.has("fid")) {
                JSONArray firstList = new JSONArray();
                for (JSONObject c : s.store.table("shop_first_classifies")) {
                    firstList.put(new JSONObject().put("first_is_show", c.optInt("first_is_show"))
                            .put("first_id", c.optInt("first_id")).put("first_name", c.optString("first_name")));
                }
                return Server.ok(new JSONObject().put("firstList", firstList));
            }
            JSONArray second = new JSONArray();
            for (JSONObject c : s.store.where("shop_second_classifies", "fid", r.json.optString("fid"))) {
                second.put(new JSONObject().put("second_is_show", c.optInt("second_is_show")).put("fid", c.optInt("fid"))
                        .put("second_id", c.optInt("second_id")).put("second_name", c.optString("second_name")));
            }
            return Server.ok(new JSONObject().put("secondAndThird", second));
        });

        s.on("shop/getIShops", r -> {
            JSONObject j = r.json;
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject g : s.store.table("ishops")) {
                if ((j.optString("shopClassify").isEmpty() || g.optString("shop_classify").equals(j.optString("shopClassify")))
                        && g.optString("name").contains(j.optString("name"))) {
                    found.add(g);
                }
            }
            if (j.optInt("sort") == 2) {
                Collections.sort(found, Comparator.comparingInt((JSONObject g) -> -g.optInt("sales_volume")));
            } else {
                Collections.sort(found, Comparator.comparing((JSONObject g) -> g.optString("crtime")).reversed());
            }
            JSONArray list = new JSONArray();
            for (JSONObject g : BusinessCalls.paged(found, j)) {
                list.put(new JSONObject().put("img", g.optString("img")).put("price", g.optDouble("price", 0))
                        .put("is_id", g.optInt("is_id")).put("type", g.optInt("type")).put("name", g.optString("name"))
                        .put("discount", g.optDouble("discount", 0)).put("integral", g.optInt("integral"))
                        .put("remark", g.optString("remark"))
                        .put("bazaar_consult_price", g.optString("bazaar_consult_price", "0.0")));
            }
            JSONArray adList = new JSONArray();
            for (JSONObject ad : s.store.table("ads")) {
                adList.put(new JSONObject().put("img", ad.optString("img")));
            }
            return Server.ok(new JSONObject().put("adList", adList).put("list", list));
        });

        s.on("shop/getIShopInfo", r -> {
            JSONObject g = s.store.find("ishops", "is_id", r.json.optString("isId"));
            if (g == null) {
                return Server.fail("300", "商品不存在");
            }
            JSONArray picture = new JSONArray();
            for (String path : g.optString("pictures").split(",")) {
                if (!path.isEmpty()) {
                    picture.put(new JSONObject().put("picture", path));
                }
            }
            return Server.ok(new JSONObject().put("picture", picture).put("is_id", g.optInt("is_id"))
                    .put("colors", g.optString("colors")).put("shop_size", g.optString("shop_size"))
                    .put("type", g.optInt("type")).put("name", g.optString("name")).put("integral", g.optInt("integral"))
                    .put("remark", g.optString("remark")).put("repertory", g.optInt("repertory"))
                    .put("sales_volume", g.optInt("sales_volume")).put("price", g.optDouble("price", 0))
                    .put("discount", g.optDouble("discount", 0)).put("detailInfo", g.optString("detailInfo"))
                    .put("integral_postage", g.optDouble("integral_postage", 0)));
        });

        s.on("main/addOrDecShoppingCards", r -> {
            JSONObject j = r.json;
            String uid = j.optString("uid");
            JSONObject g = s.store.find("ishops", "is_id", j.optString("isId"));
            if (g == null || s.store.find("users", "uid", uid) == null) {
                return Server.fail("300", "商品不存在");
            }
            int ioType = j.optInt("ioType", g.optInt("type") == 1 ? 1 : 2);
            String remark = j.has("remark") ? j.optString("remark") : variant(j);
            JSONObject line = null;
            for (JSONObject c : s.store.where("carts", "uid", uid)) {
                if (c.optInt("is_id") == g.optInt("is_id") && c.optInt("io_type") == ioType && c.optString("remark").equals(remark)) {
                    line = c;
                }
            }
            int num = j.optInt("num", 1);
            if (line == null) {
                if (num <= 0) {
                    return Server.fail("300", "购物车中没有该商品");
                }
                s.store.table("carts").add(new JSONObject().put("io_id", s.store.nextId()).put("uid", uid)
                        .put("is_id", g.optInt("is_id")).put("io_type", ioType).put("num", num).put("status", 1)
                        .put("remark", remark).put("crtime", Store.now()));
            } else if (line.optInt("num") + num <= 0) {
                s.store.table("carts").remove(line);
            } else {
                line.put("num", line.optInt("num") + num);
            }
            return Server.ok(null);
        });

        s.on("main/myShoppingCards", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject c : s.store.where("carts", "uid", r.json.optString("uid"))) {
                if (c.optInt("io_type") == r.json.optInt("ioType")) {
                    JSONObject g = s.store.find("ishops", "is_id", c.optInt("is_id"));
                    list.put(new JSONObject().put("io_id", c.optInt("io_id")).put("is_id", c.optInt("is_id"))
                            .put("img", g.optString("img")).put("type", g.optInt("type")).put("num", c.optInt("num"))
                            .put("status", c.optInt("status")).put("remark", c.optString("remark"))
                            .put("postage", (int) postage(g, c.optInt("io_type"))).put("integral", integral(g, c.optInt("io_type")))
                            .put("price", g.optDouble("price", 0)).put("name", g.optString("name")));
                }
            }
            return Server.ok(new JSONObject().put("list", list));
        });

        s.on("main/checkedOrNoIntegralShops", r -> {
            JSONArray arr = r.json.optJSONArray("arr");
            for (int i = 0; arr != null && i < arr.length(); i++) {
                JSONObject c = s.store.find("carts", "io_id", arr.optString(i));
                if (c != null) {
                    c.put("status", r.json.optInt("status"));
                }
            }
            return Server.ok(null);
        });

        s.on("main/delShoppingCards", r -> {
            JSONObject c = s.store.find("carts", "io_id", r.json.optString("ioId"));
            if (c == null || !c.optString("uid").equals(r.json.optString("uid"))) {
                return Server.fail("300", "购物车中没有该商品");
            }
            s.store.table("carts").remove(c);
            return Server.ok(null);
        });

        s.on("main/readyPay", r -> {
            JSONObject j = r.json;
            int ioType = j.optInt("ioType");
            JSONArray arr = j.optJSONArray("arr");
            JSONArray list = new JSONArray();
            double postage = 0;
            for (int i = 0; arr != null && i < arr.length(); i++) {
                JSONObject c = s.store.find("carts", "io_id", arr.optString(i));
                if (c != null && c.optString("uid").equals(j.optString("uid"))) {
                    JSONObject g = s.store.find("ishops", "is_id", c.optInt("is_id"));
                    postage += postage(g, ioType);
                    list.put(new JSONObject().put("img", g.optString("img")).put("num", c.optInt("num"))
                            .put("name", g.optString("name")).put("postage", g.optDouble("postage", 0))
                            .put("integral_postage", g.optInt("integral_postage")).put("integral", integral(g, ioType))
                            .put("price", g.optDouble("price", 0)));
                }
            }
            JSONObject postageItem = new JSONObject().put(ioType == 1 ? "integralPostage" : "pricePostage", postage);
            return Server.ok(preview(s, j.optString("uid"), postage).put("list", list)
                    .put("postageList", new JSONArray().put(postageItem)));
        });

        s.on("main/immediatelyPay", r -> {
            JSONObject j = r.json;
            JSONObject g = s.store.find("ishops", "is_id", j.optString("isId"));
            if (g == null) {
                return Server.fail("300", "商品不存在");
            }
            // the payment that follows carries only isId and num: the colour and size picked are kept for it
            String key = j.optString("uid") + "/" + g.optInt("is_id");
            s.store.table("buy_now").remove(s.store.find("buy_now", "key", key));
            s.store.table("buy_now").add(new JSONObject().put("key", key).put("remark", variant(j)));
            int ioType = j.optInt("ioType", g.optInt("type"));
            int num = Math.max(1, j.optInt("num", 1));
            int integral = integral(g, ioType);
            int integralPostage = ioType == 1 ? g.optInt("integral_postage") : 0;
            double price = g.optDouble("price", 0);
            double postage = ioType == 1 ? 0 : g.optDouble("postage", 0);
            JSONObject item = new JSONObject().put("totalIntegral", integral * num).put("integralPostage", integralPostage)
                    .put("totalPrice", ioType == 1 ? 0 : price * num).put("postage", postage).put("integral", integral)
                    .put("num", num).put("name", g.optString("name")).put("price", price).put("img", g.optString("img"));
            return Server.ok(preview(s, j.optString("uid"), ioType == 1 ? integralPostage : postage)
                    .put("list", new JSONArray().put(item)));
        });

        s.on("main/payOrdersByIntegral", r -> pay(s, r.json));

        s.on("main/myOrders", r -> {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject o : s.store.where("orders", "uid", r.json.optString("uid"))) {
                if (o.optInt("status") != 0) {
                    mine.add(0, o);
                }
            }
            JSONArray list = new JSONArray();
            for (JSONObject o : BusinessCalls.paged(mine, r.json)) {
                list.put(new JSONObject().put("name", o.optString("name")).put("img", o.optString("img"))
                        .put("cr_dt", o.optString("cr_dt")).put("integral", o.optInt("integral"))
                        .put("io_id", o.optInt("io_id")).put("num", o.optInt("num")).put("status", o.optInt("status"))
                        .put("total_price", o.optDouble("total_price", 0)).put("total_integral", o.optInt("total_integral"))
                        .put("integral_postage", o.optInt("integral_postage"))
                        .put("postage", o.optDouble("postage", 0)).put("order_type", o.optInt("order_type")));
            }
            return Server.ok(new JSONObject().put("list", list));
        });

        s.on("main/myOrderInfo", r -> {
            JSONObject o = s.store.find("orders", "io_id", r.json.optString("ioId"));
            if (o == null) {
                return Server.fail("300", "订单不存在");
            }
            JSONObject data = new JSONObject().put("receive_address", o.optString("receive_address"))
                    .put("img", o.optString("img")).put("up_dt", o.optString("up_dt"))
                    .put("receiver_uph", o.optString("receiver_uph")).put("receiver", o.optString("receiver"))
                    .put("name", o.optString("name")).put("cr_dt", o.optString("cr_dt")).put("io_id", o.optInt("io_id"))
                    .put("num", o.optInt("num")).put("order_type", o.optInt("order_type"));
            if (o.optInt("order_type") == 1) {
                data.put("integral", o.optInt("total_integral")).put("integral_postage", o.optInt("integral_postage"));
            } else {
                data.put("total_price", o.optDouble("total_price", 0)).put("postage", o.optDouble("postage", 0));
            }
            // shipping (the platform's, no app screen) puts the waybill and the courier's traces on the order
            if (o.has("logistic_code")) {
                data.put("logistic_code", o.optString("logistic_code")).put("express_way_name", o.optString("express_way_name"));
            }
            if (o.has("traces")) {
                data.put("kdn", new JSONObject().put("Traces", o.getJSONArray("traces")).toString());
            }
            return Server.ok(data);
        });

        s.on("shop/getReceiveAddress", r -> {
            JSONArray list = new JSONArray();
            JSONArray addressList = new JSONArray();
            for (JSONObject a : BusinessCalls.paged(s.store.where("addresses", "uid", r.json.optString("uid")), r.json)) {
                list.put(new JSONObject().put("aid", a.optInt("aid")).put("uph", a.optString("uph"))
                        .put("province_name", a.optString("province_name")).put("city_name", a.optString("city_name"))
                        .put("town_name", "").put("detail_address", a.optString("detail_address"))
                        .put("name", a.optString("name")).put("is_default", a.optInt("is_default"))
                        .put("area_id", "").put("province_id", a.optInt("province_id")).put("city_id", a.optInt("city_id")));
                addressList.put(new JSONObject().put("aid", a.optInt("aid")).put("uph", a.optString("uph"))
                        .put("address", a.optString("detail_address"))
                        .put("area", a.optString("province_name") + a.optString("city_name"))
                        .put("name", a.optString("name")).put("status", a.optInt("is_default")));
            }
            return Server.ok(new JSONObject().put("list", list).put("addressList", addressList));
        });

        s.on("shop/addReceiveAddress", r -> {
            JSONObject j = r.json;
            String missing = BusinessCalls.missing(j, "uid", "用户", "name", "收货人", "uph", "联系电话",
                    "provinceId", "所在地区", "cityId", "所在地区", "detailAddress", "详细地址");
            if (missing != null) {
                return Server.fail("300", missing + "不能为空");
            }
            String uid = j.optString("uid");
            JSONObject a;
            if (j.has("aid")) {
                a = s.store.find("addresses", "aid", j.optString("aid"));
                if (a == null || !a.optString("uid").equals(uid)) {
                    return Server.fail("300", "地址不存在");
                }
            } else {
                a = new JSONObject().put("aid", s.store.nextId()).put("uid", uid)
                        .put("is_default", s.store.where("addresses", "uid", uid).isEmpty() ? 1 : 0);
                s.store.table("addresses").add(a);
            }
            a.put("name", j.optString("name")).put("uph", j.optString("uph")).put("detail_address", j.optString("detailAddress"))
                    .put("postcode", j.optString("postcode"));
            // an edit that keeps its region sends the ids of the list it came from: null when that list had none
            if (!j.isNull("provinceId") || !a.has("province_id")) {
                a.put("province_id", j.optInt("provinceId")).put("city_id", j.optInt("cityId"))
                        .put("province_name", BusinessCalls.name(s, "provinces", j.optString("provinceId"), "province"))
                        .put("city_name", BusinessCalls.name(s, "citys", j.optString("cityId"), "city"));
            }
            return Server.ok(null);
        });

        s.on("shop/upDefaultAddress", r -> {
            List<JSONObject> mine = s.store.where("addresses", "uid", r.json.optString("uid"));
            JSONObject a = s.store.find("addresses", "aid", r.json.optString("aid"));
            if (a == null || !mine.contains(a)) {
                return Server.fail("300", "地址不存在");
            }
            for (JSONObject other : mine) {
                other.put("is_default", other == a ? 1 : 0);
            }
            return Server.ok(null);
        });

        s.on("shop/delAddress", r -> {
            JSONObject a = s.store.find("addresses", "aid", r.json.optString("aid"));
            if (a == null || !a.optString("uid").equals(r.json.optString("uid"))) {
                return Server.fail("300", "地址不存在");
            }
            s.store.table("addresses").remove(a);
            List<JSONObject> rest = s.store.where("addresses", "uid", a.optString("uid"));
            if (a.optInt("is_default") == 1 && !rest.isEmpty()) {
                rest.get(0).put("is_default", 1);
            }
            return Server.ok(null);
        });
    }

    /** Places an order: points (orderType 1) and wallet/vouchers (payType 3/4) are booked at once; WeChat/Alipay
     *  (payType 1/2) create an unpaid order and answer what the payment SDK is given. */
    private static JSONObject pay(Server s, JSONObject j) throws Exception {
        String uid = j.optString("uid");
        JSONObject user = s.store.find("users", "uid", uid);
        if (user == null) {
            return Server.fail("300", "用户不存在");
        }
        boolean points = j.optInt("orderType") == 1;
        int payType = points ? 0 : j.optInt("payType");
        List<JSONObject> lines = new ArrayList<>();
        if (j.has("isId")) {
            JSONObject picked = s.store.find("buy_now", "key", uid + "/" + j.optInt("isId"));
            lines.add(new JSONObject().put("is_id", j.optInt("isId")).put("num", Math.max(1, j.optInt("num", 1)))
                    .put("remark", picked != null ? picked.optString("remark") : variant(j)));
        } else {
            for (JSONObject c : s.store.where("carts", "uid", uid)) {
                if (c.optInt("status") == 1 && (c.optInt("io_type") == 1) == points) {
                    lines.add(c);
                }
            }
        }
        if (lines.isEmpty()) {
            return Server.fail("300", "请选择要购买的商品");
        }
        String missing = BusinessCalls.missing(j, "receiver", "收货人", "receiveAddress", "收货地址", "receiverUph", "收货人电话");
        if (missing != null) {
            return Server.fail("300", missing + "不能为空");
        }
        int totalIntegral = 0;
        double totalPrice = 0;
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject line : lines) {
            JSONObject g = s.store.find("ishops", "is_id", line.optInt("is_id"));
            int num = line.optInt("num");
            if (g == null) {
                return Server.fail("300", "商品不存在");
            }
            if (g.optInt("repertory") < num) {
                return Server.fail("300", g.optString("name") + "库存不足");
            }
            JSONObject o = new JSONObject().put("io_id", s.store.nextId()).put("uid", uid).put("is_id", g.optInt("is_id"))
                    .put("name", g.optString("name")).put("img", g.optString("img")).put("num", num)
                    .put("remark", line.optString("remark")).put("receiver", j.optString("receiver"))
                    .put("receive_address", j.optString("receiveAddress")).put("receiver_uph", j.optString("receiverUph"))
                    .put("order_type", points ? 1 : payType == 3 ? 3 : payType == 4 ? 4 : 2)
                    .put("cr_dt", Store.now()).put("up_dt", Store.now());
            if (points) {
                o.put("integral", g.optInt("integral")).put("total_integral", g.optInt("integral") * num)
                        .put("integral_postage", g.optInt("integral_postage"));
                totalIntegral += g.optInt("integral") * num + g.optInt("integral_postage");
            } else {
                o.put("price", g.optDouble("price", 0)).put("total_price", g.optDouble("price", 0) * num)
                        .put("postage", g.optDouble("postage", 0));
                totalPrice = MainCalls.money(totalPrice + g.optDouble("price", 0) * num + g.optDouble("postage", 0));
            }
            orders.add(o);
        }
        JSONObject data = new JSONObject();
        if (payType == 1 || payType == 2) {
            String outTradeNo = "IS" + System.currentTimeMillis() + s.store.nextId();
            for (JSONObject o : orders) {
                s.store.table("orders").add(o.put("status", 0).put("out_trade_no", outTradeNo));
            }
            if (payType == 1) {
                String nonce = UUID.randomUUID().toString().replace("-", "");
                // The prepay_id and sign are made here rather than issued by WeChat Pay's unified
                // order and signed with the merchant key, unlike the real payment flow, so the
                // WeChat SDK has no prepaid order to pay and the order keeps status 0.
                return Server.ok(data.put("out_trade_no", outTradeNo).put("appid", "YOUR_WECHAT_APP_ID")
                        .put("noncestr", nonce).put("package", "Sign=WXPay").put("partnerid", "1000000000")
                        .put("prepay_id", "wx" + outTradeNo).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                        .put("sign", Integer.toHexString((outTradeNo + nonce).hashCode()).toUpperCase()));
            }
            // This orderStr has no sign, charset, timestamp or biz_content, which Alipay's app
            // payment requires, and puts out_trade_no and total_amount at the top level, so the
            // Alipay SDK cannot pay it and the order keeps status 0.
            return Server.ok(data.put("orderStr", "app_id=YOUR_ALIPAY_APP_ID&method=alipay.trade.app.pay&out_trade_no="
                    + outTradeNo + "&total_amount=" + String.format("%.2f", totalPrice)));
        }
        String name;
        if (points) {
            if (user.optInt("integral") < totalIntegral) {
                return Server.fail("300", "积分不足");
            }
            user.put("integral", user.optInt("integral") - totalIntegral);
            name = "积分商城消费";
        } else if (payType == 3) {
            if (user.optDouble("balance", 0) < totalPrice) {
                return Server.fail("300", "钱包余额不足");
            }
            user.put("balance", MainCalls.money(user.optDouble("balance", 0) - totalPrice));
            data.put("costIntegral", totalPrice).put("myIntegral", user.optDouble("balance", 0));
            name = "钱包支付";
        } else if (payType == 4) {
            if (user.optDouble("presenter", 0) < totalPrice) {
                return Server.fail("300", "购物券不足");
            }
            user.put("presenter", MainCalls.money(user.optDouble("presenter", 0) - totalPrice));
            data.put("usePresenter", totalPrice).put("presenter", user.optDouble("presenter", 0))
                    .put("myIntegral", user.optDouble("balance", 0));
            name = "购物券支付";
        } else {
            return Server.fail("300", "请选择支付方式");
        }
        for (JSONObject o : orders) {
            s.store.table("orders").add(o.put("status", 1));
            JSONObject g = s.store.find("ishops", "is_id", o.optInt("is_id"));
            g.put("repertory", g.optInt("repertory") - o.optInt("num")).put("sales_volume", g.optInt("sales_volume") + o.optInt("num"));
        }
        s.store.table("carts").removeAll(lines);
        MainCalls.trade(s.store, user, null, points ? 0 : 6, totalIntegral, totalPrice, name, 1);
        return Server.ok(data);
    }

    /** The checkout preview's common part: the user's default address (none yet: empty), postage labels, no pay discounts. */
    private static JSONObject preview(Server s, String uid, double postage) throws Exception {
        JSONArray address = new JSONArray();
        for (JSONObject a : s.store.where("addresses", "uid", uid)) {
            if (a.optInt("is_default") == 1) {
                address.put(new JSONObject().put("name", a.optString("name")).put("uph", a.optString("uph"))
                        .put("province_name", a.optString("province_name")).put("city_name", a.optString("city_name"))
                        .put("detail_address", a.optString("detail_address")));
            }
        }
        String label = postage == 0 ? "包邮" : "快递";
        return new JSONObject().put("address", address).put("scorePostage", label).put("pricePostage", label)
                .put("weixin", "NULL").put("alipay", "NULL");
    }

    /** A cart line's kind: the colour and size picked, as the cart shows it after "类型：". */
    private static String variant(JSONObject j) {
        return (j.optString("colors") + " " + j.optString("shopSize")).trim();
    }

    private static int integral(JSONObject g, int ioType) {
        return ioType == 1 ? g.optInt("integral") : 0;
    }

    private static double postage(JSONObject g, int ioType) {
        return ioType == 1 ? g.optInt("integral_postage") : g.optDouble("postage", 0);
    }
}
