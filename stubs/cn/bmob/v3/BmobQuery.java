/*
 * Stand-in for the Bmob SDK's query (cn.bmob.v3.BmobQuery): equality and "does not exist"
 * conditions, order, skip and limit over the rows kept by BmobStore on this machine.
 */
package cn.bmob.v3;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindCallback;
import cn.bmob.v3.listener.FindListener;

/**
 * Queries run in memory over the JSON file that BmobStore keeps on this device, not against the
 * Bmob cloud service as in the SDK, so only data saved on this device is found. Only equality and
 * does-not-exist conditions are offered here, unlike the SDK's query, which also has range,
 * containment and other conditions. Each call re-reads the whole file, filters, sorts and then
 * pages the rows, and it does that work and answers the listener on the main thread.
 */
public class BmobQuery<T> {

    private final String tableName;
    private final Map<String, Object> equalTo = new LinkedHashMap<String, Object>();
    private final List<String> doesNotExist = new ArrayList<String>();
    private String order;
    private int limit = -1;
    private int skip = 0;

    public BmobQuery() {
        this(null);
    }

    public BmobQuery(String tableName) {
        this.tableName = tableName;
    }

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        equalTo.put(key, value);
        return this;
    }

    public BmobQuery<T> addWhereDoesNotExists(String key) {
        doesNotExist.add(key);
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public BmobQuery<T> setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    /** "field" sorts ascending, "-field" descending; several fields are separated by commas. */
    public BmobQuery<T> order(String order) {
        this.order = order;
        return this;
    }

    public void findObjects(final Context context, final FindListener<T> listener) {
        final Class<T> type = rowClass(listener);
        final String table = tableName != null ? tableName : BmobObject.tableOf(type);
        BmobStore.reply(new Runnable() {
            @Override
            public void run() {
                List<T> found = new ArrayList<T>();
                try {
                    for (JSONObject row : select(context, table, true)) {
                        found.add(BmobObject.fromRow(row, type));
                    }
                } catch (JSONException | RuntimeException e) {
                    listener.onError(1, "store unreadable: " + e);
                    return;
                }
                listener.onSuccess(found);
            }
        });
    }

    public void findObjects(final Context context, final FindCallback callback) {
        BmobStore.reply(new Runnable() {
            @Override
            public void run() {
                JSONArray found = new JSONArray();
                try {
                    for (JSONObject row : select(context, tableName, true)) {
                        found.put(BmobStore.visible(row));
                    }
                } catch (JSONException e) {
                    callback.onFailure(1, "store unreadable: " + e);
                    return;
                }
                callback.onSuccess(found);
            }
        });
    }

    public void count(final Context context, Class<?> type, final CountListener listener) {
        final String table = tableName != null ? tableName : BmobObject.tableOf(type);
        BmobStore.reply(new Runnable() {
            @Override
            public void run() {
                int count;
                try {
                    count = select(context, table, false).size();
                } catch (JSONException e) {
                    listener.onFailure(1, "store unreadable: " + e);
                    return;
                }
                listener.onSuccess(count);
            }
        });
    }

    /** The class a listener is declared for: the type argument of its FindListener superclass. */
    @SuppressWarnings("unchecked")
    private static <T> Class<T> rowClass(FindListener<T> listener) {
        Type type = listener.getClass().getGenericSuperclass();
        while (!(type instanceof ParameterizedType)) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
        if (argument instanceof ParameterizedType) {
            argument = ((ParameterizedType) argument).getRawType();
        }
        return (Class<T>) argument;
    }

    /** The matching rows in order; paged: after skip, and at most limit of them. */
    private List<JSONObject> select(Context context, String table, boolean paged) throws JSONException {
        JSONArray rows = BmobStore.table(BmobStore.load(context), table);
        List<JSONObject> matched = new ArrayList<JSONObject>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (matches(row)) {
                matched.add(row);
            }
        }
        if (order != null) {
            Collections.sort(matched, comparator(order));
        }
        if (!paged) {
            return matched;
        }
        int from = Math.min(skip, matched.size());
        int to = limit < 0 ? matched.size() : Math.min(matched.size(), from + limit);
        return new ArrayList<JSONObject>(matched.subList(from, to));
    }

    private boolean matches(JSONObject row) {
        for (Map.Entry<String, Object> condition : equalTo.entrySet()) {
            if (!same(row.opt(condition.getKey()), condition.getValue())) {
                return false;
            }
        }
        for (String key : doesNotExist) {
            if (row.has(key) && !row.isNull(key)) {
                return false;
            }
        }
        return true;
    }

    private static boolean same(Object stored, Object wanted) {
        if (stored == null || wanted == null) {
            return stored == wanted;
        }
        if (stored instanceof Number && wanted instanceof Number) {
            return ((Number) stored).doubleValue() == ((Number) wanted).doubleValue();
        }
        return stored.equals(wanted);
    }

    private static Comparator<JSONObject> comparator(String order) {
        Comparator<JSONObject> result = null;
        for (String part : order.split(",")) {
            final String field = part.trim().replaceFirst("^-", "");
            final boolean descending = part.trim().startsWith("-");
            Comparator<JSONObject> one = new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    int c = compareValues(a.opt(field), b.opt(field));
                    // Rows stored in the same second keep the order in which they were written.
                    if (c == 0 && field.equals("createdAt")) {
                        c = Long.compare(a.optLong(BmobStore.CREATED_SEQ), b.optLong(BmobStore.CREATED_SEQ));
                    } else if (c == 0 && field.equals("updatedAt")) {
                        c = Long.compare(a.optLong(BmobStore.UPDATED_SEQ), b.optLong(BmobStore.UPDATED_SEQ));
                    }
                    return descending ? -c : c;
                }
            };
            result = result == null ? one : thenComparing(result, one);
        }
        return result;
    }

    private static Comparator<JSONObject> thenComparing(final Comparator<JSONObject> first, final Comparator<JSONObject> second) {
        return new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = first.compare(a, b);
                return c != 0 ? c : second.compare(a, b);
            }
        };
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }
}
