/*
 * Writes single booleans and strings to the app's private preferences file. Each save opens a
 * fresh editor and commits synchronously, so the write is finished when the call returns.
 */
package net.FentaRel.JaskaranSingh;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore { 

    private SharedPreferences.Editor editor;
    private Context context = MyApplication.getAppContext();
    public SharedPreferences prefs = context.getSharedPreferences("net.jskp.fentarel", Context.MODE_PRIVATE);

    public void saveBoolean(String key, Boolean value) {
        editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void saveString(String key, String value) {
        editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

}
