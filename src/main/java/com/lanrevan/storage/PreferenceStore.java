package com.lanrevan.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore
{
  private static SharedPreferences.Editor editor = null;
  private static SharedPreferences preferences = null;
  
  public static void commitChanges()
  {
    editor.commit();
  }
  
  public static void initPreferences(Context context, String name)
  {
    preferences = context.getSharedPreferences(name, 0);
    editor = preferences.edit();
  }
  
  public static void saveInt(String key, int value)
  {
    editor.putInt(key, value);
  }
  
  public static void saveString(String key, String value)
  {
    editor.putString(key, value);
  }
  
  public static int loadInt(String key, int defaultValue)
  {
    int value = preferences.getInt(key, defaultValue);
    return value;
  }
  
  public static String loadString(String key, String defaultValue)
  {
    String value = preferences.getString(key, defaultValue);
    return value;
  }
}
