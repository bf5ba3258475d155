/*
 * Pairs a content id with a URL; both start as null.
 */
package com.syterix.adplayer;

public class AdItemElement {

	public String contentId = null;
	
	public String url = null;
}
