/*
 * Loads the "apps" list from Firebase Remote Config and passes it to a callback. It shows the
 * given progress bar, applies the local defaults from R.xml.config_default and starts a fetch.
 * When the fetch completes it activates the new values if the fetch succeeded, parses "apps" as a
 * JSON array of ComicItem and calls onItemsLoaded.
 */
package com.tellelia.doctruyentranhonline.common;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellelia.doctruyentranhonline.I_firebase.ComicListCallback;
import com.tellelia.doctruyentranhonline.R;
import com.tellelia.doctruyentranhonline.model.ComicItem;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class RemoteConfigLoader {
    public static void loadRemoteConfig(final Activity activity, final ProgressBar progressBar, final ComicListCallback appListCallback){
        progressBar.setVisibility(View.VISIBLE);

        //Firebase remote config
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.config_default);

        // A cache expiration of 0 asks for fresh values on each call instead of reusing recently
        // fetched ones.
        Task<Void> task = remoteConfig.fetch(0);
        // Tying the listener to the activity removes it when the activity stops, so the callback
        // is not run for a stopped screen.
        task.addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // On failure the values last activated, or config_default, are used.
                if(task.isSuccessful())
                    remoteConfig.activateFetched();

                String json = remoteConfig.getString("apps");

                Gson gson = new Gson();
                // A TypeToken is needed because the element type of a generic ArrayList is erased
                // at runtime.
                Type jsonType = new TypeToken<ArrayList<ComicItem>>(){}.getType();
                ArrayList<ComicItem> appItems = gson.fromJson(json, jsonType);

                // The callback always gets a non-null list; empty or missing JSON
                // gives an empty one.
                if(appItems != null)
                    appListCallback.onItemsLoaded(appItems);
                else appListCallback.onItemsLoaded(new ArrayList<ComicItem>());
            }
        });
    }
}
