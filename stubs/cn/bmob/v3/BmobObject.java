/*
 * Stand-in for the Bmob SDK's row class (cn.bmob.v3.BmobObject). An object's fields are its own
 * instance fields, mapped by Gson; its table is the one set with setTableName, else its simple
 * class name. The work is done in BmobStore, on this machine.
 */
package cn.bmob.v3;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.ResultListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject {

    /** Gson leaves transient fields out, so only the subclass's own fields are the row's fields. */
    static final Gson GSON = new GsonBuilder().create();

    private transient String tableName;
    private transient String objectId;

    public BmobObject() {
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    String getTableName() {
        return tableName != null ? tableName : getClass().getSimpleName();
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /** The fields that are set (not null), as a JSON object. */
    JSONObject fields() {
        try {
            return new JSONObject(GSON.toJson(this));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void save(Context context, SaveListener listener) {
        List<BmobObject> one = new ArrayList<BmobObject>();
        one.add(this);
        insertBatch(context, one, listener);
    }

    public void update(Context context, final String objectId, UpdateListener listener) {
        final JSONObject fields = fields();
        final String table = getTableName();
        commit(context, listener, new Change() {
            @Override
            String apply(JSONObject db) throws JSONException {
                return BmobStore.update(db, table, objectId, fields) ? null : objectId;
            }
        });
    }

    public void delete(Context context, DeleteListener listener) {
        final String table = getTableName();
        final String objectId = this.objectId;
        commit(context, listener, new Change() {
            @Override
            String apply(JSONObject db) throws JSONException {
                JSONArray rows = BmobStore.table(db, table);
                for (int i = 0; i < rows.length(); i++) {
                    if (rows.getJSONObject(i).optString("objectId").equals(objectId)) {
                        rows.remove(i);
                        return null;
                    }
                }
                return objectId;
            }
        });
    }

    /** Saves every object of the list as a new row of its own table. */
    public void insertBatch(Context context, List<BmobObject> objects, SaveListener listener) {
        final List<BmobObject> batch = new ArrayList<BmobObject>(objects);
        final List<JSONObject> fields = fieldsOf(batch);
        commit(context, listener, new Change() {
            @Override
            String apply(JSONObject db) throws JSONException {
                for (int i = 0; i < batch.size(); i++) {
                    batch.get(i).objectId = BmobStore.insert(db, batch.get(i).getTableName(), fields.get(i)).getString("objectId");
                }
                return null;
            }
        });
    }

    /** Writes every object of the list onto the row of its objectId; fails if any is missing. */
    public void updateBatch(Context context, List<BmobObject> objects, UpdateListener listener) {
        final List<BmobObject> batch = new ArrayList<BmobObject>(objects);
        final List<JSONObject> fields = fieldsOf(batch);
        commit(context, listener, new Change() {
            @Override
            String apply(JSONObject db) throws JSONException {
                String missing = null;
                for (int i = 0; i < batch.size(); i++) {
                    BmobObject object = batch.get(i);
                    if (!BmobStore.update(db, object.getTableName(), object.objectId, fields.get(i))) {
                        missing = object.objectId;
                    }
                }
                return missing;
            }
        });
    }

    /** The fields are taken when the call is made, as a request would carry them. */
    private static List<JSONObject> fieldsOf(List<BmobObject> batch) {
        List<JSONObject> fields = new ArrayList<JSONObject>();
        for (BmobObject object : batch) {
            fields.add(object.fields());
        }
        return fields;
    }

    /** A change of the store; it answers the objectId of a row it did not find, else null. */
    private abstract static class Change {
        abstract String apply(JSONObject db) throws JSONException;
    }

    /** Makes the change on the main thread after the call has returned, then answers the listener. */
    private static void commit(final Context context, final ResultListener listener, final Change change) {
        BmobStore.reply(new Runnable() {
            @Override
            public void run() {
                String missing;
                try {
                    JSONObject db = BmobStore.load(context);
                    missing = change.apply(db);
                    BmobStore.store(context, db);
                } catch (JSONException e) {
                    listener.onFailure(1, "store unreadable: " + e);
                    return;
                }
                if (missing == null) {
                    listener.onSuccess();
                } else {
                    listener.onFailure(2, "no row " + missing);
                }
            }
        });
    }

    /** The table of a row class: what its constructor sets, else its simple name. */
    static String tableOf(Class<?> type) {
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            // An inner class's constructor takes its outer instance first; null will do, as the
            // row constructors only set the table name.
            if (constructor.getParameterTypes().length <= 1) {
                try {
                    constructor.setAccessible(true);
                    Object[] args = new Object[constructor.getParameterTypes().length];
                    return ((BmobObject) constructor.newInstance(args)).getTableName();
                } catch (ReflectiveOperationException | RuntimeException e) {
                    break;
                }
            }
        }
        return type.getSimpleName();
    }

    /** Reads a stored row back as an object of the class; no outer instance is needed. */
    static <T> T fromRow(JSONObject row, Class<T> type) throws JSONException {
        T object = GSON.fromJson(BmobStore.visible(row).toString(), type);
        if (object instanceof BmobObject) {
            BmobObject bmob = (BmobObject) object;
            bmob.objectId = row.optString("objectId", null);
            bmob.tableName = tableOf(type);
        }
        return object;
    }
}
