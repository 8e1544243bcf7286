/*
 * Represents a menu entry parsed from JSON, optionally carrying one level of submenu entries as
 * children. parse turns next_menu into a ContentRequest when present and builds each list_submenu
 * element directly with the constructor, so a submenu's own list_submenu is never read.
 */
package com.melvolin.smarrt.ui.content;

import java.util.ArrayList;
import java.util.List;

import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuItem2 {

	private int itemId;
	private ContentType type;
	private String menuType;
	private String title;
	private String description;
	private String imageIcon;
	private ContentRequest nextMenu;
	
	/**
	 * Stays null unless parse kept at least one submenu; parse never sets it to an empty list, so
	 * callers of getChildren must handle null.
	 */
	private List<MenuItem2> children;
	
	public MenuItem2(int itemId, ContentType type, String menuType, String title,
			String description, String imageIcon, ContentRequest nextMenu) {
		this.itemId = itemId;
		this.type = type;
		this.menuType = menuType;
		this.title = title;
		this.description = description;
		this.imageIcon = imageIcon;
		this.nextMenu = nextMenu;
	}
	
	public static MenuItem2 parse(JSONObject json) throws JSONException {
		if ( json == null ) {
			throw new JSONException("null object");
		}
		JSONObject nextMenu = null;
		// isNull is true both for a missing key and for a JSON null, so either case leaves the
		// next-menu request null instead of throwing.
		if ( !json.isNull("next_menu") ) {
			nextMenu = json.getJSONObject("next_menu");
		}
		JSONArray subMenuJson = null;
		if ( !json.isNull("list_submenu") ) {
			subMenuJson = json.getJSONArray("list_submenu");
		}
		ContentRequest nextMenuRequest = null;
		if ( nextMenu != null ) {
			nextMenuRequest = ContentRequest.fromJson(nextMenu);
		}
		List<MenuItem2> submenus = new ArrayList<MenuItem2>();
		if ( subMenuJson != null ) {
			for ( int i = 0; i < subMenuJson.length(); i++ ) {
				// A submenu that lacks a required key or has a malformed next_menu is printed and
				// skipped, so the remaining submenus still load; e.g. three entries with the
				// second missing title yield two children.
				try {
					JSONObject submenuItem = subMenuJson.getJSONObject(i);
					JSONObject submenuNextMenu = null;
					if ( !submenuItem.isNull("next_menu") ) {
						submenuNextMenu = submenuItem.getJSONObject("next_menu");
					}
					ContentRequest submenuNextMenuRequest = null;
					if ( submenuNextMenu != null ) {
						submenuNextMenuRequest = ContentRequest.fromJson(submenuNextMenu);
					}
					
					MenuItem2 item = new MenuItem2(
							submenuItem.getInt("item_id"),
							ContentType.getTypeContent(submenuItem.getString("type_item")),
							submenuItem.getString("type_menu"),
							submenuItem.getString("title"),
							submenuItem.getString("description"), 
							submenuItem.getString("image_icon"),
							submenuNextMenuRequest);
					submenus.add(item);
				} catch ( Exception ex ) {
					ex.printStackTrace();
				}
			}
		}
		
		// The parent's required keys are read after the submenus, and a failure here throws
		// JSONException out of parse, discarding the submenus already built.
		MenuItem2 menuItem = new MenuItem2(
				json.getInt("item_id"),
				ContentType.getTypeContent(json.getString("type_item")),
				json.getString("type_menu"),
				json.getString("title"),
				json.getString("description"), 
				json.getString("image_icon"),
				nextMenuRequest);
		if ( submenus.size() != 0 ) {
			menuItem.setChildren(submenus);
		}
		return menuItem;
	}

	public String getTitle() {
		return title;
	}
	
	public void setChildren(List<MenuItem2> children) {
		this.children = children;
	}
	
	public String getImageIcon() {
		return imageIcon;
	}

	public ContentRequest getNextMenu() {
		return nextMenu;
	}

	public List<MenuItem2> getChildren() {
		return children;
	}
}
