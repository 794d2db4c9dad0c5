package jp.elritec.DGuns5;

import android.app.Activity;

import org.junit.Test;

import java.util.List;

import jp.elritec.DGuns5.util.IabHelper;
import jp.elritec.DGuns5.util.IabResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BillingTest extends AppTestBase {

	@Test
	public void setupNeedsTheBillingServiceAndFindsNothingOwned() throws Exception {
		launch();
		final IabResult[] result = new IabResult[1];
		// No service is bound for the bind intent yet, so bindService fails and the listener gets
		// a failed result during setup.
		new IabHelper(activity, "").startSetup(r -> result[0] = r);   // no billing service on this device
		idle();
		assertTrue(result[0].isFailure());
		behindKeyCheck();
		// Once behindKeyCheck has finished, vn00 answers 1, and with nothing owned Buy_Result
		// stays 0.
		assertEquals(1, shdGLRenderer.vn00());
		assertEquals(0, gItemId.Buy_Result);
	}

	@Test
	public void inventoryOnStartRecordsAnOwnedPurchaseWhoseSignatureHolds() throws Exception {
		launch();
		String forged = purchaseJson(gItemId.SKU_100, "t0", 9);
		String owned = purchaseJson(gItemId.SKU_500, "t1", 42);
		// The forged pair carries the SKU_100 data with the signature of the SKU_500 data, so only
		// the SKU_500 purchase passes; item id 1 and payload 42 come from it.
		behindKeyCheck(forged, sign(owned), owned, sign(owned));
		assertEquals(1, gItemId.Buy_Result);
		assertEquals(1, gItemId.Buy_Result_itemId);
		assertEquals(42, gItemId.Buy_Result_payload);
		assertEquals("GPA.0-t1", gItemId.Buy_OrderID);
	}

	@Test
	public void purchaseReachesTheCoreOnlyWhenPaidAndSigned() throws Exception {
		launch();
		behindKeyCheck();
		assertEquals(-1, shdGLRenderer.vn02());
		assertEquals(-1, buy(2, 77, null));   // the stand-in's purchase screen answers unpaid
		assertEquals(-1, buy(3, 77, "forged"));
		// "paid" signs the JSON itself and "forged" signs the JSON plus a space, so verifyPurchase
		// rejects it; with null no purchase is added at all.
		assertEquals(1, buy(4, 78, "paid"));
		assertEquals(4, gItemId.Buy_Result_itemId);
		assertEquals(78, gItemId.Buy_Result_payload);
		assertEquals("GPA.0-p4", gItemId.Buy_OrderID);
		assertEquals(-1, buy(4, 79, null));   // already owned: refused at once
	}

	@Test
	public void consumeOneThenConsumeAll() throws Exception {
		launch();
		String[] owned = new String[6];
		for (int id = 0; id < 3; id++) {
			owned[2 * id] = purchaseJson(activity.itemIdtoSKU(id), "c" + id, id);
			owned[2 * id + 1] = sign(owned[2 * id]);
		}
		behindKeyCheck(owned);
		// vn04(1) consumes item 1, which leaves two owned SKUs, and SKU_500 is no longer among
		// them.
		shdGLRenderer.vn04(1);
		await(() -> ownedSkus().size() == 2);
		assertFalse(ownedSkus().contains(gItemId.SKU_500));
		activity.consumeItemID = 1100;
		activity.handler.sendEmptyMessage(7);
		await(() -> ownedSkus().isEmpty() && activity.consumeItemID == 0);
	}

	/** vn06(6, ...), then the purchase screen's result; returns what vn02 reports after it. */
	private int buy(int id, int payload, String answer) throws Exception {
		shdGLRenderer.vn06(6, id, payload);
		idle();
		// Buy_Wait is set only when a purchase screen was started; while it waits, vn02 answers 0,
		// and the screen must carry the request code RC_REQUEST.
		if (gItemId.Buy_Wait != 0) {
			assertEquals(0, shdGLRenderer.vn02());
			assertEquals(DGuns5.RC_REQUEST, shadowOf(activity).getLastIntentSenderRequest().requestCode);
			if (answer != null) {   // the user pays: the test's own call
				String json = purchaseJson(activity.itemIdtoSKU(id), "p" + id, payload);
				billing.own(json, sign(answer.equals("paid") ? json : json + " "));
			}
			activity.onActivityResult(DGuns5.RC_REQUEST, Activity.RESULT_OK, billing.purchaseScreenResult());
		}
		return shdGLRenderer.vn02();
	}

	private List<String> ownedSkus() {
		return billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	}
}
