/*
 * Loads the products the logged-in user may use on the shared AquaPaas pool, attaches each
 * product's inventory records, and hands the result to a Handler. update first queries
 * product/products and keeps products whose metadata has an ext_id. It then queries
 * inventory/inventorys and matches each inventory to a product by asset_id. The products list is
 * the shared state, guarded by its own monitor in both update and getList, and UIProducts is
 * refilled from it for callers.
 */
package com.syterix.mydatatif.aquapass;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.aqua.appobject.AppOrganization;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.inventory.Inventory;
import com.syterix.mylibaquapaas.product.Product;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductList {
	private static Logger Log = Logger.getLogger(ProductList.class);

	/**
	 * Holds the last successfully merged products; every read and write happens while holding this
	 * list's monitor.
	 */
	private final ArrayList<Product> products = new ArrayList<Product>();

	/**
	 * Snapshot of products that getList returns and that a successful update refreshes; each
	 * getList caller receives this same instance.
	 */
	private final ArrayList<Product> UIProducts = new ArrayList<Product>();

	private UnionGlobalData mUnionGlobalData = null;
	/**
	 * When set, both requests are narrowed to this course: products by property_id with
	 * property_type CourseCode, and inventories by asset ids.
	 */
	private String coursehourId = null;

	/**
	 * 可学习课程
	 * 
	 * @param unionId
	 */
	public ProductList(UnionGlobalData unionId) {
		mUnionGlobalData = unionId;
	}

	/**
	 * 可学习课程
	 * 
	 * @param unionId
	 */
	public ProductList(UnionGlobalData unionId, String coursehourId) {
		mUnionGlobalData = unionId;
		this.coursehourId = coursehourId;
	}

	public void update(final Handler wHandler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(wHandler) {
			@Override
			public void run() {
				Message msg = new Message();
				// what stays 1 unless the inventory step below succeeds, so no login, no usable
				// products or a failed request all reach the handler as 1.
				msg.what = 1;
				User user = mUnionGlobalData.getPasSUser();
				if (user != null && user.getIsLogin()) {
					JSONObject parameter = new JSONObject();
					try {
						// 搜索可用资产；
						parameter.put("enable", "true");
						// 有课程id时即为搜索指定课程可用资产；
						if (!TextUtils.isEmpty(coursehourId)) {
							parameter.put("property_id", coursehourId);
							parameter.put("property_type", "CourseCode");
						}
						AppOrganization appOrganization = mUnionGlobalData
								.getIecsUserOrganization();
						AppUser appUser = mUnionGlobalData.getIecsAquaUser();
						// accessorg is sent only when both the organization and the user are known
						// and the org code is non-empty; for a code X1 it becomes ALL,X1.
						if (appOrganization != null && appUser != null
								&& !TextUtils.isEmpty(appOrganization.company_tifOrgCode))
							parameter.put("accessorg", "ALL,"
									+ appOrganization.company_tifOrgCode);

					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}

					// If a JSONException was caught above, the request still goes out with
					// whatever keys were put before it.
					xhr.xhrResponse res = user.getXhrResponse("GET", "product/products", parameter, null, null,
							true);
					ArrayList<Product> _mProducts = new ArrayList<Product>();
					String productID = "";
					if (res != null && res.code == 200 && res.result != null
							&& res.result.length() > 0) {
						try {
							JSONArray array = new JSONArray(res.result);
							if (array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									Product product = new Product(user, obj);
									// Products without metadata or ext_id are dropped, since
									// ext_id is the key that inventories are matched on.
									if (product.metadata != null && !TextUtils.isEmpty(product.metadata.ext_id)) {
										productID += product.metadata.ext_id + ",";
										_mProducts.add(product);
									}
								}
							}
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}

					// When no product has an ext_id this block is skipped, so products keeps its
					// earlier contents and the handler gets what = 1.
					if (!TextUtils.isEmpty(productID)) {
						// Trims the trailing comma: ext ids A and B build A,B, which becomes A,B.
						productID = productID.substring(0, productID.length() - 1);
						JSONObject parameter1 = new JSONObject();
						try {
							parameter1.put("enable", "true");
							// Without a course id only enable is sent, so the inventory query is
							// not limited to the found products; inventories that match none are
							// discarded below.
							if (!TextUtils.isEmpty(coursehourId)) {
								// 搜索可用资产；
								// 资产类型；
								parameter1.put("asset_type", "product");
								parameter1.put("asset_id", productID);

							}
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
						xhr.xhrResponse res1 = user.getXhrResponse("GET", "inventory/inventorys",
								parameter1, null, null, true);
						synchronized (products) {
							// Cleared before the response is checked, so a failed inventory
							// request leaves products empty rather than holding the previous
							// result.
							products.clear();
							if (res1 != null && res1.code == 200 && res1.result != null
									&& res1.result.length() > 0) {
								try {
									JSONArray array1 = new JSONArray(res1.result);
									if (array1.length() > 0) {
										for (int i = 0; i < array1.length(); i++) {
											JSONObject obj = array1.getJSONObject(i);
											Inventory inventory = new Inventory(user, obj);
											if (!TextUtils.isEmpty(inventory.asset_id)) {
												// Each inventory goes to the first product with an
												// equal ext_id; inventories with no matching product
												// are dropped.
												for (Product product : _mProducts) {
													if (product != null && !TextUtils.isEmpty(product.metadata.ext_id) && product.metadata.ext_id.contentEquals(inventory.asset_id)) {
														product.inventories.add(inventory);
														break;
													}
												}
											}
										}
									}
									// Products are published only after the whole array has
									// parsed; a parse failure leaves products empty and what at 1.
									products.addAll(_mProducts);
									UIProducts.clear();
									UIProducts.addAll(products);
									msg.what = 0;
									// The receiver gets its own copy, so a later update or getList
									// refilling UIProducts does not touch it.
									msg.obj = new ArrayList<Product>(UIProducts);
								} catch (JSONException e) {
									ConfigureLog4J.printStackTrace(e, Log);
								}
							}
						}
					}
					_mProducts.clear();
				}
				wHandler.sendMessage(msg);
			}
		});
	}

	public ArrayList<Product> getList() {
		// Copies under the products lock so update cannot change the list mid-copy; the returned
		// UIProducts is the shared field, refilled on the next getList or successful update.
		synchronized (products) {
			UIProducts.clear();
			UIProducts.addAll(products);
		}
		return UIProducts;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		products.clear();
	}
}
