package com.tellelia.doctruyentranhonline.comictype.view;

import com.tellelia.doctruyentranhonline.comictype.model.ComicType;

import java.util.List;

/**
 * Receives genres from the presenter. The list may be empty, and ComicTypeFragment filters it in
 * place.
 */
public interface ComicTypeView {
    void showComicTypes(List<ComicType> comicTypes);
}
