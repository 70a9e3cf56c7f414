/*
 * Helpers shared across the app. Config values live as one JSON map of string pairs in a text file
 * under external storage at /h2Comic/config.txt; each get or set reads and parses the whole file,
 * and each set writes it all back. Preferences go through the SharedPreferences file
 * "shared_save_data" in private mode. The remaining methods build dialogs, replace fragments with
 * back-stack entries and check the network. Apart from the colors array, none of the methods keep
 * state between calls.
 */
package com.tellelia.doctruyentranhonline.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.tellelia.doctruyentranhonline.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;

public class AppHelper {
    private static final String TAG = "b";
    private static AppHelper instance;
    public static AppHelper getInstance(){
        if(instance == null)
            return new AppHelper();
        return instance;
    }

    /**
     * Four fixed colours, at indexes 0 to 3.
     */
    public int[] colors = new int[] {
            Color.rgb(201, 52, 55),
            Color.rgb(55, 91, 241),
            Color.rgb(247, 210, 62),
            Color.rgb(52, 163, 80)
    };

    /**
     * Appends pathFile to the external storage root and returns the file's lines, each followed by
     * '\n'. A missing or unreadable file is caught and gives "" rather than an exception.
     */
    private String readConfigFile(String pathFile){
        File config = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + pathFile);
        // Creates the folder, so a later writeConfigFile can create the file inside it.
        config.getParentFile().mkdirs();

        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(config));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return text.toString();
    }
    /**
     * Replaces the file's contents, because FileOutputStream opens it without append. Any error is
     * printed and dropped, leaving the old file as it was.
     */
    private void writeConfigFile(String pathFile, String jsonString){
        try {
            File configFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + pathFile);
            if (!configFile.exists()) {
                configFile.createNewFile();
            }

            FileOutputStream fo = new FileOutputStream(configFile);
            OutputStreamWriter osw = new OutputStreamWriter(fo);
            osw.append(jsonString);
            osw.close();
            fo.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * On an empty or missing file Gson returns null, so the default is used. A stored empty string
     * is also treated as missing. For example, with {"A":""} getConfigValue("A","x") returns "x".
     */
    public String getConfigValue(String key, String defaultValue){
        String jsonMapString;

        jsonMapString = readConfigFile("/h2Comic/config.txt");

        Type type = new TypeToken<LinkedHashTreeMap<String, String>>(){}.getType();
        LinkedHashTreeMap<String, String> configMap = new Gson().fromJson(jsonMapString, type);

        String result = "";
        if(configMap != null && null != configMap.get(key))
            result = configMap.get(key).toString();

        return result.length() > 0 ? result : defaultValue;
    }
    public void setConfigValue(String key, String value){
        String jsonMapString;

        jsonMapString = readConfigFile("/h2Comic/config.txt");

        Type type = new TypeToken<LinkedHashTreeMap<String, String>>(){}.getType();
        LinkedHashTreeMap<String, String> configMap = new Gson().fromJson(jsonMapString, type);
        // The first write to a missing or empty file starts a new map.
        if(configMap == null) configMap = new LinkedHashTreeMap<>();
        // An existing key is overwritten. The value is stored as a JSON string, so JSON passed in
        // is saved escaped inside the outer map.
        configMap.put(key, value);
        String newJsonMapString = new Gson().toJson(configMap, type);

        writeConfigFile("/h2Comic/config.txt", newJsonMapString);
    }

    /**
     * This and the following preference methods all share the "shared_save_data" file. The
     * Activity and Context variants behave the same. apply() saves in the background, so a read
     * straight after sees the new value in memory.
     */
    public void saveStringPreference(Activity mContext, String key, @NonNull String value) {
        SharedPreferences prefs = mContext.getSharedPreferences("shared_save_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getStringPreference(Activity mContext, String key, String defaultValue){
        SharedPreferences prefs = mContext.getSharedPreferences("shared_save_data", Context.MODE_PRIVATE);
        String value = prefs.getString(key, defaultValue);
        return value;
    }

    public void saveStringPreferenceFromContext(Context mContext, String key, @NonNull String value) {
        SharedPreferences prefs = mContext.getSharedPreferences("shared_save_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getStringPreferenceFromContext(Context mContext, String key, String defaultValue){
        SharedPreferences prefs = mContext.getSharedPreferences("shared_save_data", Context.MODE_PRIVATE);
        String value = prefs.getString(key, defaultValue);
        return value;
    }

    public void saveBooleanPreference(Activity mContext, String key, boolean value) {
        SharedPreferences prefs = mContext.getSharedPreferences("shared_save_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Returns defaultValue when the key has never been saved.
     */
    public boolean getBooleanPreference(Activity mContext, String key, boolean defaultValue){
        SharedPreferences prefs = mContext.getSharedPreferences("shared_save_data", Context.MODE_PRIVATE);
        boolean result = prefs.getBoolean(key, defaultValue);
        return result;
    }

    /**
     * The dialog cannot be closed by Back or an outside touch; only Ok closes it.
     */
    public void showMessageDialog(Context context, String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }
    /**
     * Ok runs the caller's listener; No only closes the dialog. Like the other dialogs, it cannot
     * be cancelled by Back.
     */
    public void showConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener onClickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", onClickListener);
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }
    /**
     * Has one button, so the caller's listener is the only way out.
     */
    public void showSingleConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener onClickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", onClickListener);
        builder.show();
    }
    /**
     * Same as showConfirmDialog, but the caller chooses the positive button's text.
     */
    public void showCustomConfirmDialog(Context context, String title, String message, String positiveButton, DialogInterface.OnClickListener onClickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(positiveButton, onClickListener);
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The class name serves as both fragment tag and back-stack name, so the fragment can later be
     * found or popped by that name. Pressing Back undoes the replace.
     */
    public void replaceFragment(FragmentManager mFragmentManager, Fragment fragment, int holderViewId){
        String backStateName = fragment.getClass().getName();

        //fragment and its tag should be same
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        //Replace current fragment by this new one
        ft.replace(holderViewId, fragment, backStateName);

        //Add the transaction to the back stack
        ft.addToBackStack(backStateName);

        //Commit
        ft.commit();
    }

    /**
     * The four animations cover entering and leaving when going forward, then when popping back.
     */
    public void replaceFragmentAnimated(FragmentManager mFragmentManager, Fragment fragment, int holderViewId){
        String backStateName = fragment.getClass().getName();

        //fragment and its tag should be same
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        //Custom animation
        ft.setCustomAnimations(
                R.anim.fragment_enter_from_right, R.anim.fragment_exit_to_left,
                R.anim.fragment_enter_from_left, R.anim.fragment_exit_to_right
        );

        //Replace current fragment by this new one
        ft.replace(holderViewId, fragment, backStateName);

        //Add the transaction to the back stack
        ft.addToBackStack(backStateName);

        //Commit
        ft.commit();
    }

    /**
     * Returns true only when the active network is connected or connecting and either Wi-Fi or
     * mobile data is too. An active connection of any other type gives false.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((mobileNetwork != null && mobileNetwork.isConnectedOrConnecting()) ||
                    (wifiNetwork != null && wifiNetwork.isConnectedOrConnecting())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the builder without showing it. The positive button opens the system Wi-Fi settings;
     * the negative one only closes the dialog.
     */
    public android.support.v7.app.AlertDialog.Builder createNoInternetDialog(final Context context){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setTitle("Không có internet");
        builder.setMessage("Bạn có muốn kết nối tới wifi hoặc 3G không?");
        builder.setPositiveButton("Có", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Không", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder;
    }
}
