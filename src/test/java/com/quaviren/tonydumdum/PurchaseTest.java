/*
 * Drives the buying and redeeming flows through real screens under Robolectric. The setup marks
 * the tutorial as seen, resets the session and member record, and moves the player on three
 * levels. Each test then opens a screen and feeds it product details by calling the screen's
 * private handleQueryResult reflectively. It then checks the PurchaseFragment popup, the toast or
 * dialog, and the stored power balances and credits. Helpers from PowerPlayTest (idle, balance,
 * answerDialog, click, count) advance the looper and read rows. Store answers are built from JSON
 * strings handed to SkuDetails and Purchase, so only the fields present in those strings reach the
 * screens.
 */
package com.quaviren.tonydumdum;

import static com.quaviren.tonydumdum.PowerPlayTest.answerDialog;
import static com.quaviren.tonydumdum.PowerPlayTest.balance;
import static com.quaviren.tonydumdum.PowerPlayTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.quaviren.MyApplication;
import com.quaviren.constants.ActivityConstants;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.MyBillingHelper;
import com.quaviren.helpers.SessionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Collections;

/**
 * Buying and redeeming. The billing library is the real one and finds no store here; product
 * details and purchases come only from the test's own calls, where the store would answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PurchaseTest {

    /**
     * Taken when the test instance is built; credits, ad flags and preferences are read and set
     * through this one object.
     */
    private final MyApplication app = MyApplication.getInstance();

    @Before
    public void playerHasWonThreeLevels() {
        // Setting comicStrip to true keeps the first-run tutorial popup from opening over the
        // title screen, as TitleTest shows for the unset case.
        app.preferences.edit().putBoolean("com.quaviren.tonydumdum.comicStrip", true).commit();
        SessionHelper.deleteSession();
        DBHelper.loadMemberRecordFromCoreData(null);
        // Three moves to the next level before every test; the redeem test then opens level 3.
        for (int i = 0; i < 3; i++) {
            DBHelper.moveToNextLevel();
        }
    }

    /** The store's answer to the screen's query: one product's details, handed to its handler. */
    private static void storeAnswers(AppCompatActivity screen, String sku, String title) throws Exception {
        // The title carries " (Tony Dum Dum)", as store titles carry the app's name in
        // parentheses. The redeem test expects the header "Rocket" without it, so the popup must
        // show the title without that suffix. The price string "$0.99" is what btnPurchase is
        // expected to show.
        SkuDetails details = new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"$0.99\","
                + "\"price_amount_micros\":990000,\"price_currency_code\":\"USD\",\"title\":\"" + title
                + " (Tony Dum Dum)\",\"description\":\"" + title + " for play\"}");
        // getDeclaredMethod does not search superclasses, so the screen's own class must declare
        // handleQueryResult. setAccessible allows the call even though the method is not public.
        Method handle = screen.getClass().getDeclaredMethod("handleQueryResult", BillingResult.class, java.util.List.class);
        handle.setAccessible(true);
        // An OK result with a one-item list, as the store would answer a details query. The
        // following idle gives the popup fragment time to be added.
        handle.invoke(screen, BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(details));
        idle(1000);
    }

    private static PurchaseFragment purchasePopup(AppCompatActivity screen) {
        Fragment f = screen.getSupportFragmentManager().findFragmentByTag(ActivityConstants.PopupWindowPurchase);
        // Null when no fragment has the popup's tag or the fragment is no longer added; after a
        // redeem or a recorded purchase the popup is expected to be gone, so this gives null.
        return f instanceof PurchaseFragment && f.isAdded() ? (PurchaseFragment) f : null;
    }

    private static String text(View popup, int id) {
        // The view must be a TextView or a subclass; a Button qualifies, which is why
        // btnPurchase's label can be read here.
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    @Test
    public void withNoStoreRemoveAdsEndsInTheAppsMessageGrantsNothingAndPlayStillOpensTheMap() {
        LoginActivity title = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle(500);
        assertTrue(PowerPlayTest.click(title.getWindow().getDecorView(), "Remove Ads"));
        idle(1500);

        // With no store the flow cannot start, so the app shows its not-available toast instead of
        // opening the popup.
        assertEquals(title.getString(R.string.not_avail_purchase), ShadowToast.getTextOfLatestToast());
        assertNull(purchasePopup(title));
        // Nothing is granted: NOADS stays false and ads may still be shown.
        assertFalse(app.NOADS());
        assertTrue(app.canShowAd());
        // The message leaves the title usable: Play still opens the map.
        title.findViewById(R.id.btnPlay).performClick();
        // PlayLevelTest.nextActivity gives the intent the title screen started; its component must
        // be the map screen.
        assertEquals(EpisodeActivity.class.getName(), PlayLevelTest.nextActivity().getComponent().getClassName());
    }

    @Test
    public void redeemWithEnoughCreditsGrantsTheProductAndTooFewCreditsAreRefused() throws Exception {
        ColorGameActivity game = PowerPlayTest.openLevel(3);
        game.findViewById(R.id.btnPlay).performClick();
        idle(3000);
        // With no rocket owned, pressing the power leads to an offer dialog, which answerDialog
        // accepts with OK.
        game.findViewById(R.id.power1).performClick(); // no rocket: the purchase way
        idle(1000);
        answerDialog("OK");
        // The player holds 150 credits before redeeming; a rocket costs 100, so 150 - 100 = 50
        // remain, as asserted below.
        app.adjustCredit(150);

        storeAnswers(game, "rocket", "Rocket");
        View popup = purchasePopup(game).getView();
        assertEquals("Rocket", text(popup, R.id.lblPurchaseHeader));
        assertEquals("Rocket for play", text(popup, R.id.lblPurchaseDesc));
        assertEquals("$0.99", text(popup, R.id.btnPurchase));
        assertNotNull(((android.widget.ImageView) popup.findViewById(R.id.imgProduct)).getDrawable());
        popup.findViewById(R.id.btnRedeem).performClick();
        idle(2000);

        assertNull(purchasePopup(game));
        // The redeem grants three rockets, and the level's power button shows the new count "3".
        assertEquals(3, balance("rocket"));
        assertEquals(50, (int) app.getCreditCounts());
        assertEquals("3", PowerPlayTest.count(game, R.id.power1));

        // 50 credits do not buy another rocket (100).
        storeAnswers(game, "rocket", "Rocket");
        purchasePopup(game).getView().findViewById(R.id.btnRedeem).performClick();
        idle(500);
        // With 50 credits against a price of 100, a dialog names the price, and neither the rocket
        // balance nor the credits change.
        assertTrue(PowerPlayTest.dialogText().contains("Rocket needs 100 credits!"));
        assertEquals(3, balance("rocket"));
        assertEquals(50, (int) app.getCreditCounts());
    }

    @Test
    public void recordedNoAdsPurchaseTurnsAdsOffAndMovesPurchaseAddsMoves() throws Exception {
        LoginActivity title = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle(500);
        PowerPlayTest.click(title.getWindow().getDecorView(), "Remove Ads");
        idle(1500);
        storeAnswers(title, "no_ads", "Remove Ads");
        View popup = purchasePopup(title).getView();
        assertEquals(View.GONE, popup.findViewById(R.id.btnRedeem).getVisibility()); // no credit price
        popup.findViewById(R.id.btnPurchase).performClick(); // the flow finds no store
        idle(500);
        // The failed flow grants nothing, so ads stay on.
        assertFalse(app.NOADS());

        // The purchase is built from JSON with the no_ads product id and signature "sig". It is
        // delivered through onPurchasesUpdated with an OK result, the listener method the store's
        // callback would call.
        Purchase noAds = new Purchase("{\"orderId\":\"GPA.2\",\"packageName\":\"com.quaviren.tonydumdum\",\"productId\":\"no_ads\","
                + "\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"t-no_ads\"}", "sig");
        MyBillingHelper.getInstance().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(noAds));
        idle(1000);

        // The recorded purchase turns NOADS on and stops ads. It sets adfree to 1 in the member
        // stats and closes the popup.
        assertTrue(app.NOADS());
        assertFalse(app.canShowAd());
        assertEquals(1, (int) DBHelper.getMemberStats().getAdfree());
        assertNull(purchasePopup(title));

        // A moves product recorded the same way leaves a moves balance of 8.
        PowerPlayTest.recordPurchase(title, "moves");
        assertEquals(8, balance("moves"));
    }
}
