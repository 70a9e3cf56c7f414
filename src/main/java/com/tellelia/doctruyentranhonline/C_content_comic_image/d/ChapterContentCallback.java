/*
 * Receives a loaded chapter's url, display name and image urls.
 */
package com.tellelia.doctruyentranhonline.C_content_comic_image.d;

import java.util.List;

public interface ChapterContentCallback {
    void onChapterLoaded(String url, String eChapName ,List<String> imgList);
}
