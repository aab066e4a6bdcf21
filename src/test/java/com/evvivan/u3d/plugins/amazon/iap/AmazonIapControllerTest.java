/*
 * Drives the shared controller against PurchasingManager's in-memory store under Robolectric. Each
 * message to the game object is read from standard output, where UnityPlayer prints it as
 * Object.Method(json). setUp captures System.out, gives UnityPlayer a fresh activity and fills the
 * catalogue with a consumable gem and an entitled sword; tearDown restores the stream. Store
 * answers are posted to the main looper, so await idles it while polling the captured text. The
 * controller and the store's static receipts outlive each test, so each test starts with a user of
 * its own.
 */
package com.evvivan.u3d.plugins.amazon.iap;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import verifyserver.VerifyServer;

@RunWith(RobolectricTestRunner.class)
public class AmazonIapControllerTest {
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * The same singleton serves every test, and each start calls init again on it.
	 */
	private final AmazonIapController controller = AmazonIapController.getInstance();

	@Before
	public void setUp() {
		// Autoflush puts each printed message into the buffer at once, where count can see it.
		System.setOut(new PrintStream(out, true));
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		PurchasingManager.catalog.put("gem", new Item("gem", Item.ItemType.CONSUMABLE, "$0.99", "Gem", "A gem"));
		PurchasingManager.catalog.put("sword", new Item("sword", Item.ItemType.ENTITLED, "$1.99", "Sword", "A sword"));
		// Purchases answer FAILED until a test sets paid.
		PurchasingManager.paid = false;
	}

	@After
	public void tearDown() {
		System.setOut(stdout);
	}

	/** Idles the main looper until the game has received the text at least that many times, within five seconds. */
	private void await(String text, int times) throws InterruptedException {
		// The count is checked before each round, so text that is already present ends the wait at
		// once.
		for(int i = 0; i < 500 && count(text) < times; i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
		// On failure, the message shows everything the game received.
		assertTrue(out.toString(), count(text) >= times);
	}

	private int count(String text) {
		// The limit of -1 keeps empty trailing pieces, so text at the very end still counts.
		// Pattern.quote makes braces and $ literal. For example, "ab ab" split on "ab" gives three
		// pieces, which counts as 2.
		return out.toString().split(Pattern.quote(text), -1).length - 1;
	}

	private void start(String user, String verifyURL) throws InterruptedException {
		// Clearing the buffer makes later counts see only messages sent since this init.
		out.reset();
		PurchasingManager.userId = user;
		controller.init("Store", "key", verifyURL, false);
		// The first successful purchase-updates answer is taken as the sign that init's start-up
		// exchange is done.
		await("Store.OnPurchaseUpdatesResponse({\"status\":\"SUCCESSFUL\"", 1);
	}

	@Test
	public void startReportsSdkAndUser() throws Exception {
		start("alice", null);
		await("Store.OnSdkAvailable(true)", 1);
		await("Store.OnGetUserIdResponse({\"status\":\"SUCCESSFUL\",\"userId\":\"alice\"})", 1);
	}

	@Test
	public void itemDataListsFoundAndUnavailableSkus() throws Exception {
		start("bob", null);
		controller.requestItemData(new String[] {"gem", "unknown"});
		// gem is found and unknown is not; the non-empty unavailable set is what makes the status
		// SUCCESSFUL_WITH_UNAVAILABLE_SKUS.
		await("Store.OnItemDataResponse({\"status\":\"SUCCESSFUL_WITH_UNAVAILABLE_SKUS\",\"items\":[{\"sku\":\"gem\",\"title\":\"Gem\",\"description\":\"A gem\",\"price\":\"$0.99\"}],\"unavailableSkus\":[\"unknown\"]})", 1);
	}

	@Test
	public void purchaseAnswersEachStatusAndVerifiesReceipts() throws Exception {
		// The verify server echoes each posted form, so verifyResponse shows exactly what was
		// sent.
		start("carol", VerifyServer.start());
		controller.purchase("gem");
		// The ID is expected to be set right after the request and cleared to "" once its answer
		// is handled.
		assertTrue(controller.observer.pendingRequestId.length() > 0);
		// gem fails because setUp left paid false.
		await("Store.OnPurchaseResponse({\"status\":\"FAILED\"})", 1);
		assertEquals("", controller.observer.pendingRequestId);
		controller.purchase("unknown");
		await("Store.OnPurchaseResponse({\"status\":\"INVALID_SKU\"})", 1);
		PurchasingManager.paid = true;
		controller.purchase("sword");
		await("Store.OnPurchaseResponse({\"status\":\"SUCCESSFUL\"})", 1);
		await("Store.OnReceiptReceived({\"sku\":\"sword\",\"itemType\":\"ENTITLED\"", 1);
		// The purchase token is a random UUID, so only the form's start and its userId end are
		// matched.
		await("\"verifyResponse\":\"store=amazon&platform=android&purchaseToken=", 1);
		await("&userId=carol\"})", 1);
		controller.purchase("sword");
		// sword is ENTITLED and already held by carol, which gives ALREADY_ENTITLED.
		await("Store.OnPurchaseResponse({\"status\":\"ALREADY_ENTITLED\"})", 1);
	}

	@Test
	public void failedVerificationGivesNull() throws Exception {
		// A port that was bound and then closed has no listener, so the verify request should fail
		// and verifyResponse should come out null.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		start("dora", "http://127.0.0.1:" + closed.getLocalPort() + "/verify");
		PurchasingManager.paid = true;
		controller.purchase("gem");
		await("\"verifyResponse\":null", 1);
	}

	@Test
	public void laterStartGoesOnFromSavedOffset() throws Exception {
		start("erin", null);
		PurchasingManager.paid = true;
		for(int i = 0; i < 3; i++)
			controller.purchase("gem");
		await("Store.OnReceiptReceived(", 3);
		start("erin", null);
		// From offset 0 the second start receives all three receipts again.
		await("Store.OnReceiptReceived(", 3);
		// With a page size of 2, receipts arrive in two pages: 0 and 1 with more set, then 2.
		await("Store.OnPurchaseUpdatesResponse(", 2);
		start("erin", null);
		// The third start begins at offset 3, where the second ended, so no receipts are expected.
		assertEquals(0, count("Store.OnReceiptReceived("));
	}

	@Test
	public void missingReceiverNoticeShownOnlyWithLogging() {
		controller.init("Store", "key", null, true);
		// While the receiver is declared, logging on shows no toast.
		assertNull(ShadowToast.getLatestToast());
		shadowOf(UnityPlayer.currentActivity.getPackageManager()).removeReceiver(new ComponentName(UnityPlayer.currentActivity, "com.amazon.inapp.purchasing.ResponseReceiver"));
		controller.init("Store", "key", null, false);
		// A missing receiver with logging off stays silent.
		assertNull(ShadowToast.getLatestToast());
		controller.init("Store", "key", null, true);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Receiver \"com.amazon.inapp.purchasing.ResponseReceiver\" is not declared"));
	}
}
