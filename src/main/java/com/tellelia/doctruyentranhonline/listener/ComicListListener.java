package com.tellelia.doctruyentranhonline.listener;

import com.tellelia.doctruyentranhonline.info.ComicItem;

import java.util.List;

/**
 * Callbacks that each deliver a list of comics: loaded, added, removed or updated.
 */
public interface ComicListListener {
    void onComicsLoaded(List<ComicItem> comics);

    void onComicsAdded(List<ComicItem> comics);

    void onComicsRemoved(List<ComicItem> comics);

    void onComicsUpdated(List<ComicItem> comics);
}
