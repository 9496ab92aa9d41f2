/*
 * Turns Amazon IAP responses into changes on the owning SyronorBillingBaseActivity and into calls
 * to SyronorBilling. Product data fills in price, title and any missing description on the
 * activity's skuList. A successful purchase grants items, consumes them too for consumable
 * products, and then reports completion. Purchase updates grant entitled products and call
 * PurchasingService.a(false) again while pResponse.d() is true. A successful user-data response
 * passes every productId in skuList to PurchasingService.a. Failures show an error with a short
 * code such as "KBZFP".
 */
package game.syronor.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.HashSet;
import java.util.Set;

/**
 * Bridges Amazon IAP callbacks to SyronorBillingBaseActivity. The constructor casts, so act must be
 * that subclass.
 */
public class AmazonBillingObserver implements PurchasingListener, ISyronorBillingObserver {

	private SyronorBillingBaseActivity activity;

	public AmazonBillingObserver(Activity act)
	{
		activity = (SyronorBillingBaseActivity)act;
	}

	/**
	 * Ignores msg and only passes the code to showErrorCode; the FAILED purchase status is the one
	 * path that uses it.
	 */
	private void showMessage(int msg, String msgcode) {
		activity.showErrorCode(msgcode);
	}

	/**
	 * Skips the dialog once the activity is destroyed or finishing. For example, the
	 * failed-purchase string with code "KBZFP" becomes "<text>(KBZFP)", while an empty code adds
	 * no parentheses. Exceptions are only logged.
	 */
	private void showErrorMessage(final int msg, String msgcode, boolean err) {
		try {
			if (!activity.isDestroyed() && !activity.isFinishing()) {

				String base = activity.getString(msg);
				if(base == null) {
					base = "";
				}

				if(!msgcode.equals("")) {
					base = base + "("+msgcode+")";
				}

				activity.showErrorDialog(base);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showError(int msg, String msgcode) {
		showErrorMessage(msg, msgcode, true);
	}

	@Override
	public void dispose() {

	}

	@Override
	public void a(ProductDataResponse productDataResponse) {
		Log.d("AmazonBillingObserver", productDataResponse != null? "ProductData=" + productDataResponse.toString():"onProductDataResponse = null");

		// On FAILED, skuList is left untouched and onSkuDetailsLoaded is not called.
		if (productDataResponse.b() == ProductDataResponse.RequestStatus.FAILED) {
			showError(R.string.kbz_error_failed_itemdata, "KBZFI");
		} else {
			if (productDataResponse.c().size() > 0) {
				// Each id in productDataResponse.c() that matches a known sku gets available set
				// to false.
				for (String s : productDataResponse.c()) {
					try {
						SyronorSku sku = activity.findSku(s);
						if (sku != null) {
							sku.available = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// For each sku, the product mapped to its productId in productDataResponse.a()
			// supplies price and title. The description is taken only when the sku has none, so a
			// preset one is kept; skus with no mapped product keep their earlier values.
			for (SyronorSku sku : activity.skuList) {
				try {
					Product product = productDataResponse.a().get(sku.productId);
					if (product != null) {
						sku.price = product.b();
						sku.title = product.c();

                        if(sku.description == null) {
						    sku.description = product.a();
                        }
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Runs on every non-FAILED response, even when no product matched.
			activity.onSkuDetailsLoaded();
		}
		Log.d("AmazonBillingObserver", "onItemDataResponse");
	}

	@Override
	public void a(PurchaseResponse response) {
		com.amazon.device.iap.model.PurchaseResponse.RequestStatus status = response.b();
		if (status == PurchaseResponse.RequestStatus.SUCCESSFUL) {
			Log.d("AmazonBillingObserver", "課金成功");

			// Consumables grant the sku's itemIds and then consume the same ids; entitled products
			// grant the productId itself. An unknown sku grants nothing.
			if (response.a().a() == ProductType.CONSUMABLE) {
				SyronorSku item =  activity.findSku(response.a().c());
				if (item != null) {
					SyronorBilling.grantItems(item.itemIds, activity);
				}

				if (item != null) {
					SyronorBilling.consumeItems(item.itemIds, activity);
				}
			} else if (response.a().a() == ProductType.ENTITLED) {
				SyronorSku item = activity.findSku(response.a().c());
				if (item != null) {
					SyronorBilling.grantItems(new String[]{item.productId}, activity);
				}
			}
			// Even when no sku matched, the receipt is still marked FULFILLED and completion is
			// reported.
			PurchasingService.a(response.a().b(), FulfillmentResult.FULFILLED);
			activity.onPurchaseCompleted(response.a().c());
		} else if (status == PurchaseResponse.RequestStatus.INVALID_SKU){
			showError(R.string.kbz_error_invalid_sku, "KBZIS");
			// sku が無効の場合
		} else if (status == PurchaseResponse.RequestStatus.ALREADY_PURCHASED) {
			showError(R.string.kbz_error_already_entitled, "KBZAE");
 			// 購入済みの場合
			Log.d("AmazonBillingObserver", "Error kbz_error_already_entitled");
		} else if (status == PurchaseResponse.RequestStatus.FAILED) {
			// 失敗
			showMessage(R.string.kbz_error_failed_purchase, "KBZFP");
			Log.d("AmazonBillingObserver", "Error kbz_error_failed_purchase");
		} else if (status == PurchaseResponse.RequestStatus.NOT_SUPPORTED) {
			// Reuses the "KBZFP" code with the not-supported text.
			showError(R.string.kbz_error_failed_notsupported, "KBZFP");
			// 未サポートエラー
			Log.d("AmazonBillingObserver", "Error kbz_error_notsupported");
 		} else {
			// よくわからないエラー
			showError(R.string.kbz_error_failed_purchase, "KBZFP");
			Log.d("AmazonBillingObserver", "Error kbz_error_failed_purchase");
		}

		Log.d("AmazonBillingObserver", "onPurchaseResponse");
	}

	@Override
	public void a(PurchaseUpdatesResponse pResponse) {
		if(pResponse.b() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
			// Only ENTITLED receipts are granted here; other receipt types in the list are
			// skipped.
			for (Receipt r : pResponse.a()) {
				if (r.a() == ProductType.ENTITLED) {
					SyronorSku item = activity.findSku(r.c());
					if(item != null) {
						SyronorBilling.grantItems(new String[]{item.productId}, activity);
					}
				}
			}

			// 引き続き取得
			if(pResponse.d())  {
				PurchasingService.a(false);
			} else {
				activity.onPurchaseCompleted("");
			}
		} else {
			// エラー
			showError(R.string.kbz_error_failed_update, "KBZFU");
		}

		Log.d("AmazonBillingObserver", "onPurchaseUpdatesResponse");
	}

	@Override
	public void a(UserDataResponse uResponse) {
		if(uResponse.b() ==  UserDataResponse.RequestStatus.SUCCESSFUL) {
			Set<String> skuSet = new HashSet<String>();
			for (SyronorSku item : activity.skuList) {
				skuSet.add(item.productId);
			}

			PurchasingService.a(skuSet);
		} else {
			// 失敗時
			showError(R.string.kbz_error_failed_userdata, "KBZFU");
		}
		Log.d("AmazonBillingObserver", "onGetUserIdResponse");
	}

	@Override
	public void purchase(String msg) {
		// A null id is ignored and no request is made.
		if (msg != null) {
			PurchasingService.a(msg);
		}
	}

	@Override
	public void restorePurchases() {
		// Passes true here, while the follow-up call in the purchase-updates handler passes false.
		PurchasingService.a(true);
	}

	@Override
	public void setup() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Nothing to do
	}
}
