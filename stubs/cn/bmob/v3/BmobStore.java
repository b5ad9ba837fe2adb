/*
 * Part of the Bmob stand-in: the store of tables of rows, kept as one JSON file
 * (files/bmob.json: {"Table": [row, ...]}) in the app's files directory. Every row holds
 * objectId, createdAt and updatedAt beside the saved object's fields.
 */
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

class BmobStore {

    /** Hidden per row: creation and update order, so that rows made in the same second still sort. */
    static final String CREATED_SEQ = "_created";
    static final String UPDATED_SEQ = "_updated";

    private static File file(Context context) {
        return new File(context.getApplicationContext().getFilesDir(), "bmob.json");
    }

    static synchronized JSONObject load(Context ctx) {
        File f = file(ctx);
        if (!f.exists()) {
            return new JSONObject();
        }
        try (FileInputStream in = new FileInputStream(f)) {
            byte[] data = new byte[(int) f.length()];
            int read = 0;
            while (read < data.length) {
                read += in.read(data, read, data.length - read);
            }
            return new JSONObject(new String(data, "UTF-8"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("bmob store unreadable", e);
        }
    }

    static synchronized void store(Context ctx, JSONObject db) {
        try (FileOutputStream out = new FileOutputStream(file(ctx))) {
            out.write(db.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException("bmob store unwritable", e);
        }
    }

    static JSONArray table(JSONObject db, String name) throws JSONException {
        JSONArray rows = db.optJSONArray(name);
        if (rows == null) {
            rows = new JSONArray();
            db.put(name, rows);
        }
        return rows;
    }

    static JSONObject find(JSONArray rows, String objectId) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString("objectId").equals(objectId)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static long seq(JSONObject db) throws JSONException {
        long next = db.optLong("_seq", 0) + 1;
        db.put("_seq", next);
        return next;
    }

    /** Adds a new row to the table, with a fresh objectId and times. */
    static JSONObject insert(JSONObject db, String tableName, JSONObject fields) throws JSONException {
        JSONObject row = new JSONObject(fields.toString());
        String time = now();
        long seq = seq(db);
        row.put("objectId", UUID.randomUUID().toString().replace("-", "").substring(0, 10));
        row.put("createdAt", time);
        row.put("updatedAt", time);
        row.put(CREATED_SEQ, seq);
        row.put(UPDATED_SEQ, seq);
        table(db, tableName).put(row);
        return row;
    }

    /** Writes the fields onto the row with that objectId; false when the table has none. */
    static boolean update(JSONObject db, String tableName, String objectId, JSONObject fields) throws JSONException {
        JSONObject row = find(table(db, tableName), objectId);
        if (row == null) {
            return false;
        }
        JSONArray names = fields.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            row.put(names.getString(i), fields.get(names.getString(i)));
        }
        row.put("updatedAt", now());
        row.put(UPDATED_SEQ, seq(db));
        return true;
    }

    /** The row as the app sees it: without the hidden order fields. */
    static JSONObject visible(JSONObject row) throws JSONException {
        JSONObject copy = new JSONObject(row.toString());
        copy.remove(CREATED_SEQ);
        copy.remove(UPDATED_SEQ);
        return copy;
    }

    /** Runs the callback on the main thread, after the call that asked for it has returned. */
    static void reply(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
