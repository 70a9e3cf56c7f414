/*
 * Plain holder with public String fields; each starts null until a loader or fillSampleData sets
 * it, and numbers such as views stay text.
 */
package com.tellelia.doctruyentranhonline.info;

/**
 * One row of a scraped comic list. description is the row's info block (HTML); lastPage is the
 * listing's page count.
 */
public class ComicItem {
	public String url;
	public String title;
	public String imageUrl;
	public String description;
	public String newestChapterName;
	public String newestChapterLink;
	public String genres;
	public String status;
	public String views;
	public String followers;
	public String lastUpdate;
	public String lastPage;
}
