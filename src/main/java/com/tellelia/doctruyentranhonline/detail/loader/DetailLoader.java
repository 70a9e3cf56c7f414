package com.tellelia.doctruyentranhonline.detail.loader;

/**
 * Loads the details of a comic from the internet.
 *
 */
public interface DetailLoader {
    /**
     * Loads a comic by its url
     *
     * @param url The url of the comic to load
     */
    void load(String url);
}
