/*
 * Single entry point a genre screen calls to start loading data.
 */
package com.tellelia.doctruyentranhonline.comictype.presenter;

public interface ComicTypePresenter {
    public void load();
}
