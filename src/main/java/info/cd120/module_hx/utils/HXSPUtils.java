/*
 * Static helpers that read and write typed values in one private SharedPreferences file named by
 * S_NAME. Each write opens a fresh editor and uses apply(), which updates the in-memory copy at
 * once and writes to disk in the background. Each read falls back to the default it is given.
 */
package info.cd120.module_hx.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class HXSPUtils {
    private static final String S_NAME = "info.cd120.module_hx.sharepreference";
    public static final String KEY_TIME_STAMP = "time_stamp";

    public static void saveString(Context context, String key, String content) {
        getEditor(context).putString(key, content).apply();
    }

    public static String getString(Context context, String key, String def) {
        return getSharedPreferences(context).getString(key, def);
    }

    public static int getInt(Context c,String key,int def){
        return getSharedPreferences(c).getInt(key,def);
    }

    public static void putInt(Context c,String key,int value){
        getEditor(c).putInt(key,value).apply();
    }

    public static long getLong(Context c,String key,long def){
        return getSharedPreferences(c).getLong(key,def);
    }

    public static void putLong(Context c,String key,long value){
        getEditor(c).putLong(key,value).apply();
    }

    public static void putBoolean(Context c,String key,boolean value){
        getEditor(c).putBoolean(key,value).apply();
    }

    /**
     * With no default parameter, a key that is missing reads as false.
     */
    public static boolean getBoolean(Context c,String key){
        return getSharedPreferences(c).getBoolean(key,false);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(S_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

}
