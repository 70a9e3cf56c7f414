/*
 * Saved comic record that is stored as JSON with Gson. Each new instance gets a random UUID id and
 * an empty chapter map keyed by string.
 */
package com.tellelia.doctruyentranhonline.download.model;

import com.google.gson.internal.LinkedHashTreeMap;

import java.util.UUID;

public class ComicInfo {
	public String id = UUID.randomUUID().toString();
	public String title;
	public String slug;
	public String description;
	public String thumbnailUrl;
	public LinkedHashTreeMap<String, ChapterInfo> chapters;
	public boolean downloaded = false;
	
	public ComicInfo() {
		chapters = new LinkedHashTreeMap<String, ChapterInfo>();
	}
}
