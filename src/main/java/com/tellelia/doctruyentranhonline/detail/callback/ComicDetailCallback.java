/*
 * Single-method listener that receives a ComicDetail once it has loaded.
 */
package com.tellelia.doctruyentranhonline.detail.callback;

import com.tellelia.doctruyentranhonline.info.ComicDetail;

public interface ComicDetailCallback {
   void onComicDetailLoaded(ComicDetail detail);
}
