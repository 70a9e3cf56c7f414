/*
 * Serializable chapter record; each new instance gets a random UUID as its id.
 */
package com.tellelia.doctruyentranhonline.download.model;

import java.io.Serializable;
import java.util.UUID;

public class ChapterInfo implements Serializable{
	public String id = UUID.randomUUID().toString();
	public String link;
	public String title;
}
