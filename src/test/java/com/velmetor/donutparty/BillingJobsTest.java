/*
 * Runs the real game under Robolectric to check IabHelper's purchase flow from end to end. The
 * store's listing must reach the refill dialog, and a buy the store ends unpaid must be reported
 * once as failed. A paid buy signed with a foreign key must be refused without granting lives and
 * without being consumed. A proxy listener wraps the game's IABMgr, so each onPurchaseCompleted
 * call is recorded and the game still handles it.
 */
package com.velmetor.donutparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.android.vending.billing.InAppBillingStore;
import com.facebook.Graph;
import com.velmetor.donutparty.core.DonutParty.GameState;
import com.velmetor.donutparty.core.IABMgr;
import com.velmetor.donutparty.core.IIABServiceListener;
import com.velmetor.donutparty.core.JigglyButton;
import com.velmetor.donutparty.core.StaticDataHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** IabHelper between the game's IABMgr and the store (A8, I), bought from the main menu's heart. */
@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {
	/**
	 * Opens the refill dialog by tapping the heart image, then runs twenty frames so the dialog is
	 * shown before the caller reads its texts.
	 */
	private static void openRefill(GameHarness game) throws ReflectiveOperationException {
		game.tap(game.image("ui/life_heart.png"));
		game.frames(20);
	}

	/**
	 * Taps, in list order, every JigglyButton that sits inside the purchase confirm dialog, then
	 * lets the result settle for twenty frames.
	 */
	private static void confirm(GameHarness game) throws ReflectiveOperationException {
		for (JigglyButton button : game.actors(JigglyButton.class)) {
			if (button.isDescendantOf(game.getGame().getPurchaseConfirmDialogContent())) {
				game.tap(button);
			}
		}
		game.frames(20);
	}

	@Test
	public void storeDetailsReachTheGameAndUnpaidOrForeignSignedBuysGrantNothing() throws Exception {
		Graph.reset();
		InAppBillingStore.reset();
		InAppBillingStore.listSku(IABMgr.sRefillLivesProductId, "Refill Lives (Donut Party)", "Five lives now", "$0.99");
		// The game starts with two lives, so any grant would show as a change in
		// StaticDataHelper.CurrentLives.
		RuntimeEnvironment.getApplication().getSharedPreferences("dpprefs.prf", Context.MODE_PRIVATE).edit().putInt("NumLives", 2).commit();
		GameHarness game = new GameHarness(AndroidLauncher.class);
		assertTrue(game.untilState(GameState.MAIN_MENU, 600));

		// Every purchase result IabHelper reports, on its way to the game's IABMgr.
		Field helperField = AndroidLauncher.class.getDeclaredField("mIabHelper");
		helperField.setAccessible(true);
		IabHelper helper = (IabHelper)helperField.get(game.getController().get());
		IABMgr mgr = game.getGame().getIabMgr();
		List<Object[]> completed = new ArrayList<Object[]>();
		// Arguments are recorded before being forwarded, so entries keep their call order. args[0]
		// is the success flag and args[1] is the Purchase, or null on failure.
		helper.setServiceListener((IIABServiceListener)Proxy.newProxyInstance(IIABServiceListener.class.getClassLoader(), new Class<?>[] {IIABServiceListener.class}, (proxy, method, args) -> {
			if (method.getName().equals("onPurchaseCompleted")) {
				completed.add(args);
			}
			return method.invoke(mgr, args);
		}));

		// Setup and the inventory reached the game: the store's title (without its suffix) and price.
		openRefill(game);
		assertTrue(game.texts().toString(), game.texts().containsAll(List.of("Refill Lives", "$0.99")));

		// The store ends the buy unpaid: reported once as failed, nothing granted, the dialog closes.
		confirm(game);
		assertEquals(1, completed.size());
		assertEquals(false, completed.get(0)[0]);
		assertEquals(2, StaticDataHelper.CurrentLives);
		assertFalse(game.texts().contains("$0.99"));

		// A later purchase starts; the store reports it paid but signed with another key.
		InAppBillingStore.setCheckoutOpen(true);
		openRefill(game);
		confirm(game);
		ShadowActivity launcher = shadowOf(game.getController().get());
		// This is the buy intent the store fired. Its developerPayload extra goes into the
		// purchase JSON, so the payload matches what the game sent and only the signature is
		// wrong.
		ShadowActivity.IntentForResult checkout = launcher.getNextStartedActivityForResult();
		assertNotNull(checkout);
		// A fresh 2048-bit RSA pair gives a signature that is well formed but made with a key
		// other than the one IabHelper verifies with, so verifyPurchase returns false.
		KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
		keys.initialize(2048);
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.generateKeyPair().getPrivate());
		String purchase = "{\"orderId\":\"1\",\"packageName\":\"com.velmetor.donutparty\",\"productId\":\"" + IABMgr.sRefillLivesProductId
				+ "\",\"purchaseTime\":1,\"purchaseState\":0,\"developerPayload\":\"" + checkout.intent.getStringExtra("developerPayload")
				+ "\",\"purchaseToken\":\"token1\"}";
		signer.update(purchase.getBytes(StandardCharsets.UTF_8));
		// The result comes back with RC_PURCHASE while a purchase is pending, so
		// handleActivityResult acts on it. Its data intent comes from
		// InAppBillingStore.addPurchase.
		launcher.receiveResult(checkout.intent, Activity.RESULT_OK,
				InAppBillingStore.addPurchase(purchase, Base64.encodeToString(signer.sign(), Base64.NO_WRAP)));
		// These frames let the failure posted through deliver run on the game thread before the
		// asserts.
		game.frames(5);
		assertEquals(2, completed.size());
		assertEquals(false, completed.get(1)[0]);
		assertNull(completed.get(1)[1]);
		assertEquals(2, StaticDataHelper.CurrentLives);
		// Refused purchases are not consumed.
		assertTrue(InAppBillingStore.isOwned(IABMgr.sRefillLivesProductId));
	}
}
