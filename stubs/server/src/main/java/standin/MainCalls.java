// Stand-in for the app server: see Server.java. The main/* calls of the wallet, points, payments and the team.
// Trades: trade_type codes as the app labels them (points list 0,3,7,14; cash list 1,2,4,5,6,8,9,11,12; a business's
// bill 0 points transfer, 1 cash, 2 withdrawal); rows of a business's bill carry "wallet":"business".
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

class MainCalls {

    static final List<Integer> POINT_TYPES = Arrays.asList(0, 3, 7, 14);
    static final List<Integer> CASH_TYPES = Arrays.asList(1, 2, 4, 5, 6, 8, 9, 11, 12);

    private static final String[] USER_KEYS = {"trade_id", "trade_type", "integral", "price", "name", "status", "crtime"};
    private static final String[] BILL_KEYS = {"trade_type", "integral", "price", "crtime", "nick", "portrait"};

    static void register(final Server s) {
        s.on("main/versionsUpgrade", r -> {
            JSONObject version = s.store.find("versions", "type", r.json.optInt("type", 1));
            if (version == null) {
                return Server.fail("101", "没有版本信息");
            }
            return Server.ok(new JSONObject().put("version", version.getString("version")).put("url", version.getString("url")));
        });

        s.on("main/myWallet", r -> {
            JSONObject user = s.store.find("users", "uid", r.json.optString("uid"));
            if (user == null) {
                return Server.fail("101", "用户不存在");
            }
            double income = 0, withdrawn = 0, pending = 0, expenseBonus = 0, profitBonus = 0;
            for (JSONObject t : userTrades(s.store, user, CASH_TYPES)) {
                int type = t.optInt("trade_type");
                double price = t.optDouble("price", 0);
                if (type == 4 || type == 5 || type == 11 || type == 12) {
                    income += price;
                }
                if (type == 4 || type == 11) {
                    expenseBonus += price;
                }
                if (type == 5) {
                    profitBonus += price;
                }
                if (type == 2 && t.optInt("status") == 1) {
                    withdrawn += price;
                }
                if (type == 2 && t.optInt("status") == 0) {
                    pending += price;
                }
            }
            double balance = user.optDouble("balance", 0);
            return Server.ok(new JSONObject().put("balance", balance).put("usePresenter", user.optDouble("presenter", 0))
                    .put("ljsr", money(income)).put("ktx", balance).put("ytx", money(withdrawn)).put("txz", money(pending))
                    .put("userExpenseBonus", money(expenseBonus)).put("businessProfitBonus", money(profitBonus))
                    .put("uph", user.optString("uph")));
        });

        // withdrawal from the user's wallet, or (with businessId, PostCashActivity opened from the merchant's bill)
        // from the wallet of the business the user owns; the app sends a fixed businessId, so the owner decides
        s.on("main/addTrade", r -> {
            JSONObject user = s.store.find("users", "uid", r.json.optString("uid"));
            if (user == null) {
                return Server.fail("101", "用户不存在");
            }
            double price = r.json.optDouble("price", 0);
            if (!(price > 0)) {
                return Server.fail("101", "提现金额不正确");
            }
            if (!user.optString("pwd").equals(r.json.optString("pwd"))) {
                return Server.fail("101", "登录密码错误");
            }
            if (r.json.optString("bankCardNumbers").trim().isEmpty() || r.json.optString("openAccountName").trim().isEmpty()) {
                return Server.fail("101", "请填写完整的银行卡信息");
            }
            JSONObject wallet = user;
            JSONObject business = null;
            if (r.json.has("businessId")) {
                business = s.store.find("businesses", "uid", user.getString("uid"));
                if (business == null) {
                    return Server.fail("101", "您还不是商家");
                }
                wallet = business;
            }
            if (price > wallet.optDouble("balance", 0)) {
                return Server.fail("101", "余额不足");
            }
            wallet.put("balance", money(wallet.optDouble("balance", 0) - price));
            JSONObject trade = trade(s.store, user, business, 2, 0, price, "提现", 0)
                    .put("accountType", r.json.optInt("accountType")).put("bankCardNumbers", r.json.optString("bankCardNumbers"))
                    .put("bankCardName", r.json.optString("bankCardName"))
                    .put("openAccountName", r.json.optString("openAccountName"));
            if (business != null) {
                trade.put("wallet", "business");
            }
            return Server.ok(null);
        });

        s.on("main/myIntegral", r -> {
            JSONObject user = s.store.find("users", "uid", r.json.optString("uid"));
            if (user == null) {
                return Server.fail("101", "用户不存在");
            }
            List<JSONObject> trades = userTrades(s.store, user, POINT_TYPES);
            Collections.reverse(trades);
            return Server.ok(new JSONObject().put("integral", user.optInt("integral"))
                    .put("list", page(listed(trades, USER_KEYS), r.json)));
        });

        s.on("main/myCashIntegral", r -> {
            JSONObject user = s.store.find("users", "uid", r.json.optString("uid"));
            if (user == null) {
                return Server.fail("101", "用户不存在");
            }
            List<JSONObject> trades = userTrades(s.store, user, CASH_TYPES);
            Collections.reverse(trades);
            return Server.ok(new JSONObject().put("list", page(listed(trades, USER_KEYS), r.json)));
        });

        s.on("main/clickDepositList", r -> {
            JSONArray info = new JSONArray();
            for (JSONObject option : s.store.table("deposit_options")) {
                info.put(option.getString("text"));
            }
            return Server.ok(new JSONObject().put("info", info));
        });

        // top up vouchers through WeChat/Alipay: the order stays unpaid
        s.on("main/deposit", r -> {
            JSONObject user = s.store.find("users", "uid", r.json.optString("uid"));
            if (user == null) {
                return Server.fail("101", "用户不存在");
            }
            double price = r.json.optDouble("price", 0);
            if (!(price > 0)) {
                return Server.fail("101", "充值金额不正确");
            }
            return unpaidOrder(s.store, r.json.optInt("payType"), price, "充值",
                    new JSONObject().put("uid", user.getString("uid")).put("kind", "deposit"));
        });

        // pay a merchant in cash through WeChat/Alipay: the order stays unpaid
        s.on("main/initUnifiedOrder", r -> {
            JSONObject user = s.store.find("users", "uid", r.json.optString("uid"));
            JSONObject business = s.store.find("businesses", "business_id", r.json.optString("businessId"));
            if (user == null || business == null) {
                return Server.fail("101", user == null ? "用户不存在" : "商家不存在");
            }
            double price = r.json.optDouble("price", 0);
            if (!(price > 0)) {
                return Server.fail("101", "支付金额不正确");
            }
            return unpaidOrder(s.store, r.json.optInt("payType"), price, business.optString("name"),
                    new JSONObject().put("uid", user.getString("uid")).put("kind", "business")
                            .put("business_id", business.optInt("business_id")));
        });

        s.on("main/getTransferAccountsInfo", r -> {
            JSONObject b = s.store.find("businesses", "business_id", r.json.optString("businessId"));
            if (b == null) {
                return Server.fail("101", "商家不存在");
            }
            return Server.ok(new JSONObject().put("name", b.optString("name")).put("province", b.optString("province"))
                    .put("city", b.optString("city")).put("area", b.optString("area")).put("address", b.optString("address"))
                    .put("sub_type_name", b.optString("sub_type_name")).put("star_level", b.optInt("star_level"))
                    .put("cover", b.optString("cover")).put("business_id", b.optInt("business_id"))
                    .put("per_capita", b.optInt("per_capita")));
        });

        // pay a merchant in points: the user's points go to the business, a trade on each side
        s.on("main/transferAccounts", r -> {
            JSONObject user = s.store.find("users", "uid", r.json.optString("uid"));
            JSONObject business = s.store.find("businesses", "business_id", r.json.optString("businessId"));
            if (user == null || business == null) {
                return Server.fail("101", user == null ? "用户不存在" : "商家不存在");
            }
            int integral;
            try {
                integral = Integer.parseInt(r.json.optString("integral").trim());
            } catch (NumberFormatException e) {
                integral = 0;
            }
            if (integral <= 0) {
                return Server.fail("101", "请输入正确的积分数");
            }
            if (integral > user.optInt("integral")) {
                return Server.fail("101", "积分不足");
            }
            user.put("integral", user.optInt("integral") - integral);
            business.put("integral", business.optInt("integral") + integral);
            String name = "积分转账-" + business.optString("name");
            trade(s.store, user, business, 0, integral, 0, name, 1);
            trade(s.store, user, business, 0, integral, 0, name, 1).put("wallet", "business");
            return Server.ok(new JSONObject().put("costIntegral", integral).put("residueIntegral", user.optInt("integral")));
        });

        s.on("main/myTeam", r -> {
            JSONObject user = s.store.find("users", "uid", r.json.optString("uid"));
            if (user == null) {
                return Server.fail("101", "用户不存在");
            }
            List<JSONObject> direct = referred(s.store, user);
            JSONObject referrer = user.optString("referrer").isEmpty() ? null
                    : s.store.find("users", "vid", user.optString("referrer"));
            double expenseBonus = 0, profitBonus = 0;
            for (JSONObject t : userTrades(s.store, user, CASH_TYPES)) {
                int type = t.optInt("trade_type");
                if (type == 4 || type == 11) {
                    expenseBonus += t.optDouble("price", 0);
                } else if (type == 5) {
                    profitBonus += t.optDouble("price", 0);
                }
            }
            return Server.ok(new JSONObject().put("userCount", recommended(direct, 1).size())
                    .put("businessCount", recommended(direct, 2).size())
                    .put("upUserCount", recommended(direct, 3).size())
                    .put("xfsCount", recommended(direct, 4).size())
                    .put("teams", direct.size()).put("count", team(s.store, user))
                    .put("referrerUser", referrer == null ? "无" : referrer.optString("nick"))
                    .put("level", user.optInt("level", 1))
                    .put("businessProfitBonus", new JSONObject().put("price", money(profitBonus)))
                    .put("userExpenseBonus", new JSONObject().put("price", money(expenseBonus))));
        });

        // the users who named me as referrer, of one kind: 1 普通代理商, 2 商家, 3 高级代理商, 4 消费商
        s.on("main/myRecommendUB", r -> {
            JSONObject user = s.store.find("users", "uid", r.json.optString("uid"));
            if (user == null) {
                return Server.fail("101", "用户不存在");
            }
            int kind = r.json.optInt("status");
            List<JSONObject> found = recommended(referred(s.store, user), kind);
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject u : found) {
                JSONObject item = new JSONObject().put("nick", u.optString("nick")).put("register_dt", u.optString("crtime"));
                JSONObject business = s.store.find("businesses", "uid", u.getString("uid"));
                if (kind == 2 && business != null) {
                    item.put("name", business.optString("name"));
                }
                items.add(item);
            }
            JSONObject referrer = user.optString("referrer").isEmpty() ? null
                    : s.store.find("users", "vid", user.optString("referrer"));
            JSONObject myInfo = new JSONObject().put("nick", user.optString("nick"))
                    .put("referrer_nick", referrer == null ? "无" : referrer.optString("nick"))
                    .put("register_dt", user.optString("crtime"));
            myInfo.put(kind == 2 ? "business_count" : "user_count", found.size());
            return Server.ok(new JSONObject().put("list", page(items, r.json)).put("myInfo", myInfo));
        });

        s.on("main/myBusinessWallet", r -> {
            JSONObject user = s.store.find("users", "uid", r.json.optString("uid"));
            JSONObject business = user == null ? null : s.store.find("businesses", "uid", user.getString("uid"));
            if (business == null) {
                return Server.fail("101", "您还不是商家");
            }
            List<JSONObject> trades = new ArrayList<>();
            for (JSONObject t : s.store.where("trades", "business_id", business.optInt("business_id"))) {
                if ("business".equals(t.optString("wallet"))) {
                    trades.add(t);
                }
            }
            // newest first for the page, then in time order: the screen reverses the list
            Collections.reverse(trades);
            List<JSONObject> list = new ArrayList<>();
            JSONArray paged = page(listed(trades, BILL_KEYS), r.json);
            for (int i = paged.length() - 1; i >= 0; i--) {
                list.add(paged.getJSONObject(i));
            }
            return Server.ok(new JSONObject().put("userInfo", business.optDouble("balance", 0))
                    .put("uph", user.optString("uph")).put("tradeList", new JSONArray(list)));
        });
    }

    /** The user's own trades (not a business's bill) of the given codes, in time order. */
    static List<JSONObject> userTrades(Store store, JSONObject user, List<Integer> types) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject t : store.where("trades", "uid", user.getString("uid"))) {
            if (!"business".equals(t.optString("wallet")) && types.contains(t.optInt("trade_type"))) {
                found.add(t);
            }
        }
        return found;
    }

    /** Records a trade of the user (and business, or none); integral and price are positive amounts. */
    static JSONObject trade(Store store, JSONObject user, JSONObject business, int type, int integral, double price,
                            String name, int status) throws Exception {
        JSONObject t = new JSONObject().put("trade_id", store.nextId()).put("uid", user.getString("uid"))
                .put("business_id", business == null ? 0 : business.optInt("business_id")).put("trade_type", type)
                .put("integral", integral).put("price", money(price)).put("name", name).put("status", status)
                .put("crtime", Store.now()).put("nick", user.optString("nick")).put("portrait", user.optString("portrait"));
        store.table("trades").add(t);
        return t;
    }

    /** The rows with just the keys a list shows. */
    static List<JSONObject> listed(List<JSONObject> rows, String[] keys) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows) {
            out.add(new JSONObject(row, keys));
        }
        return out;
    }

    /** The rows of the page asked for by {page, rows}. */
    static JSONArray page(List<JSONObject> rows, JSONObject req) {
        int size = Math.max(1, req.optInt("rows", 10));
        int from = Math.max(0, req.optInt("page", 1) - 1) * size;
        JSONArray out = new JSONArray();
        for (int i = from; i < rows.size() && i < from + size; i++) {
            out.put(rows.get(i));
        }
        return out;
    }

    /**
     * An unpaid WeChat (payType 1) or Alipay (payType 2) order: recorded in "payments" with status 0; nothing pays
     * it here, so no balance changes.
     */
    static JSONObject unpaidOrder(Store store, int payType, double price, String subject, JSONObject payment)
            throws Exception {
        if (payType != 1 && payType != 2) {
            return Server.fail("101", "请选择支付方式");
        }
        String outTradeNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + store.nextId();
        payment.put("out_trade_no", outTradeNo).put("pay_type", payType).put("price", money(price))
                .put("subject", subject).put("status", 0).put("crtime", Store.now());
        store.table("payments").add(payment);
        JSONObject data = new JSONObject();
        if (payType == 1) {
            String nonce = UUID.randomUUID().toString().replace("-", "");
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            // The prepay id is built locally from the trade number. With WeChat Pay, the prepay id
            // comes back from WeChat's unified order call, so an id made this way is not one
            // WeChat has issued.
            String prepayId = "wx" + outTradeNo;
            // The MD5 is taken over the sorted fields alone and then uppercased. WeChat Pay's app
            // signing also appends "&key=" and the merchant's API key to this string before
            // hashing, so a sign computed here will not match what WeChat computes for the same
            // fields.
            String signed = "appid=YOUR_WECHAT_APP_ID&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=standin"
                    + "&prepayid=" + prepayId + "&timestamp=" + timestamp;
            String sign = String.format("%032X", new BigInteger(1,
                    MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8))));
            data.put("out_trade_no", outTradeNo).put("appid", "YOUR_WECHAT_APP_ID").put("noncestr", nonce)
                    .put("package", "Sign=WXPay").put("partnerid", "standin").put("sign", sign)
                    .put("prepay_id", prepayId).put("timestamp", timestamp);
        } else {
            // The orderStr is a bare query of out_trade_no, total_amount and subject, with no
            // app_id, method, biz_content or sign. The order string that Alipay's app SDK is given
            // is normally built and signed by the merchant's server, and the SDK rejects one
            // without a signature.
            data.put("out_trade_no", outTradeNo).put("orderStr", "out_trade_no=" + outTradeNo + "&total_amount="
                    + String.format("%.2f", money(price)) + "&subject=" + subject);
        }
        return Server.ok(data);
    }

    /** Users whose referrer is this user's member number. */
    static List<JSONObject> referred(Store store, JSONObject user) {
        String vid = user.optString("vid");
        return vid.isEmpty() ? new ArrayList<JSONObject>() : store.where("users", "referrer", vid);
    }

    /** Of the referred users, one kind: 1 level 2, 2 merchants (status 1/2), 3 level 4, 4 level 1. */
    static List<JSONObject> recommended(List<JSONObject> direct, int kind) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject u : direct) {
            int level = u.optInt("level", 1);
            int status = u.optInt("status", -1);
            if ((kind == 1 && level == 2) || (kind == 2 && (status == 1 || status == 2))
                    || (kind == 3 && level == 4) || (kind == 4 && level == 1)) {
                found.add(u);
            }
        }
        return found;
    }

    /** Everyone below the user in the referral tree. */
    static int team(Store store, JSONObject user) {
        Set<String> seen = new HashSet<>();
        List<JSONObject> todo = new ArrayList<>(referred(store, user));
        while (!todo.isEmpty()) {
            JSONObject u = todo.remove(todo.size() - 1);
            if (seen.add(u.optString("uid"))) {
                todo.addAll(referred(store, u));
            }
        }
        return seen.size();
    }

    static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
