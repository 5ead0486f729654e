/*
 * Keeps Boolean and Long settings in one private preferences file, sp_config. Both get and put
 * choose the typed accessor from the runtime type of the value they are given, so a caller must
 * pass a default of the same type that was stored.
 */
package com.prilaro.shoufutefannao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储：以默认值或存入值的类型（Boolean、Long）读写 SharedPreferences。
 */
public class SPUtil {
    private static final String FILE_NAME = "sp_config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    // 按默认值的类型读取，取不到时返回默认值
    public static Object get(Context context, String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return sp(context).getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp(context).getLong(key, (Long) defaultValue);
        }
        // Any other default type, including null, is handed back unchanged without reading the
        // file.
        return defaultValue;
    }

    // 按值的类型保存；commit 同步写入，随后结束进程也不会丢失
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        // A value that is neither Boolean nor Long, or is null, adds nothing, so this commit
        // writes an empty edit.
        editor.commit();
    }
}
