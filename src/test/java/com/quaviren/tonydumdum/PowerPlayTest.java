/*
 * Tests the in-level powers (rocket, moves, hints) and the intro's ring booster on a fixed 360×640
 * dp xhdpi screen. Each test opens a level through the session's sessLEVEL attribute. A slot with
 * no balance, tapped before any balance exists, only shows a not-available message, because no
 * store is connected. recordPurchase then grants a balance by passing a built Purchase to
 * PurchaseHandler. Dialogs are answered by searching the latest dialog for a visible button, and
 * board snapshots compare planets by object identity or by special type.
 */
package com.quaviren.tonydumdum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.quaviren.constants.Constants;
import com.quaviren.helpers.DBHelper;
import com.quaviren.helpers.MyBillingHelper;
import com.quaviren.helpers.PurchaseHandler;
import com.quaviren.helpers.SessionHelper;
import com.quaviren.models.MaskView;
import com.quaviren.models.PlanetNestView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The powers of a level during play and the boosters of its intro popup. The player has
 * won the first levels (MEMBER_STATS.level 4) and the map has opened a level the way
 * EpisodeActivity.openLevelPlay does; balances come from a recorded purchase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PowerPlayTest {

    /**
     * The session is cleared because it is static; the member record is reloaded, then three moves
     * take it from level 1 to level 4.
     */
    @Before
    public void playerHasWonThreeLevels() {
        SessionHelper.deleteSession();
        DBHelper.loadMemberRecordFromCoreData(null);
        for (int i = 0; i < 3; i++) {
            DBHelper.moveToNextLevel();
        }
    }

    /**
     * This version rounds down: 250 ms gives two 100 ms steps, and anything under 100 ms idles
     * nothing.
     */
    static void idle(int ms) {
        for (int i = 0; i < ms / 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Opens the level as the map does and waits for the intro popup (NextFragment). */
    static ColorGameActivity openLevel(int level) {
        // The activity is built with no extras, so the level comes from the session alone; the
        // intro popup is left open for the test to use or to press Play.
        SessionHelper.setAttribute(level, Constants.sessLEVEL);
        ColorGameActivity game = Robolectric.buildActivity(ColorGameActivity.class).setup().get();
        idle(3000);
        return game;
    }

    /**
     * What MyBillingHelper records when the store reports a purchase of the product. The billing
     * client exists by then in the app (a purchase follows a query); here it is made if needed.
     */
    static void recordPurchase(android.app.Activity context, String sku) throws Exception {
        // The client is only made when none exists, because the activity may have made one on its
        // purchase way; the connection callbacks ignore the result.
        if (MyBillingHelper.getInstance().mBillingClient == null) {
            MyBillingHelper.getInstance().initialize(context, new MyBillingHelper.ServiceConnHandler<BillingResult>() {
                public void onSuccess(BillingResult result) { }
                public void onFailure(Exception e) { }
            });
        }
        // Purchase parses this JSON, so the product id is the sku and getOrderId returns the order
        // id handed on to recordTransaction.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.quaviren.tonydumdum\","
                + "\"productId\":\"" + sku + "\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"t-" + sku + "\"}", "sig");
        // The result callback is ignored; the 300 ms idle lets the balances and slot counts update
        // before the test reads them.
        PurchaseHandler.getInstance().recordTransaction(context, purchase.getOrderId(), purchase, null, false, (r, t) -> { });
        idle(300);
    }

    /** Clicks the visible button with this text in the latest dialog. */
    static void answerDialog(String text) {
        // Fails with a message when no dialog has been shown or no visible button has the text;
        // the match ignores case, so "OK" also finds "Ok".
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        assertTrue("no " + text + " button", click(dialog.getWindow().getDecorView(), text));
        idle(300);
    }

    /**
     * A depth-first search that clicks the first visible Button whose text matches and stops
     * there. Only the Button's own visibility is checked, not its parents'.
     */
    static boolean click(View v, String text) {
        if (v instanceof Button && v.getVisibility() == View.VISIBLE && ((Button) v).getText().toString().equalsIgnoreCase(text)) {
            // performClick returns true only when a click listener ran, so a button with no
            // listener is reported as not clicked.
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (click(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Concatenates the visible texts of the latest dialog in tree order, each followed by "|",
     * e.g. "a|b|"; null when no dialog was shown.
     */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : texts(dialog.getWindow().getDecorView());
    }

    private static String texts(View v) {
        String s = v instanceof TextView && v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "|" : "";
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                s += texts(((ViewGroup) v).getChildAt(i));
            }
        }
        return s;
    }

    /**
     * Reads the balance from the session's powers, where both recorded purchases and spent powers
     * show up.
     */
    static int balance(String power) {
        return SessionHelper.getMyPowers().getPBalance(power);
    }

    /**
     * Each slot shows its count in the child tagged "11", and "+" there stands for a zero balance.
     */
    static String count(ColorGameActivity game, int slot) {
        return ((TextView) game.findViewById(slot).findViewWithTag("11")).getText().toString();
    }

    /** The planets of the board by "row,col" (their identity), or by their special type. */
    static List<String> board(ColorGameActivity game, boolean specials) {
        // Each entry is "row,col=" plus either the planet's identity hash or its special type, and
        // "-" for an empty nest. An identity entry changes when a planet object is replaced, even
        // if the number is the same. The rocket test compares two lists index by index, which
        // relies on the nests keeping their child order.
        List<String> cells = new ArrayList<>();
        ViewGroup container = game.findViewById(R.id.viewContainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof PlanetNestView) {
                PlanetNestView nest = (PlanetNestView) container.getChildAt(i);
                Object planet = nest.getPlanet();
                cells.add(nest.row + "," + nest.col + "=" + (planet == null ? "-"
                        : specials ? nest.getPlanet().specialType(false) : String.valueOf(System.identityHashCode(planet))));
            }
        }
        return cells;
    }

    /**
     * Returns the first MaskView under the top view, the overlay that holds the Apply button, or
     * null when none is up.
     */
    static View mask(ColorGameActivity game) {
        ViewGroup top = game.findViewById(R.id.topView);
        for (int i = 0; i < top.getChildCount(); i++) {
            if (top.getChildAt(i) instanceof MaskView) {
                return top.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Slot 1 at zero balance shows "+" and, with no store, a not-available message instead of the
     * mask. The balance stays 0, and the slot still answers a second click.
     */
    @Test
    public void slotWithNoBalanceGoesThePurchaseWayAndPlaysNoPower() {
        ColorGameActivity game = openLevel(3);
        game.findViewById(R.id.btnPlay).performClick();
        idle(3000);
        assertEquals("+", count(game, R.id.power1));
        // "play unlock" fills slot 2, disabled.
        assertEquals("shark", ((TextView) game.findViewById(R.id.power2).findViewWithTag("14")).getText().toString());
        assertFalse(game.findViewById(R.id.power2).isEnabled());

        game.findViewById(R.id.power1).performClick();
        idle(1000);

        assertNull(mask(game));
        assertTrue(dialogText(), dialogText().contains(game.getString(R.string.not_avail_purchase)));
        answerDialog("OK");
        assertEquals(0, balance("rocket"));
        // The slot answers again once the message is gone.
        ShadowDialog.reset();
        game.findViewById(R.id.power1).performClick();
        idle(1000);
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rocketWithABalanceClearsItsColumnAndCostsOne() throws Exception {
        ColorGameActivity game = openLevel(3);
        game.findViewById(R.id.btnPlay).performClick();
        idle(3000);
        game.findViewById(R.id.power1).performClick(); // the purchase way, no store
        idle(1000);
        answerDialog("OK");
        // One recorded rocket purchase gives a balance of 3, shown in the slot.
        recordPurchase(game, "rocket");
        assertEquals("3", count(game, R.id.power1));

        game.findViewById(R.id.power1).performClick();
        idle(1000);
        View mask = mask(game);
        assertNotNull(mask);
        // Taken once the mask is up, so the only differences from the later snapshot are the
        // rocket's own effect and any cascade it starts.
        List<String> before = board(game, false);
        // The rocket stands on the first legal column (column 0).
        mask.findViewById(R.id.btnApply).performClick();
        idle(5000);

        // Every chip of column 0 is a new one (chips elsewhere may go too, if those that drop in
        // line up by chance).
        List<String> after = board(game, false);
        for (int i = 0; i < before.size(); i++) {
            // Splitting on ',' and '=' turns "2,0=123" into ["2","0","123"], so index 1 is the
            // column.
            if (before.get(i).split("[,=]")[1].equals("0")) {
                assertNotEquals(before.get(i), after.get(i));
            }
        }
        assertNull(mask(game));
        // Firing the rocket costs one: 3 becomes 2 in both the balance and the slot.
        assertEquals(2, balance("rocket"));
        assertEquals("2", count(game, R.id.power1));
    }

    /**
     * Level 4 shows moves in slot 2, and a recorded moves purchase gives a balance of 8. Using it
     * adds all 8 to the level: 33 shown means the level had 25 moves. The balance drops to 0, and
     * swaps stay at 25.
     */
    @Test
    public void movesSlotAddsTheMovesBalanceToTheLevel() throws Exception {
        ColorGameActivity game = openLevel(4);
        game.findViewById(R.id.btnPlay).performClick();
        idle(3000);
        game.findViewById(R.id.power2).performClick(); // the purchase way, no store
        idle(1000);
        answerDialog("OK");
        recordPurchase(game, "moves");
        assertEquals(8, balance("moves"));

        game.findViewById(R.id.power2).performClick();
        idle(2000);

        assertEquals("33", ((TextView) game.findViewById(R.id.txtMoves)).getText().toString());
        assertEquals("25", ((TextView) game.findViewById(R.id.txtSwaps)).getText().toString());
        assertEquals(0, balance("moves"));
    }

    @Test
    public void ringChosenInTheIntroLandsOnTheBoardAndIsTakenOffTheBalance() throws Exception {
        ColorGameActivity game = openLevel(3);
        // The intro's booster slots live in powerView; the one tagged "1" is the ring slot used
        // here.
        View ringSlot = game.findViewById(R.id.powerView).findViewWithTag("1");
        ringSlot.performClick(); // the purchase way, no store
        idle(1000);
        answerDialog("OK");
        // The slot answers again once the message is gone.
        ShadowDialog.reset();
        ringSlot.performClick();
        idle(1000);
        answerDialog("OK");
        recordPurchase(game, "ringa");
        assertEquals("3", ((TextView) ringSlot.findViewWithTag("11")).getText().toString());

        ringSlot.performClick();
        idle(300);
        answerDialog("OK"); // "Start this level with an additional Fire Ball?"
        // Choosing the booster in the intro takes one from the slot at once, 3 to 2, and the final
        // balance check shows the same.
        assertEquals("2", ((TextView) ringSlot.findViewWithTag("11")).getText().toString());
        // Counted before Play as the baseline, since the dealt board may already hold fire rings.
        int fireRings = java.util.Collections.frequency(specials(game), "Firering");

        game.findViewById(R.id.btnPlay).performClick();
        // The ring lands on the board (chips that drop in later may break it, so it is looked for
        // as the start runs).
        int seen = fireRings;
        // Polls in 100 ms steps for up to 4 s and stops as soon as exactly one more ring is seen;
        // any other count at the end fails.
        for (int t = 0; t < 4000 && seen != fireRings + 1; t += 100) {
            idle(100);
            seen = java.util.Collections.frequency(specials(game), "Firering");
        }
        assertEquals(fireRings + 1, seen);
        assertEquals(2, balance("ringa"));
    }

    /**
     * After Play, 4 s of idling lets the hint timer show a move, and the balance still reads 9, so
     * showing a hint costs nothing by itself. The rocket turn that follows charges it, and the
     * balance drops to 8.
     */
    @Test
    public void hintShownAfterTheWaitIsChargedOnTheNextTurn() throws Exception {
        ColorGameActivity game = openLevel(3);
        // Both balances are recorded before Play, so the hint and the rocket can be used for the
        // whole test.
        recordPurchase(game, "hints");
        recordPurchase(game, "rocket");
        game.findViewById(R.id.btnPlay).performClick();
        idle(4000); // the hint setting is on: the hint timer shows a move after 2.5 s idle
        assertEquals(9, balance("hints"));

        // The next turn (here a rocket's) charges the hint shown.
        game.findViewById(R.id.power1).performClick();
        idle(1000);
        mask(game).findViewById(R.id.btnApply).performClick();
        idle(5000);
        assertEquals(8, balance("hints"));
    }

    /**
     * Keeps the part after '=' of each board entry: the planet's special type, or "-" for an empty
     * nest.
     */
    private static List<String> specials(ColorGameActivity game) {
        List<String> types = new ArrayList<>();
        for (String cell : board(game, true)) {
            types.add(cell.substring(cell.indexOf('=') + 1));
        }
        return types;
    }
}
