package com.tellelia.doctruyentranhonline.comicloader;

/**
 * Every load has an empty body, so subclasses override only the loads they handle.
 */
public abstract class ActionCallback {
	
	public void loadHotComics(String loadingFlag){}
	public void loadNewComics(String url,String loadingFlag){}
	public void loadNormalComics(String url,String loadingFlag){}
	public void searchComics(String url,String loadingFlag){}
}
