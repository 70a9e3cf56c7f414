/*
 * Serializable pair of a comic name and link.
 */
package com.tellelia.doctruyentranhonline.info;

import java.io.Serializable;

public class ComicInfo implements Serializable {
	public String name;
	public String link;
}
