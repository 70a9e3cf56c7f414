/*
 * Callback interface with no arguments, signalling that chapter work has finished.
 */
package com.tellelia.doctruyentranhonline.C_content_comic_image.c;

public interface ChapterDoneListener {
    void onFinished();
}
