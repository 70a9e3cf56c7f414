/*
 * Holds one genre's display name and the URL of its comic list.
 */
package com.tellelia.doctruyentranhonline.comictype.model;

public class ComicType {
    public String url;
    public String name;
}
