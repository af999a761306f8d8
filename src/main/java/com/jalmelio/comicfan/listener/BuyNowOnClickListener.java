/*
 * Records a tap on a retailer offer as a product-detail view and as a recent purchase, then opens
 * the retailer's purchase page. The constructor reads the item name and id from the host
 * activity's launching intent, so every tap on that screen is labelled with the same values.
 * onClick derives a product id, a price and a category from the Inventory row. It sends them to
 * Google Analytics as enhanced-ecommerce data and to Firebase as a detail event, and adds a
 * 15-point RecentActivity to the user's history. Last, it launches the purchase URL with
 * ACTION_VIEW.
 */
package com.jalmelio.comicfan.listener;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.jalmelio.comicfan.ComicActivity;
import com.jalmelio.comicfan.ComicfanApplication;
import com.jalmelio.comicfan.ComicfanBaseActivity;
import com.jalmelio.comicfan.cache.ComicCache;
import com.jalmelio.comicfan.cache.GameCache;
import com.jalmelio.comicfan.model.Inventory;
import com.jalmelio.comicfan.model.RecentActivity;
import com.jalmelio.comicfan.util.UserUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.Calendar;
import java.util.TimeZone;

public class BuyNowOnClickListener implements View.OnClickListener {
	
	private ComicfanBaseActivity activity;
	private Inventory inventory;
	/**
	 * Position of this offer in its list, reported as the product's list position.
	 */
	private int position;
	private ComicfanApplication application;
	private Tracker tracker;
	private String name;
	private long id;
	
	public BuyNowOnClickListener(ComicfanBaseActivity activity, Inventory inventory, int position) {
		this.activity = activity;
		this.inventory = inventory;
		this.position = position;
		
		this.application = ((ComicfanApplication) this.activity.getApplication());
		// Unlike the content-tap listeners, which use tracker 0, this listener uses tracker 2.
		this.tracker = this.application.getTracker(2);
		
		this.name = this.activity.getIntent().getStringExtra("inventoryItemName");
		// Id of the comic or game on screen; 0 if the launching intent has no id extra.
		this.id = this.activity.getIntent().getLongExtra("id", 0);
	}

	public void onClick(View v) {
		Bundle itemBundle = new Bundle();
		
		RecentActivity recentActivity = new RecentActivity();
		String category = null;
		// Only a ComicActivity host counts as comics; any other host is treated as games. The
		// choice also decides which cache supplies the recent activity's model.
		if (this.activity instanceof ComicActivity) {
			category = "comics";
		} else {
			category = "games";
		}
		
		// Example: id 42, retailer 7, platform "Xbox One" and condition "Used" give "42-7-Xbox
		// One-Used". Removing spaces gives "42-7-XboxOne-Used", sent as "P42-7-XboxOne-Used". With
		// no platform or condition the id is just "42-7".
		String productId = id + "-" + inventory.getRetailer().getRootId();
		productId += (inventory.getPlatform() == null ? "" : "-" + inventory.getPlatform());
		productId += (inventory.getCondition() == null ? "" : "-" + inventory.getCondition());
		productId = productId.replaceAll(" ", "");
		
		double price = 0;
		if (inventory.getPrice() != null) {
			// Only the first "$" is stripped, so "$12.50" becomes 12.5. A string that still isn't
			// a plain number, such as "Rental", leaves the price at 0.
			try {
				price = Double.parseDouble(inventory.getPrice().replaceFirst("\\$", ""));
			} catch (NumberFormatException e) {
				price = 0;
			}
		} else if (inventory.getPrice() == null && inventory.getPlatform() == null) {
			price = 0.99;
		}
		
		Product product = new Product()
			    .setId("P" + productId)
			    .setPrice(price)
			    .setCategory(category)
			    .setBrand(inventory.getRetailer().getName())
			    .setVariant(inventory.getCondition())
			    .setName(name)
			    .setQuantity(1)
			    .setPosition(position);
		
		product.setCustomDimension(5, name);
		product.setCustomDimension(7, String.valueOf(id));
		product.setCustomDimension(10, String.valueOf(price));
		
		// Dimension 6 carries the platform, or the literal "comic" when the offer has none. The
		// Firebase product_type below follows the same test.
		if (inventory.getPlatform() == null) {
			product.setCustomDimension(6, "comic");
		} else {
			product.setCustomDimension(6, inventory.getPlatform());
		}
		
		ProductAction productAction = new ProductAction(ProductAction.ACTION_DETAIL)
			    .setProductActionList("Buy Now");
		
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
			    .addProduct(product)
			    .setProductAction(productAction);
		
		this.tracker.send(builder.build());
		itemBundle.putString("product_type", (inventory.getPlatform() == null ? "comic_book" : "video_game"));
		itemBundle.putDouble("price", price);
		itemBundle.putString("item_list", "Buy Now");
		itemBundle.putString("item_name", this.name);
		itemBundle.putString("item_brand", inventory.getRetailer().getName());
		itemBundle.putString("item_variant", inventory.getCondition());
		itemBundle.putString("item_category", category);
		
		itemBundle.putString("currency", "USD");
		itemBundle.putLong("quantity", 1);
		
		this.application.getFirebaseAnalytics().logEvent("detail", itemBundle);
		
		ComicfanApplication.addScreenView();
		
		// The activity is stamped with the current time and recorded before the browser opens,
		// whether or not a purchase follows.
		recentActivity.setLastModifiedDate(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());
		recentActivity.setPoints(15);
		recentActivity.setActivityDescription("Purchased " + name + " from " + inventory.getRetailer().getName());
		
		if (category.equals("games")) {
			// The model comes from the cache matching the category, looked up by the same id.
			recentActivity.setGame(GameCache.getInstance().get(id));
		} else {
			recentActivity.setComic(ComicCache.getInstance().get(id));
		}
		
		UserUtil.getInstance().addRecentActivity(recentActivity);
		
		// If no installed app can view the purchase URI, startActivity throws
		// ActivityNotFoundException.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(inventory.getPurchaseUrl()));
		this.activity.startActivity(i);
	}

}
