/*
 * Part of the web-service replacement (see WebServiceReplacement): Shop.asmx.
 * GetShopUrl(id, password) → GetShopUrlResult (0; 2 wrong account or password), ShopUrl (the seed's
 * shop.url; empty on 2).
 */
package webservice;

class Shop extends Asmx {

	Shop(Store store) {
		super("Shop", store);
		method("GetShopUrl", (in, out) -> {
			boolean known = store.check(in.get("id"), in.get("password")) != null;
			out.result(known ? 0 : 2).put("ShopUrl", known ? store.setting("shop.url") : "");
		});
	}
}
