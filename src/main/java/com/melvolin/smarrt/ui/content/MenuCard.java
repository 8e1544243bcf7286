/*
 * Holds one menu card read from a JSON object: title, description, three image sizes, a template
 * mode and the request for the menu it leads to. parse builds it in one pass and the getters
 * expose the display fields. The card is an Item, and MultiTab.Tab.parse adds it to a tab's
 * children for list_menu entries.
 */
package com.melvolin.smarrt.ui.content;

import org.json.JSONException;
import org.json.JSONObject;

import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.ui.content2.ViewTypes;

public class MenuCard extends Item {

	private int id;
	private String menuType;
	private ContentType typeContent;
	private String title;
	private String description;
	private String imageSmall;
	private String imageMedium;
	private String imageLarge;
	private String templateMode;
	private ContentRequest nextMenu;
	
	public MenuCard(int id, String menuType, ContentType type, String title, String description, 
			String imageSmall, String imageMedium, String imageLarge, String templateMode,
			ContentRequest nextMenu) {
		this.id = id;
		this.menuType = menuType;
		this.typeContent = type;
		this.title = title;
		this.description = description;
		this.imageSmall = imageSmall;
		this.imageMedium = imageMedium;
		this.imageLarge = imageLarge;
		this.templateMode = templateMode;
		this.nextMenu = nextMenu;
	}
	
	/**
	 * Every key except template_mode is required; a missing next_menu, item_id or string field
	 * makes the org.json getter throw JSONException, which propagates to the caller.
	 */
	public static MenuCard parse(JSONObject json) throws JSONException {
		if ( json == null ) {
			throw new JSONException("null object");
		}
		JSONObject nextMenu = json.getJSONObject("next_menu");
		ContentRequest nextMenuRequest = ContentRequest.fromJson(nextMenu);
		// Falls back to ViewTypes.defaultType only when the key is absent; a present key is read
		// with getString.
		String templateMode = ViewTypes.defaultType;
		if ( json.has("template_mode")) {
			templateMode = json.getString("template_mode");
		}
		return new MenuCard(
				json.getInt("item_id"),
				json.getString("type_menu"),
				ContentType.getTypeContent(json.getString("type_item")),
				json.getString("title"),
				json.getString("description"),
				json.getString("image_small"),
				json.getString("image_medium"),
				json.getString("image_large"),
				templateMode,
				nextMenuRequest);
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImageSmall() {
		return imageSmall;
	}

	public String getImageMedium() {
		return imageMedium;
	}

	public String getImageLarge() {
		return imageLarge;
	}

	public ContentRequest getNextMenu() {
		return nextMenu;
	}
	
	public String getTemplateMode() {
		return templateMode;
	}
}
