package com.tellelia.doctruyentranhonline.listener;

import com.tellelia.doctruyentranhonline.info.ComicItem;

import java.util.List;

/**
 * Callbacks that each deliver one of the loader's lists: hot, new, normal or search results.
 */
public interface ComicListListener {
    void onHotComicsLoaded(List<ComicItem> comics);

    void onNewComicsLoaded(List<ComicItem> comics);

    void onNormalComicsLoaded(List<ComicItem> comics);

    void onSearchComicsLoaded(List<ComicItem> comics);
}
