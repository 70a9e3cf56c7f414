/*
 * Plain data holder for one comic mark, with the page url, title, name and thumbnail image url,
 * all as strings.
 */
package com.tellelia.doctruyentranhonline.comic.model;

public class ComicItem {
    public String url;
    public String title;
    public String name;
    public String thumbnail;
}
