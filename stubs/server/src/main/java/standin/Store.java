// Stand-in for the app server's database: in-memory tables of JSON rows, filled from seed.json (only what no app
// screen can create) and then by the app's own calls.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Store {

    /**
     * All tables, files and codes live only in memory, unlike the server's database: every row and
     * upload the app makes is lost when the process ends, and each new Store starts again from
     * seed.json.
     */
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private int lastId = 1000;

    public Store() {
        try (InputStream in = Store.class.getResourceAsStream("/standin/seed.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            JSONObject seed = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            JSONObject seedTables = seed.getJSONObject("tables");
            for (java.util.Iterator<String> it = seedTables.keys(); it.hasNext(); ) {
                String name = it.next();
                JSONArray rows = seedTables.getJSONArray(name);
                for (int i = 0; i < rows.length(); i++) {
                    table(name).add(rows.getJSONObject(i));
                }
            }
            JSONObject seedFiles = seed.getJSONObject("files");
            for (java.util.Iterator<String> it = seedFiles.keys(); it.hasNext(); ) {
                String name = it.next();
                files.put(name, seedFiles.getString(name).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    public synchronized List<JSONObject> table(String name) {
        List<JSONObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    public synchronized int nextId() {
        return ++lastId;
    }

    /** The first row of a table whose key equals the value (compared as text), or null. */
    public synchronized JSONObject find(String table, String key, Object value) {
        for (JSONObject row : table(table)) {
            if (String.valueOf(value).equals(row.optString(key, null))) {
                return row;
            }
        }
        return null;
    }

    public synchronized List<JSONObject> where(String table, String key, Object value) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (String.valueOf(value).equals(row.optString(key, null))) {
                found.add(row);
            }
        }
        return found;
    }

    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    /** Keeps an uploaded file; the app shows it at the server address + "/" + path. */
    public synchronized void putFile(String path, byte[] data) {
        files.put(path, data);
    }

    /** A new SMS code for a phone; the SMS gateway is not rebuilt, so the code goes to the log. */
    public synchronized String newCode(String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        System.out.println("[stand-in] SMS code for " + phone + ": " + code);
        return code;
    }

    public synchronized String code(String phone) {
        return codes.get(phone);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
