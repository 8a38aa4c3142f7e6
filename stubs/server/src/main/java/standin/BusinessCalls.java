// Stand-in for the app server: see Server.java. Businesses: home, types, lists, nearby, detail, the merchant's own
// store front and goods, collections and comments.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class BusinessCalls {

    static void register(final Server s) {
        s.on("main/home", r -> {
            JSONObject j = r.json;
            List<JSONObject> found = visible(s);
            String city = j.optString("city");
            if (!j.has("lng") && city.contains(",")) {
                List<JSONObject> inCity = new ArrayList<>();
                for (JSONObject b : found) {
                    if (city.contains(b.optString("city")) && city.contains(b.optString("province"))) {
                        inCity.add(b);
                    }
                }
                found = inCity;
            }
            sortByDistance(found, j);
            JSONArray businesses = new JSONArray();
            for (JSONObject b : paged(found, j)) {
                businesses.put(listItem(b, j));
            }
            List<JSONObject> goods = new ArrayList<>(s.store.table("ishops"));
            Collections.sort(goods, Comparator.comparingInt((JSONObject g) -> -g.optInt("sales_volume")));
            JSONArray shops = new JSONArray();
            for (JSONObject g : goods.subList(0, Math.min(10, goods.size()))) {
                shops.put(new JSONObject().put("img", g.optString("img")).put("is_id", g.optInt("is_id"))
                        .put("name", g.optString("name")).put("integral", g.optInt("integral"))
                        .put("remark", g.optString("remark")).put("type", g.optInt("type"))
                        .put("price", g.optDouble("price", 0)));
            }
            return Server.ok(new JSONObject().put("favorBusinessList", businesses).put("favorIntegralShops", shops));
        });

        s.on("business/getBusTypes", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject t : s.store.table("business_types")) {
                list.put(new JSONObject().put("id", t.optInt("id")).put("name", t.optString("name"))
                        .put("icon", t.optString("icon")));
            }
            return Server.ok(new JSONObject().put("list", list));
        });

        s.on("business/getSubBusTypes", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject t : s.store.where("business_sub_types", "type_id", r.json.optString("typeId"))) {
                list.put(new JSONObject().put("id", t.optInt("id")).put("name", t.optString("name")));
            }
            return Server.ok(new JSONObject().put("list", list));
        });

        s.on("main/allClassify", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject t : s.store.table("business_types")) {
                List<JSONObject> subs = s.store.where("business_sub_types", "type_id", t.optInt("id"));
                if (subs.isEmpty()) {
                    continue;
                }
                JSONArray stList = new JSONArray();
                for (JSONObject st : subs) {
                    stList.put(new JSONObject().put("id", st.optInt("id")).put("name", st.optString("name")));
                }
                list.put(new JSONObject().put("id", t.optInt("id")).put("icon", t.optString("icon"))
                        .put("name", t.optString("name")).put("stList", stList));
            }
            return Server.ok(new JSONObject().put("list", list));
        });

        s.on("main/getBusinessList", r -> {
            JSONObject j = r.json;
            int typeId = j.optInt("typeId");
            String name = j.optString("name");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject b : visible(s)) {
                if ((typeId == 0 || b.optInt("type_id") == typeId || b.optInt("sub_type_id") == typeId)
                        && b.optString("name").contains(name)) {
                    found.add(b);
                }
            }
            int sort = j.optInt("sort");
            if (sort == 1) {
                Collections.sort(found, Comparator.comparingInt((JSONObject b) -> -b.optInt("star_level")));
            } else if (sort == 2) {
                Collections.sort(found, Comparator.comparingInt((JSONObject b) -> -sales(s, b)));
            } else if (sort == 3) {
                Collections.sort(found, Comparator.comparingDouble((JSONObject b) -> b.optDouble("per_capita", 0)));
            } else {
                sortByDistance(found, j);
            }
            JSONArray list = new JSONArray();
            for (JSONObject b : paged(found, j)) {
                list.put(listItem(b, j));
            }
            return Server.ok(new JSONObject().put("list", list));
        });

        s.on("business/nearby", r -> {
            JSONObject j = r.json;
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject b : visible(s)) {
                if (b.optString("name").contains(j.optString("name"))) {
                    found.add(b);
                }
            }
            sortByDistance(found, j);
            JSONArray list = new JSONArray();
            for (JSONObject b : paged(found, j)) {
                list.put(listItem(b, j));
            }
            return Server.ok(new JSONObject().put("busList", list));
        });

        s.on("main/getBusinessDetail", r -> {
            JSONObject b = s.store.find("businesses", "business_id", r.json.optString("businessId"));
            if (b == null) {
                return Server.fail("300", "商家不存在");
            }
            int id = b.optInt("business_id");
            JSONArray pictures = new JSONArray();
            for (String path : b.optString("cover").split(",")) {
                if (!path.isEmpty()) {
                    pictures.put(new JSONObject().put("bp_url", path));
                }
            }
            JSONArray shops = new JSONArray();
            List<JSONObject> meals = s.store.where("business_shops", "business_id", id);
            for (JSONObject bs : meals.subList(0, Math.min(3, meals.size()))) { // the rest behind "see more"
                shops.put(shopItem(bs));
            }
            List<JSONObject> all = comments(s, "business_id", id);
            JSONArray comments = new JSONArray();
            for (JSONObject c : commentPage(all, 1, 10)) {
                comments.put(commentItem(c));
            }
            boolean collected = false;
            for (JSONObject c : s.store.where("collects", "business_id", id)) {
                collected |= c.optString("uid").equals(r.json.optString("uid"));
            }
            return Server.ok(new JSONObject().put("rebate", b.optString("rebate")).put("name", b.optString("name"))
                    .put("tel", b.optString("tel")).put("province", b.optString("province"))
                    .put("city", b.optString("city")).put("area", b.optString("area"))
                    .put("address", b.optString("address")).put("sub_type_name", b.optString("sub_type_name"))
                    .put("lon", b.optDouble("lon", 0)).put("lat", b.optDouble("lat", 0))
                    .put("star_level", b.optInt("star_level")).put("cover", b.optString("cover"))
                    .put("business_id", id).put("per_capita", (int) b.optDouble("per_capita", 0))
                    .put("isCollect", collected ? 1 : 0).put("commentCount", all.size())
                    .put("pictures", pictures).put("shops", shops).put("comments", comments));
        });

        s.on("main/getBusinessMoreShops", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject bs : paged(s.store.where("business_shops", "business_id", r.json.optString("businessId")), r.json)) {
                list.put(shopItem(bs));
            }
            return Server.ok(new JSONObject().put("list", list));
        });

        s.on("main/getBusinessMoreShopComms", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject c : commentPage(comments(s, "business_id", r.json.optString("businessId")),
                    r.json.optInt("page", 1), Math.max(1, r.json.optInt("rows", 10)))) {
                list.put(commentItem(c));
            }
            return Server.ok(new JSONObject().put("list", list));
        });

        s.on("business/getMyBussinessInfo", r -> {
            JSONObject b = s.store.find("businesses", "uid", r.json.optString("uid"));
            if (b == null) {
                return Server.fail("300", "您还没有申请店铺");
            }
            JSONArray pictures = new JSONArray();
            for (String path : b.optString("cover").split(",")) {
                if (!path.isEmpty()) {
                    pictures.put(new JSONObject().put("bp_url", path));
                }
            }
            return Server.ok(new JSONObject().put("business_id", b.optInt("business_id"))
                    .put("name", b.optString("name")).put("uph", b.optString("uph")).put("owner", b.optString("owner"))
                    .put("tel", b.optString("tel")).put("address", b.optString("address"))
                    .put("type_id", b.optInt("type_id")).put("sub_type_id", b.optInt("sub_type_id"))
                    .put("type_name", b.optString("type_name")).put("sub_type_name", b.optString("sub_type_name"))
                    .put("province_id", b.optInt("province_id")).put("city_id", b.optInt("city_id"))
                    .put("province", b.optString("province")).put("city", b.optString("city"))
                    .put("cover", firstPath(b.optString("cover"))).put("pictures", pictures));
        });

        s.on("business/addOrUpBusiness", r -> {
            JSONObject j = r.json;
            boolean edit = j.optInt("status") == 1;
            String missing = edit
                    ? missing(j, "businessId", "店铺", "address", "所在地区", "tel", "门店联系电话", "provinceId", "省市",
                    "cityId", "省市", "cover", "店面形象照", "typeId", "商家分类", "subTypeId", "商家分类")
                    : missing(j, "uid", "用户", "name", "店铺名称", "owner", "负责人", "uph", "负责人联系电话",
                    "provinceId", "省市", "cityId", "省市", "address", "所在地区", "tel", "门店联系电话",
                    "discount", "折扣", "cover", "店面形象照", "typeId", "商家分类", "subTypeId", "商家分类");
            if (missing != null) {
                return Server.fail("300", missing + "不能为空");
            }
            JSONObject type = s.store.find("business_types", "id", j.optString("typeId"));
            JSONObject sub = s.store.find("business_sub_types", "id", j.optString("subTypeId"));
            if (type == null || sub == null || sub.optInt("type_id") != type.optInt("id")) {
                return Server.fail("300", "请选择正确的商家分类");
            }
            JSONObject b;
            if (edit) {
                b = s.store.find("businesses", "business_id", j.optString("businessId"));
                if (b == null || !b.optString("uid").equals(j.optString("uid", b.optString("uid")))) {
                    return Server.fail("300", "店铺不存在");
                }
            } else {
                JSONObject user = s.store.find("users", "uid", j.optString("uid"));
                if (user == null) {
                    return Server.fail("300", "用户不存在");
                }
                b = s.store.find("businesses", "uid", j.optString("uid"));
                if (b != null && b.optInt("status") != 4) {
                    return Server.fail("300", "您已提交过入驻申请");
                }
                if (b == null) {
                    b = new JSONObject().put("business_id", s.store.nextId()).put("uid", j.optString("uid"))
                            .put("area", "").put("star_level", 0).put("per_capita", 0.0).put("balance", 0.0)
                            .put("integral", 0);
                    s.store.table("businesses").add(b);
                }
                b.put("name", j.optString("name")).put("owner", j.optString("owner")).put("uph", j.optString("uph"))
                        .put("rebate", j.optString("discount")).put("status", 0).put("crtime", Store.now());
                user.put("status", 0);
            }
            b.put("address", j.optString("address")).put("tel", j.optString("tel")).put("cover", j.optString("cover"))
                    .put("province_id", j.optInt("provinceId")).put("city_id", j.optInt("cityId"))
                    .put("province", name(s, "provinces", j.optString("provinceId"), "province"))
                    .put("city", name(s, "citys", j.optString("cityId"), "city"))
                    .put("type_id", type.optInt("id")).put("type_name", type.optString("name"))
                    .put("sub_type_id", sub.optInt("id")).put("sub_type_name", sub.optString("name"));
            if (j.optDouble("lon", 0) != 0 || j.optDouble("lat", 0) != 0 || !edit) {
                b.put("lon", j.optDouble("lon", 0)).put("lat", j.optDouble("lat", 0));
            }
            return Server.ok(null);
        });

        s.on("business/getBusinessShops", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject bs : paged(s.store.where("business_shops", "business_id", r.json.optString("businessId")), r.json)) {
                list.put(shopItem(bs));
            }
            return Server.ok(new JSONObject().put("list", list));
        });

        s.on("business/addOrUpBusinessShop", r -> {
            JSONObject j = r.json;
            String missing = missing(j, "name", "商品名称", "price", "商品价格", "url", "商品图像");
            if (missing != null) {
                return Server.fail("300", missing + "不能为空");
            }
            double price;
            try {
                price = Double.parseDouble(j.optString("price").trim());
            } catch (NumberFormatException e) {
                return Server.fail("300", "请输入正确的商品价格");
            }
            JSONObject bs;
            if (j.has("bsId")) {
                bs = s.store.find("business_shops", "bs_id", j.optString("bsId"));
                if (bs == null) {
                    return Server.fail("300", "商品不存在");
                }
            } else {
                if (s.store.find("businesses", "business_id", j.optString("businessId")) == null) {
                    return Server.fail("300", "店铺不存在");
                }
                bs = new JSONObject().put("bs_id", s.store.nextId()).put("business_id", j.optInt("businessId"));
                s.store.table("business_shops").add(bs);
            }
            bs.put("name", j.optString("name")).put("remark", j.optString("remark")).put("price", price)
                    .put("url", j.optString("url"));
            return Server.ok(null);
        });

        s.on("business/delBusinessShop", r -> {
            JSONObject bs = s.store.find("business_shops", "bs_id", r.json.optString("bsId"));
            if (bs == null) {
                return Server.fail("300", "商品不存在");
            }
            s.store.table("business_shops").remove(bs);
            return Server.ok(null);
        });

        s.on("business/myCollects", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject c : s.store.where("collects", "uid", r.json.optString("uid"))) {
                JSONObject b = s.store.find("businesses", "business_id", c.optInt("business_id"));
                if (b != null) {
                    list.put(new JSONObject().put("bp_url", firstPath(b.optString("cover")))
                            .put("address", b.optString("address")).put("collect_id", c.optInt("collect_id"))
                            .put("crtime", c.optString("crtime")).put("name", b.optString("name"))
                            .put("star_level", b.optInt("star_level")).put("tel", b.optString("tel"))
                            .put("business_id", b.optInt("business_id")));
                }
            }
            return Server.ok(new JSONObject().put("list", list));
        });

        s.on("business/addOrDelBusinessCollect", r -> {
            JSONObject j = r.json;
            String uid = j.optString("uid");
            if (j.has("collectId")) {
                JSONObject c = s.store.find("collects", "collect_id", j.optString("collectId"));
                if (c == null || !c.optString("uid").equals(uid)) {
                    return Server.fail("300", "收藏不存在");
                }
                s.store.table("collects").remove(c);
                return Server.ok(null);
            }
            JSONObject b = s.store.find("businesses", "business_id", j.optString("businessId"));
            if (b == null || s.store.find("users", "uid", uid) == null) {
                return Server.fail("300", "商家不存在");
            }
            for (JSONObject c : s.store.where("collects", "uid", uid)) {
                if (c.optInt("business_id") == b.optInt("business_id")) {
                    return Server.ok(null);
                }
            }
            s.store.table("collects").add(new JSONObject().put("collect_id", s.store.nextId()).put("uid", uid)
                    .put("business_id", b.optInt("business_id")).put("crtime", Store.now()));
            return Server.ok(null);
        });

        s.on("business/addOrDelBusinessComment", r -> {
            JSONObject j = r.json;
            if (!j.has("businessId")) {
                JSONObject c = s.store.find("comments", "cid", j.optString("cid"));
                if (c == null) {
                    return Server.fail("300", "评论不存在");
                }
                s.store.table("comments").remove(c);
                rate(s, c.optInt("business_id"));
                return Server.ok(null);
            }
            JSONObject b = s.store.find("businesses", "business_id", j.optString("businessId"));
            JSONObject user = s.store.find("users", "uid", j.optString("uid"));
            if (b == null || user == null) {
                return Server.fail("300", "商家不存在");
            }
            int star = j.optInt("starLevel");
            if (j.optString("content").trim().isEmpty() || star < 1 || star > 5) {
                return Server.fail("300", "请填写评论内容和星级");
            }
            s.store.table("comments").add(new JSONObject().put("cid", s.store.nextId())
                    .put("business_id", b.optInt("business_id")).put("uid", user.optString("uid"))
                    .put("nick", user.optString("nick")).put("portrait", user.optString("portrait"))
                    .put("content", j.optString("content")).put("star_level", star)
                    .put("per_capita", b.optDouble("per_capita", 0)).put("reply_content", "").put("crtime", Store.now()));
            rate(s, b.optInt("business_id"));
            return Server.ok(null);
        });

        s.on("business/getBusinessComments", r -> {
            JSONArray list = new JSONArray();
            if (r.json.has("uid")) {
                for (JSONObject c : comments(s, "uid", r.json.optString("uid"))) {
                    JSONObject b = s.store.find("businesses", "business_id", c.optInt("business_id"));
                    if (b != null) {
                        list.put(commentItem(c).put("cover", firstPath(b.optString("cover")))
                                .put("address", b.optString("address")).put("business_id", b.optInt("business_id"))
                                .put("name", b.optString("name")).put("tel", b.optString("tel")));
                    }
                }
            } else {
                for (JSONObject c : commentPage(comments(s, "business_id", r.json.optString("businessId")), 1, 10)) {
                    list.put(commentItem(c).put("uid", c.optString("uid")));
                }
            }
            return Server.ok(new JSONObject().put("list", list));
        });

        s.on("business/replyComment", r -> {
            JSONObject c = s.store.find("comments", "cid", r.json.optString("cid"));
            if (c == null) {
                return Server.fail("300", "评论不存在");
            }
            if (r.json.optString("content").trim().isEmpty()) {
                return Server.fail("300", "回复内容不能为空");
            }
            c.put("reply_content", r.json.optString("content"));
            return Server.ok(null);
        });
    }

    /** Businesses shown to users: approved ones (status 1 or 2). */
    private static List<JSONObject> visible(Server s) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject b : s.store.table("businesses")) {
            if (b.optInt("status") == 1 || b.optInt("status") == 2) {
                found.add(b);
            }
        }
        return found;
    }

    /** How often the business was paid: the points transfers and cash payments in its bill. */
    private static int sales(Server s, JSONObject b) {
        int count = 0;
        for (JSONObject t : s.store.where("trades", "business_id", b.optInt("business_id"))) {
            if ("business".equals(t.optString("wallet")) && t.optInt("trade_type") != 2) {
                count++;
            }
        }
        return count;
    }

    private static JSONObject listItem(JSONObject b, JSONObject j) throws Exception {
        JSONObject item = new JSONObject().put("name", b.optString("name")).put("province", b.optString("province"))
                .put("city", b.optString("city")).put("area", b.optString("area")).put("address", b.optString("address"))
                .put("sub_type_name", b.optString("sub_type_name")).put("star_level", b.optInt("star_level"))
                .put("cover", firstPath(b.optString("cover"))).put("business_id", b.optInt("business_id"))
                .put("per_capita", (int) b.optDouble("per_capita", 0)).put("rebate", b.optString("rebate"));
        if (j.has("lng") && j.has("lat")) {
            item.put("location", metres(j, b));
        }
        return item;
    }

    private static void sortByDistance(List<JSONObject> found, final JSONObject j) {
        if (j.has("lng") && j.has("lat")) {
            Collections.sort(found, Comparator.comparingInt((JSONObject b) -> metres(j, b)));
        }
    }

    /** Great-circle distance from the request's lng/lat to the business, in whole metres. */
    private static int metres(JSONObject j, JSONObject b) {
        double lat1 = Math.toRadians(j.optDouble("lat", 0));
        double lat2 = Math.toRadians(b.optDouble("lat", 0));
        double dLng = Math.toRadians(b.optDouble("lon", 0) - j.optDouble("lng", 0));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(Math.min(1, h))));
    }

    private static JSONObject shopItem(JSONObject bs) throws Exception {
        return new JSONObject().put("bs_id", bs.optInt("bs_id")).put("name", bs.optString("name"))
                .put("price", bs.optDouble("price", 0)).put("remark", bs.optString("remark")).put("url", bs.optString("url"));
    }

    /** A business's or a user's comments, newest first. */
    private static List<JSONObject> comments(Server s, String key, Object value) {
        List<JSONObject> found = s.store.where("comments", key, value);
        Collections.reverse(found);
        return found;
    }

    /** A business's comments as its three screens page them: page 1 is the first 10 (main/getBusinessDetail and
     *  business/getBusinessComments give it), page p > 1 of main/getBusinessMoreShopComms the rows after
     *  10 + (p - 2) * rows, whatever number of rows a screen asks for. */
    private static List<JSONObject> commentPage(List<JSONObject> all, int page, int rows) {
        int from = page < 2 ? 0 : 10 + (page - 2) * rows;
        int to = page < 2 ? 10 : from + rows;
        return all.subList(Math.min(from, all.size()), Math.min(to, all.size()));
    }

    private static JSONObject commentItem(JSONObject c) throws Exception {
        return new JSONObject().put("content", c.optString("content")).put("nick", c.optString("nick"))
                .put("crtime", c.optString("crtime")).put("cid", c.optInt("cid")).put("star_level", c.optInt("star_level"))
                .put("portrait", c.optString("portrait")).put("per_capita", c.optDouble("per_capita", 0))
                .put("reply_content", c.optString("reply_content"));
    }

    /** The business's star level: the rounded average of its comments' stars. */
    private static void rate(Server s, int businessId) throws Exception {
        List<JSONObject> all = s.store.where("comments", "business_id", businessId);
        int sum = 0;
        for (JSONObject c : all) {
            sum += c.optInt("star_level");
        }
        JSONObject b = s.store.find("businesses", "business_id", businessId);
        if (b != null) {
            b.put("star_level", all.isEmpty() ? 0 : Math.round((float) sum / all.size()));
        }
    }

    /** The rows of the page asked for by page/rows (pages count from 1); all rows when no page is given. */
    static List<JSONObject> paged(List<JSONObject> rows, JSONObject j) {
        if (!j.has("page")) {
            return rows;
        }
        int size = Math.max(1, j.optInt("rows", 10));
        int from = (Math.max(1, j.optInt("page", 1)) - 1) * size;
        return from >= rows.size() ? new ArrayList<JSONObject>() : rows.subList(from, Math.min(rows.size(), from + size));
    }

    /** The label of the first required key that is absent or blank, or null (pairs of key, label). */
    static String missing(JSONObject j, String... keysAndLabels) {
        for (int i = 0; i < keysAndLabels.length; i += 2) {
            if (j.optString(keysAndLabels[i]).trim().isEmpty()) {
                return keysAndLabels[i + 1];
            }
        }
        return null;
    }

    /** A name from the seed tables (provinces {id, province}, citys {id, city, pid}). */
    static String name(Server s, String table, String id, String key) {
        JSONObject row = s.store.find(table, "id", id);
        return row == null ? "" : row.optString(key);
    }

    static String firstPath(String paths) {
        return paths.split(",")[0];
    }
}
