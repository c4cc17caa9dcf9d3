/*
 * Builds an AlertDialog that shows help as an image area above scrolling text: either one static
 * image, or several images cycled every 800 ms by a ViewFlipper. For multi-page content, Prev and
 * Next buttons step a shared page index. Each constructor inflates the same layout and picks one
 * mode: an image set with a fixed title, an image set with a title per page, a single page with an
 * OK button, or a text-only pager that uses the dialog's own buttons. Paging goes through
 * setPage(), which updates the buttons, title, text and images from the page field. Callers fetch
 * the result with getHelpDialog().
 */
package com.almero.app.skysettings.eco;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class HelpDialogFactory implements View.OnClickListener {

    private Dialog mHelpDialog;
    private ViewFlipper viewFlipper;
    private ImageView imgView;
    /**
     * Number of pages, taken from the row count of the image set or, in the text pager, from the
     * message count.
     */
    int sizeOfPage = 0;
    /**
     * Current page index, shared by the button handlers, setHelpText() and setHelpAnimation().
     */
    int page = 0;
    /**
     * One row per page, each row holding the drawable ids shown on that page. It is null in the
     * single-page and text-pager modes, which setPage() uses to skip images.
     */
    int[][] mImgSrc;
    String[] helpMsg;
    Button nextBtn;
    Button prevBtn;
    Context mContext;
    private TextView helpMsgTextView;
    /**
     * Per-page titles; null leaves the dialog's title unchanged while paging.
     */
    String[] dialogTitles;
    /**
     * Holds only the most recently decoded bitmap of the current page's image set.
     */
    Bitmap bitmap;
    private ScrollView mainScroll;
    LinearLayout btnArea;

    public HelpDialogFactory(Context context, CharSequence title, String[] msg,
            int[][] imgSrc) {
        // The page count follows the image rows, and msg is read with the same page numbers, so it
        // must reach every page that setHelpText() does not fill from fixed resources.
        sizeOfPage = imgSrc.length;

        mContext = context;
        mImgSrc = imgSrc;
        helpMsg = msg;

        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.help_dialog_layout, null);

        viewFlipper = view.findViewById(R.id.flipper);
        imgView = view.findViewById(R.id.img_view);
        helpMsgTextView = view.findViewById(R.id.help_msg);
        mainScroll = view.findViewById(R.id.bottom_msg_scroll);
        prevBtn = view.findViewById(R.id.prev_btn);
        nextBtn = view.findViewById(R.id.next_btn);
        prevBtn.setOnClickListener(this);
        // The dialog opens on page 0, so there is nothing to go back to.
        prevBtn.setVisibility(View.GONE);

        nextBtn.setOnClickListener(this);
        // With a single page, Next stays disabled and the index never moves.
        nextBtn.setEnabled(sizeOfPage > 1);
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
                android.R.anim.fade_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
                android.R.anim.fade_out));

        dialogTitles = null;

        // Both run for page 0 before the dialog is built; the views already belong to the inflated
        // layout.
        setHelpAnimation();
        setHelpText();

        mHelpDialog = new AlertDialog.Builder(context).setView(view)
                .setTitle(title).create();
    }

    public HelpDialogFactory(Context context, String[] titles, String[] msg,
            int[][] imgSrc) {
        sizeOfPage = imgSrc.length;

        mContext = context;
        mImgSrc = imgSrc;
        helpMsg = msg;

        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.help_dialog_layout, null);

        viewFlipper = view.findViewById(R.id.flipper);
        imgView = view.findViewById(R.id.img_view);
        helpMsgTextView = view.findViewById(R.id.help_msg);
        mainScroll = view.findViewById(R.id.bottom_msg_scroll);
        prevBtn = view.findViewById(R.id.prev_btn);
        nextBtn = view.findViewById(R.id.next_btn);
        prevBtn.setOnClickListener(this);
        prevBtn.setVisibility(View.GONE);

        nextBtn.setOnClickListener(this);
        nextBtn.setEnabled(sizeOfPage > 1);
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
                android.R.anim.fade_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
                android.R.anim.fade_out));

        // One title per page: setPage() replaces the dialog's title on each step, starting from
        // titles[0], so titles needs at least sizeOfPage entries.
        dialogTitles = titles;

        setHelpAnimation();
        setHelpText();

        mHelpDialog = new AlertDialog.Builder(context)
                .setView(view)
                .setTitle(titles[0])
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // no bitmap is decoded when every page has a single image
                        if (bitmap != null) {
                            // Frees the pixel memory of the bitmap held in the field.
                            bitmap.recycle();
                        }
                        bitmap = null;
                    }
                }).create();
        // A dialog shown again after its dismiss decodes its page's images anew, as the dismiss
        // recycled the last one.
        mHelpDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (bitmap == null) {
                    setHelpAnimation();
                }
            }
        });
    }

    public HelpDialogFactory(EcoModeTip tipFragment, CharSequence title,
            String msg, int[] imgSrc) {
        mContext = tipFragment.getContext();

        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.help_dialog_layout, null);

        mainScroll = view.findViewById(R.id.bottom_msg_scroll);

        viewFlipper = view.findViewById(R.id.flipper);
        imgView = view.findViewById(R.id.img_view);
        helpMsgTextView = view.findViewById(R.id.help_msg);
        btnArea = view.findViewById(R.id.btn_area);

        // A single page has no paging, so the layout's Prev/Next area is hidden.
        btnArea.setVisibility(View.GONE);

        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
                android.R.anim.fade_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
                android.R.anim.fade_out));

        dialogTitles = null;

        // The array overloads take the image and text directly and leave page, mImgSrc and helpMsg
        // unset.
        setHelpAnimation(imgSrc);
        setHelpText(msg);

        mHelpDialog = new AlertDialog.Builder(mContext)
                .setView(view)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            // Nothing extra happens here; the AlertDialog closes itself after a
                            // button's listener runs.
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {

                            }
                        }).create();
    }

    public HelpDialogFactory(EcoModeTip tipFragment, String[] titles,
            String[] msg, int page) {
        mContext = tipFragment.getContext();

        helpMsg = msg;
        // Pages are counted from the messages, and this mode has no images.
        sizeOfPage = msg.length;
        // The dialog can open on any page; for example, page 2 of 5 shows titles[2] and, on show,
        // enables both buttons.
        this.page = page;

        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.help_dialog_layout, null);

        viewFlipper = view.findViewById(R.id.flipper);
        imgView = view.findViewById(R.id.img_view);
        helpMsgTextView = view.findViewById(R.id.help_msg);

        mainScroll = view.findViewById(R.id.bottom_msg_scroll);

        viewFlipper.setVisibility(View.GONE);
        // Prev and Next are the dialog's own buttons here, so the layout's button area is hidden.
        btnArea = view.findViewById(R.id.btn_area);
        btnArea.setVisibility(View.GONE);

        dialogTitles = titles;

        setHelpText();

        // Prev and Next get null listeners here; their real handlers are attached in onShow,
        // because the button views can only be fetched from the shown dialog.
        mHelpDialog = new AlertDialog.Builder(tipFragment.getActivity())
                .setView(view)
                .setTitle(dialogTitles[this.page])
                .setNegativeButton(R.string.prev, null)
                .setPositiveButton(R.string.next, null)
                .setNeutralButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                dialog.cancel();
                            }
                        }).create();

        mHelpDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                prevBtn = ((AlertDialog) dialog)
                        .getButton(DialogInterface.BUTTON_NEGATIVE);
                nextBtn = ((AlertDialog) dialog)
                        .getButton(DialogInterface.BUTTON_POSITIVE);
                Button closeBtn = ((AlertDialog) dialog)
                        .getButton(DialogInterface.BUTTON_NEUTRAL);
                // The neutral button is relabelled through its view rather than the builder;
                // pressing it still runs the cancel listener above.
                closeBtn.setText(mContext.getString(R.string.close));

                // Setting the Button's own click listener replaces the AlertDialog's handler, so a
                // press changes the page without closing the dialog.
                prevBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HelpDialogFactory.this.page--;
                        setPage();
                    }
                });

                nextBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HelpDialogFactory.this.page++;
                        setPage();
                    }
                });

                // Same rules as setPage(): with one page both buttons stay disabled, on the last
                // of several pages only Prev is enabled, on page 0 only Next, and otherwise both.
                if (page == sizeOfPage - 1) {
                    if (sizeOfPage == 1)
                        prevBtn.setEnabled(false);
                    else
                        prevBtn.setEnabled(true);
                    nextBtn.setEnabled(false);
                } else if (page == 0) {
                    prevBtn.setEnabled(false);
                    nextBtn.setEnabled(true);
                } else {
                    prevBtn.setEnabled(true);
                    nextBtn.setEnabled(true);
                }
            }
        });
    }

    private void setHelpText(CharSequence msg) {
        helpMsgTextView.setText(msg);
    }

    private void setHelpText() {
        // Pages 0, 3 and 4 use fixed string resources instead of helpMsg in every mode that calls
        // this; any other page reads helpMsg[page], so helpMsg must reach that index.
        if (page == 0)
            helpMsgTextView.setText(decorateCautionText(R.string.sw_ctr_tips,
                    R.string.sw_ctr_tips_caution));
        else if (page == 3)
            helpMsgTextView.setText(decorateCautionText(R.string.traveler_tips,
                    R.string.traveler_tips_caution));
        else if (page == 4)
            helpMsgTextView.setText(decorateCategory(
                    R.array.etc_tips_category, R.array.etc_tips_body));
        else
            helpMsgTextView.setText(helpMsg[page]);
    }

    private void setHelpAnimation(int[] imgSrc) {
        viewFlipper.clearAnimation();
        // Clears the previous images so that repeated calls do not stack children in the flipper.
        viewFlipper.removeAllViews();

        // Any count other than one goes to the flipper; an empty array leaves the flipper visible
        // with no children.
        if (imgSrc.length != 1) {
            imgView.setVisibility(View.GONE);
            viewFlipper.setVisibility(View.VISIBLE);

            for (int imgId = 0; imgId < imgSrc.length; imgId++) {
                ImageView child = new ImageView(mContext);
                // These images are set as full-size backgrounds, without the sampled decoding used
                // for image sets.
                child.setBackgroundResource(imgSrc[imgId]);
                viewFlipper.addView(child);
            }
            viewFlipper.setFlipInterval(800);
            viewFlipper.startFlipping();
        } else {
            imgView.setVisibility(View.VISIBLE);
            imgView.setImageResource(imgSrc[0]);

            viewFlipper.setVisibility(View.GONE);
        }
    }

    public void setDialogForMultiPage(int[][] imgSrc, String[] msg,
            CharSequence title) {
        // Replaces the whole image set and its messages and restarts at page 0. prevBtn and
        // nextBtn must already be assigned, which the image-set constructors do at build time.
        page = 0;
        sizeOfPage = imgSrc.length;
        mImgSrc = imgSrc;
        helpMsg = msg;

        mHelpDialog.setTitle(title);
        setHelpAnimation();
        setHelpText();
        mainScroll.setScrollY(0);
        nextBtn.setText(R.string.next);
        // Page 0 of the new set: the same button rules as setPage()
        prevBtn.setEnabled(false);
        nextBtn.setEnabled(sizeOfPage > 1);
    }

    public void setDialogForSinglePage(int[] imgSrc, String msg,
            CharSequence title) {
        // Swaps in one page's image and text; page, the page buttons and the title array are left
        // as they were.
        mHelpDialog.setTitle(title);
        setHelpAnimation(imgSrc);
        setHelpText(msg);
        mainScroll.setScrollY(0);
    }

    private void setHelpAnimation() {
        viewFlipper.clearAnimation();
        viewFlipper.removeAllViews();

        Resources resource = mContext.getResources();
        // A row with exactly one id is shown in the static ImageView; any other count decodes each
        // image into the flipper.
        if (mImgSrc[page].length != 1) {
            imgView.setVisibility(View.GONE);
            viewFlipper.setVisibility(View.VISIBLE);

            for (int imgId = 0; imgId < mImgSrc[page].length; imgId++) {
                ImageView child = new ImageView(mContext);
                // Each image is decoded down-sampled against a 300 by 500 bound. The field keeps
                // only the last one, while earlier bitmaps stay referenced by their child views.
                bitmap = decodeSampledBitmapFromResource(resource,
                        mImgSrc[page][imgId], 300, 500);
                child.setImageBitmap(bitmap);
                viewFlipper.addView(child);
            }
            ActivityManager ac = (ActivityManager) mContext
                    .getSystemService(Context.ACTIVITY_SERVICE);

            // Logs the device's per-app memory class, in megabytes, once decoding is done.
            Log.d("jsmith", "finish 'for' statement, heap size is "
                    + ac.getMemoryClass());

            // The flipper shows each image for 800 ms in turn, using the fade animations set by
            // the constructor.
            viewFlipper.setFlipInterval(800);
            viewFlipper.startFlipping();

        } else {
            imgView.setVisibility(View.VISIBLE);
            imgView.setImageResource(mImgSrc[page][0]);

            viewFlipper.setVisibility(View.GONE);
        }
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res,
            int resId, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the image's size into outWidth and outHeight, without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // The second pass decodes the pixels at the chosen sample size, shrinking each side by
        // about that factor.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // No down-sampling happens unless the image exceeds the bound on at least one side.
        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height
                    / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);

            // The smaller rounded ratio is used. For example, a 900 by 1000 image against 300 by
            // 500 gives a width ratio of 3 and a height ratio of 2, so the factor is 2 and the
            // result is about 450 by 500.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public Dialog getHelpDialog() {
        return mHelpDialog;
    }

    @Override
    public void onClick(View view) {
        mainScroll.setScrollY(0);
        // Any view other than nextBtn counts as Prev; the index moves first, and setPage() then
        // refreshes everything for the new value.
        if (view == nextBtn) {
            page++;

            setPage();
        } else {
            page--;

            setPage();
        }
    }

    /**
     * Refreshes everything that depends on the current page: button enablement, title, text and,
     * for an image set, the images. The page index is not clamped here; callers rely on
     * the disabled buttons to keep it between 0 and sizeOfPage - 1.
     */
    private boolean setPage() {
        // Each page starts scrolled to the top of its text.
        mainScroll.setScrollY(0);
        if (page == sizeOfPage - 1) {
            if (sizeOfPage == 1)
                prevBtn.setEnabled(false);
            else
                prevBtn.setEnabled(true);
            nextBtn.setEnabled(false);
        } else if (page == 0) {
            prevBtn.setEnabled(false);
            nextBtn.setEnabled(true);

        } else {
            prevBtn.setEnabled(true);
            nextBtn.setEnabled(true);
        }
        if (dialogTitles != null) {
            mHelpDialog.setTitle(dialogTitles[page]);
        }

        setHelpText();

        // The images are rebuilt for each page of an image set; the text pager has none.
        if (mImgSrc != null) {
            setHelpAnimation();
        }

        return true;
    }

    public void setPage(int position) {
        // Only moves the index; nothing on screen changes until a later page-button press
        // refreshes from it.
        page = position;
    }

    public int getPage() {
        return page;
    }

    private SpannableString decorateCautionText(int msg, int cautionMsg) {
        String combinedString = mContext.getResources().getString(msg);
        String cautionString = mContext.getResources().getString(cautionMsg);
        SpannableString result = new SpannableString(combinedString);

        // Only the caution string's length is used: everything after that many characters of msg
        // is coloured red. For example, a 40-character msg and a 15-character caution colour
        // characters 15 to 39. The caution string must not be longer than msg, or the span range
        // is invalid.
        result.setSpan(new ForegroundColorSpan(Color.RED),
                cautionString.length(), combinedString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    private Spanned decorateCategory(int categoryValue, int bodyValue) {
        String body = "";
        String[] category = mContext.getResources().getStringArray(
                categoryValue);
        String[] msgPiece = mContext.getResources().getStringArray(bodyValue);

        // Pairs each category with the body at the same index, so the body array needs at least as
        // many entries. Each pair becomes a bold heading, a line break, its text and a blank line.
        for (int idx = 0; idx < category.length; idx++) {
            body += "<b>"
                    + category[idx]
                    + "</b>" + "<br>" + msgPiece[idx] + "<br><br>";
        }
        // Html.fromHtml parses the joined resource text as HTML, so tags inside the entries are
        // interpreted too.
        return Html.fromHtml(body);
    }
}
