/*
 * Holds one feed entry: text fields for title, link, summary, date, image address, guid and cached
 * image name, a SourceType, and three int flags for read, bookmarked and image-cached state. The
 * constructors fill growing subsets of the text fields, setSourceByName turns stored enum text
 * back into a SourceType, and dispose clears references.
 */
package com.dalnovia.comicnews.model;

/** Class represents a single instance or row in the feed table.**/
public class FeedItem {
	private String title=null; 
	private String link=null; 
	private String summaryText=null; 
	private String pubDate=null; 
	private String imageLink = null;
	private String guid = null;
	private FeedSource.SourceType source; 
	private String imageName = null;
	/** Flags for Boolean Attributes **/
	private int feedRead;
	private int feedBookmarked;
	private int imageCached;
	public String getImageName() {
		return imageName;
	}
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	public int getFeedRead() {
		return feedRead;
	}
	public void setFeedRead(int feedRead) {
		this.feedRead = feedRead;
	}
	public int getFeedBookmarked() {
		return feedBookmarked;
	}
	public void setFeedBookmarked(int feedBookmarked) {
		this.feedBookmarked = feedBookmarked;
	}
	public int getImageCached() {
		return imageCached;
	}
	public void setImageCached(int imageCached) {
		this.imageCached = imageCached;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public FeedSource.SourceType getSource() {
		return source;
	}
	public void setSource(FeedSource.SourceType source) {
		this.source = source;
	}	
	/**
	 * Matches sourceName against each constant's name() exactly and case-sensitively; with no
	 * match, including null, the current source is left unchanged, so "ALL" sets ALL while "all"
	 * does nothing.
	 */
	public void setSourceByName(String sourceName){
		for(FeedSource.SourceType source : FeedSource.SourceType.values()){
			if(source.name().equals(sourceName)){
				this.source = source;
				break;
			}
		}
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLink() {
		return link;
	} 
	public void setLink(String link) {
		this.link = link;
	}
	public String getPubDate() {
		return pubDate;
	}
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}	
	/**
	 * summaryText has no setter; only the four- to six-argument constructors set it, and the
	 * no-argument constructor leaves it null.
	 */
	public String getSummaryText() {
		return summaryText;
	}
	public void setImageLink(String imgLink){
		this.imageLink = imgLink;
	}
	public String getImageLink(){
		return this.imageLink;
	}
	
	public FeedItem() {}
	public FeedItem(String itemTitle, String summary, String itemLink, String date){
		title = itemTitle; 
		summaryText = summary; 
		link = itemLink; 
		pubDate = date; 
	}
	public FeedItem(String itemTitle, String summary, String itemLink, String date, String imgLink){
		title = itemTitle; 
		summaryText = summary; 
		link = itemLink; 
		pubDate = date; 
		imageLink = imgLink;
	}
	
	public FeedItem(String itemTitle, String summary, String itemLink, String date, String imgLink, String itemGuid){
		title = itemTitle; 
		summaryText = summary; 
		link = itemLink; 
		pubDate = date; 
		imageLink = imgLink;
		guid = itemGuid;
	}
	
	/**
	 * Nulls six text fields and the source; imageName and the three flags keep their values.
	 */
	public void dispose(){
		title = null; 
		link = null; 
		summaryText = null; 
		pubDate = null; 
		imageLink = null;
		source = null;
		guid = null;
	}
}
