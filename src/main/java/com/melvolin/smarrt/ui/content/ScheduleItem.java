/*
 * Holds one schedule entry for display: title, description, start time, images, link, live and
 * remind flags, a highlight flag, a label and a navigation request. It has no parser; it is filled
 * either through the full constructor or through the no-argument constructor followed by setters.
 */
package com.melvolin.smarrt.ui.content;

import java.util.Date;

import com.melvolin.smarrt.ui.content2.ContentRequest;

public class ScheduleItem extends Item {

	/**
	 * Both id and sourceId start at -1 and keep it unless the full constructor or setSourceId
	 * supplies a value; there is no setId, so the no-argument constructor leaves id at -1.
	 */
	private int id = -1;
	private int position;
	private int sourceId = -1;
	private String title;
	private String description;
	/**
	 * The Date is held by reference: the constructor, setter and getter pass the same object, so
	 * changing it outside changes this item.
	 */
	private Date startTime;
	private String imageUrl;
	private String thumbnailUrl;
	private String link;
	private boolean live;
	private boolean remindable;
	private ContentRequest navigation;
	private boolean highlighted;
	private String label;
	
	public ScheduleItem() {}
	
	/**
	 * Leaves sourceId, navigation, remindable, highlighted and label at their defaults; those can
	 * only be set through their setters.
	 */
	public ScheduleItem(int id, int position, String title, String description, 
			Date startTime, boolean live, 
			String imageUrl, String thumbnailUrl, String link) {
		this.id = id;
		this.position = position;
		this.title = title;
		this.description = description;
		this.startTime = startTime;
		this.live = live;
		this.imageUrl = imageUrl;
		this.thumbnailUrl = thumbnailUrl;
		this.link = link;
	}

	public int getId() {
		return id;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setNavigation(ContentRequest navigation) {
		this.navigation = navigation;
	}

	public void setLive(boolean live) {
		this.live = live;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}
	
	public int getSourceId() {
		return sourceId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setRemindable(boolean remindable) {
		this.remindable = remindable;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
	public int getPosition() {
		return position;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public String getTitle() {
		return title;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public Date getStartTime() {
		return startTime;
	}

	/**
	 * Stores the given category name as the label that getLabel returns.
	 */
	public void setLabel(String categoryName) {
		label = categoryName;
	}

	public boolean isLive() {
		return live;
	}

	public boolean isRemindable() {
		return remindable;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getLink() {
		return link;
	}

	public ContentRequest getNavigation() {
		return navigation;
	}

	public String getLabel() {
		return label;
	}

	public boolean isHighlighted() {
		return highlighted;
	}
}
