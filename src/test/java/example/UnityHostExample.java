/*
 * Plays the Unity game's side in one Robolectric run: it sets the activity and catalogue, starts
 * the store with logging and an echoing verify server, asks for three SKUs, buys sword, then shows
 * and hides the activity indicator. Nothing is asserted. Each message sent to the game object is
 * printed, and after each step idle prints whether the indicator root has children.
 */
package example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.evvivan.u3d.plugins.amazon.iap.AmazonIapController;
import com.tordavan.nativeplugin.ActivityIndicatorView;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import verifyserver.VerifyServer;

/**
 * Does the Unity game's part: starts the store, asks for items, buys one and shows the activity indicator.
 * The stand-in UnityPlayer prints what the game object receives. Run: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// This must be set before init, which builds its observer on the current activity.
		UnityPlayer.currentActivity = activity;
		PurchasingManager.catalog.put("gem", new Item("gem", Item.ItemType.CONSUMABLE, "$0.99", "Gem", "A shiny gem"));
		PurchasingManager.catalog.put("sword", new Item("sword", Item.ItemType.ENTITLED, "$1.99", "Sword", "A sharp sword"));
		// The store files receipts under this user and returns it for user ID requests.
		PurchasingManager.userId = "player-1";

		AmazonIapController iap = AmazonIapController.getInstance();
		iap.init("IAPManager", "public-key", VerifyServer.start(), true);
		// Store answers are posted to the main looper, so nothing reaches the game until it runs.
		idle();
		// unknown is not in the catalogue and should come back among the unavailable SKUs.
		iap.requestItemData(new String[] {"gem", "sword", "unknown"});
		// This class never sets paid, which starts false, so on its own this purchase is answered
		// FAILED.
		iap.purchase("sword");
		idle();

		ActivityIndicatorView indicator = new ActivityIndicatorView(activity);
		// Centred in the middle of the root.
		indicator.startActivityIndicator(0.5f, 0.5f, 0, 1f);
		idle();
		indicator.stopActivityIndicator();
		idle();
	}

	private static void idle() throws InterruptedException {
		// Waits a fixed time of about one second, in 50 rounds, instead of waiting for a
		// particular message.
		for(int i = 0; i < 50; i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The root is static, and the null check keeps idle usable before any indicator exists.
		FrameLayout root = ActivityIndicatorView.mFrameLayout;
		if(root != null)
			System.out.println("Activity indicator shown: " + (root.getChildCount() > 0));
	}
}
