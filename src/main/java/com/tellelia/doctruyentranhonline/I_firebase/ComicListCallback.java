/*
 * Receives a list of comic items once they have been loaded.
 */
package com.tellelia.doctruyentranhonline.I_firebase;

import com.tellelia.doctruyentranhonline.model.ComicItem;

import java.util.ArrayList;

public interface ComicListCallback {
    public void onItemsLoaded(ArrayList<ComicItem> items);
}
