package com.amazon.inapp.purchasing;

/**
 * Stand-in for Amazon's In-App Purchasing SDK: an item of the store's catalog.
 */
public class Item {
	public enum ItemType { CONSUMABLE, ENTITLED }
	private final String sku, price, title, description;
	private final ItemType itemType;

	public Item(String sku, ItemType itemType, String price, String title, String description) { this.sku = sku; this.itemType = itemType; this.price = price; this.title = title; this.description = description; }
	public String getSku() { return sku; }
	public ItemType getItemType() { return itemType; }
	public String getPrice() { return price; }
	public String getTitle() { return title; }
	public String getDescription() { return description; }
}
