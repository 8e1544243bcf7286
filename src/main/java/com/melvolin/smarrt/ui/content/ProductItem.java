/*
 * Models a shop product parsed from JSON by fromJson. The constructor takes the basic text fields,
 * stock and quantity. Follow-up requests, images and price point are attached afterwards through
 * setters. Every scalar key is optional and falls back to an empty string or 0. The nested
 * PricePoint parses a separate point-price object in the same tolerant way.
 */
package com.melvolin.smarrt.ui.content;

import org.json.JSONException;
import org.json.JSONObject;

import com.melvolin.smarrt.ui.content2.ContentRequest;

public class ProductItem extends Item {
    private String itemId;
    private String type;
    private String title;
    private String description;
    private String descriptionDetail;
    private String unitName;
    private int stock;
    private String imageSmall;
    private String imageMedium;
    private String imageLarge;
    /**
     * The four pricePoint fields are filled together by setPricePoint and hold the flattened price
     * read directly from the product object.
     */
    private int pricePointTypeId;
    private String pricePointName;
    private String pricePointUnitName;
    private int pricePointValue;
    private int quantity;
    /**
     * Each of these requests stays null unless the matching key is present and non-null in the
     * JSON.
     */
    private ContentRequest nextDetail;
    private ContentRequest nextShoppingCartAdd;
    private ContentRequest nextShoppingCartRemove;

    public ProductItem() {
    }

    /**
     * Takes only the scalar text and count fields; images, price point and next requests must be
     * set through their setters.
     */
    public ProductItem(String itemId,
                       String type,
                       String title,
                       String description,
                       String descriptionDetail,
                       String unitName,
                       int stock,
                       int quantity) {
        this.itemId = itemId;
        this.type = type;
        this.title = title;
        this.description = description;
        this.descriptionDetail = descriptionDetail;
        this.unitName = unitName;
        this.stock = stock;
        this.quantity = quantity;
    }

    public static ProductItem fromJson(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("null object");
        }

        // Missing keys default to "" for strings and 0 for stock and quantity, so an empty object
        // still yields a product.
        ProductItem item = new ProductItem(
                json.has("item_id") ? json.getString("item_id") : "",
                json.has("type_item") ? json.getString("type_item") : "",
                json.has("title") ? json.getString("title") : "",
                json.has("description") ? json.getString("description") : "",
                json.has("description_detail") ? json.getString("description_detail") : "",
                json.has("unit_name") ? json.getString("unit_name") : "",
                json.has("stock") ? json.getInt("stock") : 0,
                json.has("quantity") ? json.getInt("quantity") : 0
        );

        // Both the has and the isNull checks are needed: a missing key and a JSON null each leave
        // nextDetail unset instead of throwing in getJSONObject.
        if (json.has("next_detail")) {
            if (!json.isNull("next_detail")) {
                item.setNextDetail(ContentRequest.fromJson(json.getJSONObject("next_detail")));
            }
        }

        if (json.has("next_shopping_cart_add")) {
            if (!json.isNull("next_shopping_cart_add")) {
                item.setNextShoppingCartAdd(ContentRequest.fromJson(json.getJSONObject("next_shopping_cart_add")));
            }
        }

        if (json.has("next_shopping_cart_remove")) {
            if (!json.isNull("next_shopping_cart_remove")) {
                item.setNextShoppingCartRemove(ContentRequest.fromJson(json.getJSONObject("next_shopping_cart_remove")));
            }
        }

        // Missing image keys become empty strings rather than null, so callers test for "" instead
        // of null.
        item.setImages(
                json.has("image_small") ? json.getString("image_small") : "",
                json.has("image_medium") ? json.getString("image_medium") : "",
                json.has("image_large") ? json.getString("image_large") : ""
        );

        // A missing price gives type id 0, empty names and value 0.
        item.setPricePoint(
                json.has("price_point_type_id") ? json.getInt("price_point_type_id") : 0,
                json.has("price_point_name") ? json.getString("price_point_name") : "",
                json.has("price_point_unit_name") ? json.getString("price_point_unit_name") : "",
                json.has("price_point_value") ? json.getInt("price_point_value") : 0
        );

        return item;
    }

    public String getItemId() {
        return itemId;
    }

    /**
     * Point-based price read from its own JSON object. Unlike the flat price fields, it keeps
     * total_point_value as a string.
     */
    public static class PricePoint {
        private int pointTypeId;
        private String pointName;
        private String pointUnitName;
        private String totalPointValue;

        public static PricePoint fromJson(JSONObject json) throws JSONException {
            if (json == null) {
                throw new JSONException("null object");
            }

            PricePoint point = new PricePoint();
            // Each key yields 0 or "" when it is either missing or null; for example
            // {"point_type_id":null} gives pointTypeId 0.
            point.setPointTypeId(json.has("point_type_id") ? (json.isNull("point_type_id") ? 0 : json.getInt("point_type_id")) : 0);
            point.setPointName(json.has("point_name") ? (json.isNull("point_name") ? "" : json.getString("point_name")) : "");
            point.setPointUnitName(json.has("point_unit_name") ? (json.isNull("point_unit_name") ? "" : json.getString("point_unit_name")) : "");
            // Read with getString, so the total is stored as text, not parsed into a number.
            point.setTotalPointValue(json.has("total_point_value") ? (json.isNull("total_point_value") ? "" : json.getString("total_point_value")) : "");
            return point;
        }

        public int getPointTypeId() {
            return pointTypeId;
        }

        public void setPointTypeId(int pointTypeId) {
            this.pointTypeId = pointTypeId;
        }

        public void setPointName(String pointName) {
            this.pointName = pointName;
        }

        public String getPointUnitName() {
            return pointUnitName;
        }

        public void setPointUnitName(String pointUnitName) {
            this.pointUnitName = pointUnitName;
        }

        public String getTotalPointValue() {
            return totalPointValue;
        }

        public void setTotalPointValue(String totalPointValue) {
            this.totalPointValue = totalPointValue;
        }
    }

    /**
     * Sets all four price fields at once so they always come from the same parse.
     */
    public void setPricePoint(int pricePointTypeId, String pricePointName, String pricePointUnitName, int pricePointValue) {
        this.pricePointTypeId = pricePointTypeId;
        this.pricePointName = pricePointName;
        this.pricePointUnitName = pricePointUnitName;
        this.pricePointValue = pricePointValue;
    }

    public void setNextDetail(ContentRequest nextDetail) {
        this.nextDetail = nextDetail;
    }

    /**
     * Sets all three image sizes together; fromJson passes "" for any that are missing.
     */
    public void setImages(String imageSmall, String imageMedium, String imageLarge) {
        this.imageSmall = imageSmall;
        this.imageMedium = imageMedium;
        this.imageLarge = imageLarge;
    }

    public String getType() {
        return title;
    }

    public void setNextShoppingCartAdd(ContentRequest nextShoppingCartAdd) {
        this.nextShoppingCartAdd = nextShoppingCartAdd;
    }

    public void setNextShoppingCartRemove(ContentRequest nextShoppingCartRemove) {
        this.nextShoppingCartRemove = nextShoppingCartRemove;
    }

    public String getTitle() {
        return description;
    }

    public String getDescription() {
        return descriptionDetail;
    }

    public String getImageMedium() {
        return imageMedium;
    }

    public String getImageLarge() {
        return imageLarge;
    }

    public String getUnitName() {
        return unitName;
    }

    public int getStock() {
        return stock;
    }

    public String getPricePointName() {
        return pricePointName;
    }

    public String getPricePointUnitName() {
        return pricePointUnitName;
    }

    public int getPricePointValue() {
        return pricePointValue;
    }

    public int getQuantity() {
        return quantity;
    }

    public ContentRequest getNextDetail() {
        return nextDetail;
    }

    public ContentRequest getNextShoppingCartAdd() {
        return nextShoppingCartAdd;
    }

    public ContentRequest getNextShoppingCartRemove() {
        return nextShoppingCartRemove;
    }
}
