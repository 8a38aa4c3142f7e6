// Stand-in for the app server: see Server.java. Regions, system messages, feedback, uploads, the agency calls.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class OtherCalls {

    static void register(final Server s) {
        s.on("manager/provinces", r -> {
            JSONArray pros = new JSONArray();
            for (JSONObject p : s.store.table("provinces")) {
                pros.put(new JSONObject().put("id", p.getInt("id")).put("province", p.getString("province")));
            }
            return Server.ok(new JSONObject().put("pros", pros));
        });

        s.on("manager/citys", r -> {
            JSONArray citys = new JSONArray();
            for (JSONObject c : s.store.where("citys", "pid", r.json.optInt("id"))) {
                citys.put(new JSONObject().put("id", c.getInt("id")).put("city", c.getString("city")));
            }
            return Server.ok(new JSONObject().put("citys", citys));
        });

        s.on("manager/areas", r -> {
            JSONArray areas = new JSONArray();
            for (JSONObject a : s.store.where("areas", "cid", r.json.optInt("cityId"))) {
                areas.put(new JSONObject().put("id", a.getInt("id")).put("area", a.getString("area")));
            }
            return Server.ok(new JSONObject().put("areas", areas));
        });

        // UseHelpActivity's form field type=1 (the help page itself is the seed file doc/ushelp.html)
        s.on("manager/readFile", r -> "1".equals(r.form.get("type")) ? Server.ok(null) : Server.fail("101", "没有该文件"));

        s.on("msg/getSysMsgsForClient", r -> {
            List<JSONObject> msgs = new ArrayList<>(s.store.table("sys_msgs"));
            Collections.reverse(msgs);
            return Server.ok(new JSONObject().put("sysMsgs", MainCalls.page(msgs, r.json)));
        });

        s.on("fb/publish", r -> {
            JSONObject user = s.store.find("users", "uid", r.json.optString("uid"));
            String content = r.json.optString("content").trim();
            if (user == null || content.isEmpty()) {
                return Server.fail("101", user == null ? "用户不存在" : "反馈内容不能为空");
            }
            s.store.table("feedbacks").add(new JSONObject().put("fid", s.store.nextId()).put("uid", user.getString("uid"))
                    .put("content", content).put("crtime", Store.now()));
            return Server.ok(null);
        });

        // kept under upload/<unique name>; the app shows it at the server address + imgPath
        s.on("file/fileUpload", r -> {
            byte[] bytes = r.files.get("uploadFile");
            if (bytes == null || bytes.length == 0) {
                return Server.fail("101", "上传失败");
            }
            String original = r.fileNames.get("uploadFile");
            int dot = original.lastIndexOf('.');
            String ext = dot >= 0 ? original.substring(dot).replaceAll("[^.A-Za-z0-9]", "") : "";
            String name = System.currentTimeMillis() + "" + s.store.nextId() + ext;
            s.store.putFile("upload/" + name, bytes);
            return Server.ok(new JSONObject().put("imgPath", "/upload/" + name));
        });

        s.on("agency/checkContract", r -> {
            List<JSONObject> contract = s.store.table("agency_contract");
            if (contract.isEmpty()) {
                return Server.fail("101", "没有合同");
            }
            return Server.ok(new JSONObject().put("contractInfo", contract.get(0).getString("contractInfo")));
        });

        // the user agrees to the contract of an agency type (1 normal, 3 senior): answers its fee
        s.on("agency/agreess", r -> {
            JSONObject user = s.store.find("users", "uid", r.json.optString("uid"));
            JSONObject fee = s.store.find("agency_fees", "type", r.json.optInt("type"));
            if (user == null || fee == null) {
                return Server.fail("101", user == null ? "用户不存在" : "没有该代理类型");
            }
            s.store.table("agreements").add(new JSONObject().put("uid", user.getString("uid"))
                    .put("type", fee.getInt("type")).put("pay", fee.getString("pay")).put("crtime", Store.now()));
            return Server.ok(new JSONObject().put("pay", fee.getString("pay")));
        });

        // pay the contract fee through WeChat/Alipay: the order stays unpaid
        s.on("agency/agencyPay", r -> {
            JSONObject user = s.store.find("users", "uid", r.json.optString("uid"));
            if (user == null) {
                return Server.fail("101", "用户不存在");
            }
            int agencyType = r.json.optInt("agencyType");
            JSONObject agreed = null;
            for (JSONObject a : s.store.where("agreements", "uid", user.getString("uid"))) {
                if (a.optInt("type") == agencyType) {
                    agreed = a;
                }
            }
            if (agreed == null) {
                return Server.fail("101", "请先同意代理合同");
            }
            return MainCalls.unpaidOrder(s.store, r.json.optInt("type"), Double.parseDouble(agreed.getString("pay")),
                    "代理合同费用", new JSONObject().put("uid", user.getString("uid")).put("kind", "agency")
                            .put("agency_type", agencyType));
        });

        s.on("agency/requestAgency", r -> {
            JSONObject user = s.store.find("users", "uid", r.json.optString("uid"));
            String name = r.json.optString("name").trim();
            String uph = r.json.optString("uph").trim();
            if (user == null) {
                return Server.fail("101", "用户不存在");
            }
            if (name.isEmpty() || uph.isEmpty()) {
                return Server.fail("101", "姓名和电话不能为空");
            }
            JSONObject province = s.store.find("provinces", "id", r.json.optInt("pid"));
            JSONObject city = s.store.find("citys", "id", r.json.optInt("cid"));
            if (province == null || city == null || city.getInt("pid") != province.getInt("id")) {
                return Server.fail("101", "请选择所在地区");
            }
            s.store.table("agency_requests").add(new JSONObject().put("request_id", s.store.nextId())
                    .put("uid", user.getString("uid")).put("name", name).put("uph", uph)
                    .put("pid", province.getInt("id")).put("cid", city.getInt("id"))
                    .put("province", province.getString("province")).put("city", city.getString("city"))
                    .put("status", 0).put("crtime", Store.now()).put("uptime", ""));
            return Server.ok(null);
        });

        s.on("agency/agencyDoor", r -> {
            JSONObject user = s.store.find("users", "uid", r.json.optString("uid"));
            if (user == null) {
                return Server.fail("101", "用户不存在");
            }
            JSONArray list = new JSONArray();
            for (JSONObject a : s.store.where("agency_requests", "uid", user.getString("uid"))) {
                list.put(new JSONObject().put("name", a.optString("name")).put("crtime", a.optString("crtime"))
                        .put("province", a.optString("province")).put("city", a.optString("city"))
                        .put("cid", a.optInt("cid")).put("status", a.optInt("status"))
                        .put("portrait", user.optString("portrait")).put("uptime", a.optString("uptime")));
            }
            return Server.ok(new JSONObject().put("agencyList", list));
        });
    }
}
