/*
 * Callback that hands a list of comic items to whatever should process it next.
 */
package com.tellelia.doctruyentranhonline.comic.loader;

import com.tellelia.doctruyentranhonline.comic.model.ComicItem;

import java.util.List;

public interface ComicListCallback {
    void onComicsLoaded(List<ComicItem> comicItems);
}
