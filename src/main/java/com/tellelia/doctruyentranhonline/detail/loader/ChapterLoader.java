package com.tellelia.doctruyentranhonline.detail.loader;

/**
 * Loads one page of the chapters of a comic from the internet.
 *
 */
public interface ChapterLoader {
    /**
     * Loads a page of chapters of the comic
     *
     * @param index Page number, starting at 1
     * @param url Url of the comic
     */
    void load(int index, String url);
}
