/*
 * Contract for starting a chapter load from its page url.
 */
package com.tellelia.doctruyentranhonline.C_content_comic_image.c;

public interface ChapterLoader {
    void startLoad(String url);
}
