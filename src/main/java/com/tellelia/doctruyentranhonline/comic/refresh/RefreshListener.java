/*
 * One-method callback. ComicListLoader calls it after saving repaired comic marks.
 */
package com.tellelia.doctruyentranhonline.comic.refresh;

public interface RefreshListener {
    void onRefresh();
}
