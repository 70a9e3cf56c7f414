/*
 * Receives the loaded chapter list through its single method, onChaptersLoaded.
 */
package com.tellelia.doctruyentranhonline.detail.callback;

import com.tellelia.doctruyentranhonline.info.ComicInfo;

import java.util.List;

public interface ChapterListCallback {
    void onChaptersLoaded(List<ComicInfo> chapterList);
}
