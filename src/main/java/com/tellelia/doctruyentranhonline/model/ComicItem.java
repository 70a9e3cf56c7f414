/*
 * Plain record for one comic row; the adapter reads thumbUrl, title and description.
 */
package com.tellelia.doctruyentranhonline.model;

public class ComicItem {
	public String id;
	public String thumbUrl;
	public String title;
	public String description;
}
