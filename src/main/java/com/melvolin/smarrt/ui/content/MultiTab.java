/*
 * Parses a multi-tab screen: a titled set of tabs, each with its own list of content items and
 * optional paging requests. MultiTab.parse checks the type, then walks list and hands each entry
 * whose type_menu is TABMENU to Tab.parse, which dispatches every child on its type_item to the
 * matching item parser and collects the results. Failures are mostly caught and printed rather
 * than thrown, so callers get null or a partly filled result instead of an exception.
 */
package com.melvolin.smarrt.ui.content;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.util.Logger;

public class MultiTab extends Item {

	private String title;
	/**
	 * Copied from default_tab_number without any check against how many tabs were kept.
	 */
	private int defaultTab;
	
	private List<Tab> tabs;
	
	public static class Tab extends Item {
		private int itemId;
		private String title;
		private int page;
		private String categoryId;
		private ContentType type;
		private ContentRequest nextPage;
		private ContentRequest firstPage;
		/**
		 * Created empty in the constructor, so getChildren never returns null; parse appends items
		 * in the order of the JSON list.
		 */
		private List<Item> children;
		
		public Tab(int itemId, ContentType type, String title, int page) {
			this.itemId = itemId;
			this.type = type;
			this.title = title;
			this.page = page;
			children = new ArrayList<Item>();
		}

		/**
		 * Only a null argument throws; any other exception, such as a missing title or list key or
		 * one child that fails to parse, is printed and the whole tab is returned as null.
		 */
		public static Tab parse(JSONObject json) throws JSONException {
			if ( json == null ) {
				throw new JSONException("null object");
			}
			try {
				ContentType contentType = ContentType.getTypeContent(json.getString("type_item"));
				Tab tab = new Tab(json.getInt("item_id"), 
						contentType, 
						json.getString("title"), 
						json.getInt("page"));
				//get the category id for child content
				if ( json.has("category_id") && !json.isNull("category_id") ) {
					String categoryId = json.getString("category_id");
					Logger.debug(Tab.class.getSimpleName(), "category_id - "+categoryId);
					tab.setCategoryId(categoryId);
				}
				JSONArray itemsJson = json.getJSONArray("list");
				if ( itemsJson.length() != 0 ) {
					for ( int i = 0; i < itemsJson.length(); i++ ) {
						JSONObject itemJson = itemsJson.getJSONObject(i);
						ContentType type = ContentType.getTypeContent(itemJson.getString("type_item"));
						Item item = null;
						// Maps each item type to its parser; a type with no branch here leaves
						// item null and the entry is dropped, as is any entry whose parser returns
						// null.
						if ( type == ContentType.deeplink ) {
							item = Deeplink.fromJson(itemJson);
						} else if ( type == ContentType.video_streaming ) {
							item = ContentItem.fromJson(itemJson);
						} else if ( type == ContentType.list_menu ) {
							item = MenuCard.parse(itemJson);
						} else if ( type == ContentType.list_question_voting ) {
							item = QuestionSummary.fromJson(itemJson);
						} else if ( type == ContentType.list_question_quiz ) {
							item = NextQuestion.fromJson(itemJson);
						} else if ( type == ContentType.ad ) {
							item = AdItem.parseAd(itemJson);
						} else if ( type == ContentType.cardview ) {
							item = CardView2.fromJson(itemJson);
							if (item == null) {
								item = null;
							}
						} else if ( type == ContentType.upload_menu ) {
							item = UploadMenu.parse(itemJson);
						} else if ( type == ContentType.ad_banner || type == ContentType.ad_native_feed) {
							item = AdItem2.fromJson(itemJson);
						} else if ( type == ContentType.redeem_point ) {
							item = ProductItem.fromJson(itemJson);
						}
						if ( item != null ) {
							tab.addChild(item);
						}
					}
				}
				// has alone is true for a key holding JSON null, so isNull is also checked before
				// reading the optional paging requests.
				if ( json.has("next_page") && !json.isNull("next_page") ) {
					ContentRequest contentRequest = ContentRequest.fromJson(json.getJSONObject("next_page"));
					tab.setNextPage(contentRequest);
				}
				if ( json.has("first_page") && !json.isNull("first_page") ) {
					ContentRequest contentRequest = ContentRequest.fromJson(json.getJSONObject("first_page"));
					tab.setFirstPage(contentRequest);
				}
				return tab;
			} catch ( Exception ex ) {
				ex.printStackTrace();
			}
			return null;
		}
		
		public ContentType getType() {
			return type;
		}
		public void addChild(Item child) {
			children.add(child);
		}
		
		public void setNextPage(ContentRequest nextPage) {
			this.nextPage = nextPage;
		}

		public void setCategoryId(String categoryId) {
			this.categoryId = categoryId;
		}

		public String getTitle() {
			return title;
		}

		public void setFirstPage(ContentRequest firstPage) {
			this.firstPage = firstPage;
		}

		public String getCategoryId() {
			return categoryId;
		}

		public ContentRequest getNextPage() {
			return nextPage;
		}

		public ContentRequest getFirstPage() {
			return firstPage;
		}

		public List<Item> getChildren() {
			return children;
		}
	}

	public MultiTab(String title, int defaultTab) {
		this.title = title;
		this.defaultTab = defaultTab;
		tabs = new ArrayList<Tab>();
	}
	
	public static MultiTab parse(JSONObject json) throws JSONException {
		if ( json == null ) {
			throw new JSONException("null object");
		}
		MultiTab multiTab = null;
		try {
			ContentType typeContent = ContentType.getTypeContent(json.getString("type_item"));
			// Any other type makes parse return null rather than throw.
			if ( typeContent != ContentType.multitab ) {
				return null;
			}
			try {
				// If title or default_tab_number is missing, the inner catch prints it and
				// multiTab stays null; a failure after construction returns the MultiTab with the
				// tabs added so far.
				multiTab = new MultiTab(json.getString("title"), json.getInt("default_tab_number"));
				JSONArray tabsJson = json.getJSONArray("list");
				if ( tabsJson.length() != 0 ) {
					for (int index = 0; index < tabsJson.length(); index++ ) {
						JSONObject tabJson = tabsJson.getJSONObject(index);
						String typeMenu = "";
						if ( tabJson.has("type_menu")) {
							typeMenu = tabJson.getString("type_menu");
							// Only entries whose type_menu equals TABMENU, ignoring case, become
							// tabs; e.g. a list of tabmenu, BANNER and an entry without type_menu
							// yields one tab.
							if ( !typeMenu.equalsIgnoreCase("TABMENU") ) {
								continue;
							}
						} else {
							continue;
						}
						// Tab.parse returns null on failure, so a bad tab is skipped without
						// affecting the others.
						Tab tab = Tab.parse(tabJson);
						if ( tab != null ) {
							multiTab.addTab(tab);
						}
					}
				}
			} catch ( Exception ex ) {
				ex.printStackTrace();
			}
		} catch ( Exception ex ) {
			ex.printStackTrace();
			return null;
		}
		return multiTab;
	}

	public String getTitle() {
		return title;
	}
	
	public void addTab(Tab tab) {
		tabs.add(tab);
	}

	public int getDefaultTab() {
		return defaultTab;
	}

	public List<Tab> getTabs() {
		return tabs;
	}
}
