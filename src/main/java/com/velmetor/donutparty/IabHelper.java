package com.velmetor.donutparty;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingStore;
import com.badlogic.gdx.Gdx;
import com.velmetor.donutparty.core.IIABService;
import com.velmetor.donutparty.core.IIABServiceListener;
import com.velmetor.donutparty.core.Inventory;
import com.velmetor.donutparty.core.Purchase;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * In-app billing through the store's billing service (API v3). A purchase reaches the listener only
 * when the store signed it with the key given to the constructor, the listener accepts its
 * developer payload and it could be consumed; on any failure the listener gets null. Listener
 * calls arrive on the game thread once libGDX runs, on the main looper before that.
 */
public class IabHelper implements IIABService {

	/**
	 * Request code of the store's buy activity; AndroidLauncher handles 9001 and 9002 itself.
	 */
	public static final int RC_PURCHASE = 10001;

	/**
	 * Billing API version passed on every service call; 0 is the service's OK response code, and
	 * any other code counts as a failure here.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final int BILLING_RESPONSE_RESULT_OK = 0;

	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
	private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";

	private AndroidLauncher mLauncher;
	private String mBase64Key;
	private Handler mHandler;
	private IIABServiceListener mListener;
	private IInAppBillingService mService;
	/**
	 * Set only while a buy activity started by launchPurchase awaits its result, so a stray or
	 * repeated RC_PURCHASE result is not delivered twice.
	 */
	private boolean mPurchasePending;

	public IabHelper(AndroidLauncher launcher, String base64Key) {
		mLauncher = launcher;
		mBase64Key = base64Key;
		// Main-looper handler. Setup's support check runs on it, and deliver falls back to it
		// before libGDX owns Gdx.app.
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void setServiceListener(IIABServiceListener listener) {
		mListener = listener;
	}

	@Override
	public void startSetupAsync() {
		// Bound before the post, so the posted check sees the result; a null service makes setup
		// report false.
		mService = InAppBillingStore.bind(mLauncher);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				boolean supported = false;
				try {
					// A RemoteException leaves supported false, so the listener always hears
					// exactly once.
					supported = mService != null && mService.isBillingSupported(API_VERSION, mLauncher.getPackageName(), ITEM_TYPE_INAPP) == BILLING_RESPONSE_RESULT_OK;
				} catch (RemoteException e) {
				}
				final boolean success = supported;
				deliver(new Runnable() {
					@Override
					public void run() {
						mListener.onSetupFinished(success);
					}
				});
			}
		});
	}

	@Override
	public void fetchProductInfoAsync(boolean queryDetails, List<String> additionalSkus) {
		// Runs on the caller's thread; only the listener call is posted. A failed step, a thrown
		// exception or a missing service gives success false and a null inventory, never a partial
		// one. Details are skipped when queryDetails is false.
		Inventory inv = new Inventory();
		boolean ok = false;
		try {
			ok = mService != null && queryPurchases(inv) && (!queryDetails || querySkuDetails(inv, additionalSkus));
		} catch (RemoteException e) {
		} catch (JSONException e) {
		}
		final boolean success = ok;
		final Inventory inventory = ok ? inv : null;
		deliver(new Runnable() {
			@Override
			public void run() {
				mListener.onQueryInventoryFinished(success, inventory);
			}
		});
	}

	/**
	 * Only owned purchases with a valid store signature and an accepted payload go into inv.
	 */
	private boolean queryPurchases(Inventory inv) throws RemoteException, JSONException {
		// Pages through the owned items until the store returns no continuation token. A non-OK
		// page drops everything read so far.
		String continueToken = null;
		do {
			Bundle owned = mService.getPurchases(API_VERSION, mLauncher.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			if (owned.getInt(RESPONSE_CODE) != BILLING_RESPONSE_RESULT_OK) {
				return false;
			}
			ArrayList<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// The data and signature lists are parallel: entry i of one is signed by entry i of
			// the other. A purchase that fails either check is left out, and the query still
			// succeeds.
			for (int i = 0; i < data.size(); ++i) {
				if (verifyPurchase(data.get(i), signatures.get(i))) {
					Purchase purchase = PurchaseFactory.createPurchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i));
					if (mListener.verifyDeveloperPayload(purchase)) {
						inv.addPurchase(purchase);
					}
				}
			}
			continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
		} while (!TextUtils.isEmpty(continueToken));
		return true;
	}

	private boolean querySkuDetails(Inventory inv, List<String> skus) throws RemoteException, JSONException {
		Bundle query = new Bundle();
		// Bundle takes an ArrayList, so the sku list is copied into one.
		query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(skus));
		Bundle details = mService.getSkuDetails(API_VERSION, mLauncher.getPackageName(), ITEM_TYPE_INAPP, query);
		if (details.getInt(RESPONSE_CODE) != BILLING_RESPONSE_RESULT_OK) {
			return false;
		}
		// Inventory keys listings by sku, so a repeated sku keeps the last listing.
		for (String json : details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
			inv.addSkuDetails(SkuDetailsFactory.createSkuDetails(ITEM_TYPE_INAPP, json));
		}
		return true;
	}

	/**
	 * Opens the store's buy activity; the purchase finishes in handleActivityResult. A store that
	 * will not sell ends the purchase at once as failed.
	 */
	@Override
	public void launchPurchase(final String sku, final String dpl) {
		// Runs on the UI thread because it starts an activity for result.
		mLauncher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Bundle buy = mService.getBuyIntent(API_VERSION, mLauncher.getPackageName(), sku, ITEM_TYPE_INAPP, dpl);
					if (buy.getInt(RESPONSE_CODE) == BILLING_RESPONSE_RESULT_OK) {
						PendingIntent buyIntent = buy.getParcelable(RESPONSE_BUY_INTENT);
						// Set before starting the buy activity so its result is recognised; the
						// failure path below clears it again.
						mPurchasePending = true;
						mLauncher.startIntentSenderForResult(buyIntent.getIntentSender(), RC_PURCHASE, new Intent(), 0, 0, 0);
						return;
					}
				} catch (RemoteException e) {
				} catch (IntentSender.SendIntentException e) {
				}
				// Reached on a refused buy intent or a thrown exception, so the purchase ends as
				// failed at once.
				mPurchasePending = false;
				purchaseFinished(null);
			}
		});
	}

	/**
	 * Returns true for every result with RC_PURCHASE; only one that ends a pending purchase is
	 * acted on.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RC_PURCHASE) {
			return false;
		}
		if (!mPurchasePending) {
			return true;
		}
		mPurchasePending = false;

		Purchase purchase = null;
		// A result with no RESPONSE_CODE extra counts as OK; only a signed, parseable purchase
		// goes on.
		if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) == BILLING_RESPONSE_RESULT_OK) {
			String json = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			if (json != null && signature != null && verifyPurchase(json, signature)) {
				try {
					purchase = PurchaseFactory.createPurchase(ITEM_TYPE_INAPP, json, signature);
				} catch (JSONException e) {
				}
			}
		}
		// All products are consumables, so a paid purchase is consumed before the game grants it.
		if (purchase != null && !(mListener.verifyDeveloperPayload(purchase) && consume(purchase))) {
			// The payload is checked first, and consume runs only if it passes. A refused purchase
			// therefore stays owned in the store and is reported as failed.
			purchase = null;
		}
		purchaseFinished(purchase);
		return true;
	}

	@Override
	public void consumePurchase(Purchase purchase) {
		// Reports through onPurchaseCompleted, with the same purchase on success and null when
		// consuming fails.
		purchaseFinished(consume(purchase) ? purchase : null);
	}

	private boolean consume(Purchase purchase) {
		try {
			// No service, as after dispose, counts as a failed consume.
			return mService != null && mService.consumePurchase(API_VERSION, mLauncher.getPackageName(), purchase.getToken()) == BILLING_RESPONSE_RESULT_OK;
		} catch (RemoteException e) {
			return false;
		}
	}

	private void purchaseFinished(final Purchase purchase) {
		deliver(new Runnable() {
			@Override
			public void run() {
				mListener.onPurchaseCompleted(purchase != null, purchase);
			}
		});
	}

	@Override
	public void launchReviewUI() {
		mLauncher.showReviewUI();
	}

	public void dispose() {
		// Drops only the reference, so later fetches and consumes report failure.
		mService = null;
	}

	/**
	 * SHA1withRSA over the purchase JSON, checked with the store's public key (Base64 X.509).
	 */
	private boolean verifyPurchase(String json, String signature) {
		try {
			// The key is decoded again on each check. Bad Base64 throws IllegalArgumentException,
			// and every failure means not verified.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mBase64Key, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature covers the JSON exactly as the store sent it, so the check must run on
			// that string and not on a re-serialised one.
			sig.update(json.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException e) {
		} catch (IllegalArgumentException e) {
		} catch (UnsupportedEncodingException e) {
		}
		return false;
	}

	/**
	 * Setup is asked for inside the game's constructor, before libGDX is initialized; from then on
	 * Gdx.app is this launcher and results go to the game thread.
	 */
	private void deliver(Runnable r) {
		// Identity check: Gdx.app is this launcher only once libGDX has started with it.
		if (Gdx.app == mLauncher) {
			Gdx.app.postRunnable(r);
		} else {
			mHandler.post(r);
		}
	}
}
