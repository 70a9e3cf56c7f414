/*
 * Plain mutable holder with public fields and no behaviour; every value is text, pageCount
 * included, and nothing here ties an entry in chapters to one in chapterLinks.
 */
package com.tellelia.doctruyentranhonline.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One comic's page as scraped by the loaders. Serializable, so it rides in Bundles. Both lists
 * start empty; the loader adds to them.
 */
public class ComicDetail implements Serializable {
	public String url;
	public String title;
	public String thumbnail;
	public String thumbnailUrl;
	public String description;
	public String introduction;
	public String pageCount;
	public String firstChapterName;
	public String firstChapterLink;
	public String newestChapterName;
	public String newestChapterLink;
	public List<ComicInfo> chapters = new ArrayList<>();
	public List<String> chapterLinks = new ArrayList<>();
}
