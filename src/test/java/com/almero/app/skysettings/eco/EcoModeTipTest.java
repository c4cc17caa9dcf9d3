/*
 * Checks the help dialogs of the tips screen and the factory behind them. Each tips entry opens
 * one dialog whose prev and next buttons page through the tips in KEYS order. The dialog comes
 * back on its current page after recreation, and page text carries a red caution and bold category
 * names. The factory cases cover text and image dialogs: button visibility, the image flipper
 * shown only for pages with several images, and prev and next enabled only toward a real page.
 * They also cover bitmaps after a second show and resetting pages with setDialogForMultiPage.
 */
package com.almero.app.skysettings.eco;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class EcoModeTipTest extends EcoTestSupport {
    /**
     * Tip entry keys in page order; TITLES holds the expected dialog title at the same index.
     */
    private static final String[] KEYS = { "sw_control_tip", "cpu_control_tip", "hw_control_tip",
            "traveler_mode_tip", "other_tips" };
    private static final int[] TITLES = { R.string.sw_control, R.string.cpu_control, R.string.hw_control,
            R.string.traveler_mode_enable, R.string.other_tips };

    /**
     * Framework drawables used as page images in the factory cases.
     */
    private static final int HELP = android.R.drawable.ic_menu_help;
    private static final int INFO = android.R.drawable.ic_menu_info_details;
    /**
     * Two pages, the first with empty text, so only the second page's text is checked.
     */
    private static final String[] MSGS = { "", "second page" };

    private EcoModeTip screen;

    private AlertDialog open(int page) {
        // Clicks the entry for a page and returns the newest dialog, which may be one that is
        // already showing.
        click(screen, KEYS[page]);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    private static CharSequence text(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.help_msg)).getText();
    }

    private static void press(AlertDialog dialog, int button) {
        // Running the looper after the click lets the page change or dismissal finish before the
        // asserts.
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void eachEntryOpensTheHelpDialogOnItsPage() {
        screen = launch(EcoModeTip.class);
        for (int page = 0; page < KEYS.length; page++) {
            AlertDialog dialog = open(page);
            assertTrue(dialog.isShowing());
            assertEquals(app.getString(TITLES[page]), title(dialog));
            // Neutral closes the dialog, so the next entry opens it fresh on its own page.
            press(dialog, AlertDialog.BUTTON_NEUTRAL);
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void prevAndNextTurnThePagesWithinTheirBounds() {
        screen = launch(EcoModeTip.class);
        AlertDialog dialog = open(0);
        assertEquals(app.getString(R.string.close), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        // On the first page, prev leads nowhere and is disabled.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled());

        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.cpu_control), title(dialog));
        assertEquals(app.getString(R.string.cpu_tips), text(dialog).toString());
        assertTrue(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled());

        // From page 1, three presses of next reach the last page, other_tips, where next is
        // disabled.
        for (int page = 2; page < KEYS.length; page++) {
            press(dialog, AlertDialog.BUTTON_POSITIVE);
        }
        assertEquals(app.getString(R.string.other_tips), title(dialog));
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

        // Prev from the last page goes back one page, and paging never dismisses the dialog.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.traveler_mode_enable), title(dialog));
        assertEquals(app.getString(R.string.traveler_tips), text(dialog).toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aClickWhileTheDialogShowsOpensNoSecondOne() {
        screen = launch(EcoModeTip.class);
        AlertDialog dialog = open(1);
        // A click while the dialog shows returns that same dialog, still on page 1, instead of
        // opening page 2.
        assertSame(dialog, open(2));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(app.getString(R.string.cpu_control), title(dialog));
    }

    @Test
    public void aRecreatedScreenShowsTheDialogOnThePageBeingRead() {
        screen = launch(EcoModeTip.class);
        press(open(1), AlertDialog.BUTTON_POSITIVE);
        // Next moved the dialog from page 1 to page 2; after recreation it must show page 2 and
        // its text, not the page first opened.
        controller.recreate();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.hw_control), title(dialog));
        assertEquals(app.getString(R.string.hw_ctr_tips), text(dialog).toString());
    }

    @Test
    public void pagesMarkTheCautionInRedAndTheOtherTipsCategoriesInBold() {
        screen = launch(EcoModeTip.class);
        Spanned sw = (Spanned) text(open(0));
        ForegroundColorSpan red = sw.getSpans(0, sw.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.RED, red.getForegroundColor());
        // The red span starts just after the caution text and runs to the end of the page.
        assertEquals(app.getString(R.string.sw_ctr_tips_caution).length(), sw.getSpanStart(red));
        assertEquals(sw.length(), sw.getSpanEnd(red));

        // Closing the first dialog lets open(4) get a new one.
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEUTRAL);
        Spanned other = (Spanned) text(open(4));
        StyleSpan[] bold = other.getSpans(0, other.length(), StyleSpan.class);
        String[] categories = app.getResources().getStringArray(R.array.etc_tips_category);
        String[] boldText = new String[bold.length];
        for (int i = 0; i < bold.length; i++) {
            assertEquals(Typeface.BOLD, bold[i].getStyle());
            boldText[i] = other.subSequence(other.getSpanStart(bold[i]), other.getSpanEnd(bold[i])).toString();
        }
        // Every bold span is BOLD, and the bold texts, in span order, must equal the
        // etc_tips_category array.
        assertArrayEquals(categories, boldText);
    }

    @Test
    public void imageDialogsShowTheirButtonsAndTurnToAPageOfSeveralImages() {
        screen = launch(EcoModeTip.class);
        HelpDialogFactory single = new HelpDialogFactory(screen, "Tip", "only page", new int[] { HELP });
        single.getHelpDialog().show();
        // A single page built from the fragment hides the whole prev/next area.
        assertEquals(View.GONE, single.getHelpDialog().findViewById(R.id.btn_area).getVisibility());

        // Page one has one image and page two has two.
        int[][] images = { { HELP }, { HELP, INFO } };
        // The single-title and per-page-title activity constructors must page the same way.
        for (HelpDialogFactory factory : new HelpDialogFactory[] {
                new HelpDialogFactory(screen.getActivity(), "Tips", MSGS, images),
                new HelpDialogFactory(screen.getActivity(), new String[] { "One", "Two" }, MSGS, images) }) {
            Dialog dialog = factory.getHelpDialog();
            dialog.show();
            ViewFlipper flipper = dialog.findViewById(R.id.flipper);
            // The flipper stays hidden on a one-image page and appears on a page with several
            // images, one child per image.
            assertEquals(View.GONE, flipper.getVisibility());
            dialog.findViewById(R.id.next_btn).performClick();
            assertEquals(View.VISIBLE, flipper.getVisibility());
            assertEquals(2, flipper.getChildCount());
            assertEquals("second page", ((TextView) dialog.findViewById(R.id.help_msg)).getText().toString());
        }
    }

    @Test
    public void aDialogShownAgainDrawsNoRecycledImage() {
        screen = launch(EcoModeTip.class);
        Dialog dialog = new HelpDialogFactory(screen.getActivity(), new String[] { "One", "Two" }, MSGS,
                new int[][] { { HELP, INFO }, { HELP } }).getHelpDialog();
        dialog.show();
        dialog.dismiss();
        idle();
        // Show, dismiss, show again: no image in the flipper may hold a recycled bitmap after the
        // second show.
        dialog.show();
        idle();
        ViewFlipper flipper = dialog.findViewById(R.id.flipper);
        for (int i = 0; i < flipper.getChildCount(); i++) {
            ImageView child = (ImageView) flipper.getChildAt(i);
            assertFalse(((BitmapDrawable) child.getDrawable()).getBitmap().isRecycled());
        }
    }

    @Test
    public void onlyButtonsThatLeadToAPageAreEnabled() {
        screen = launch(EcoModeTip.class);
        AlertDialog onePage = (AlertDialog) new HelpDialogFactory(screen, new String[] { "Only" },
                new String[] { "only page" }, 0).getHelpDialog();
        onePage.show();
        idle();
        // A one-page text dialog: neither prev nor next leads to a page.
        assertFalse(onePage.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled());
        assertFalse(onePage.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        Dialog oneImagePage = new HelpDialogFactory(screen.getActivity(), "Tip", new String[] { "" },
                new int[][] { { HELP } }).getHelpDialog();
        oneImagePage.show();
        // A single page with one image disables next.
        assertFalse(oneImagePage.findViewById(R.id.next_btn).isEnabled());

        HelpDialogFactory factory = new HelpDialogFactory(screen.getActivity(), "Tips", MSGS,
                new int[][] { { HELP }, { INFO } });
        Dialog dialog = factory.getHelpDialog();
        dialog.show();
        dialog.findViewById(R.id.next_btn).performClick();
        // On the last of two pages, next is disabled.
        assertFalse(dialog.findViewById(R.id.next_btn).isEnabled());
        // Replacing the pages goes back to the first page: next is enabled and prev is disabled.
        factory.setDialogForMultiPage(new int[][] { { INFO }, { HELP } }, MSGS, "New tips");
        assertTrue(dialog.findViewById(R.id.next_btn).isEnabled());
        assertFalse(dialog.findViewById(R.id.prev_btn).isEnabled());
    }
}
