package calneno.model;

/**
 * The shop list of URL_API_SHOP, read with Gson.
 */
public class ShopModelResult {
	/**
	 * Gson leaves this null when the reply has no "shop" key; check it before iterating.
	 */
	public ShopModel[] shop;
}
