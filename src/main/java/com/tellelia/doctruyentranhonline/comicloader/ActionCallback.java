package com.tellelia.doctruyentranhonline.comicloader;

/**
 * Every callback has an empty body, so subclasses override only the events they handle.
 */
public abstract class ActionCallback {
	
	public void onSelect(String functionName){}
	public void onSelectWithValue(String functionName,String value){}
	public void onUpdate(String functionName,String value){}
	public void onError(String functionName,String error){}
}
