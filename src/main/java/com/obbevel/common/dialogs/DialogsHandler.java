/*
 * Builds and shows the app's dialogs (about, info and update) on one shared layout, connecterror,
 * sizing each view from the screen's pixel width. Each builder reads the current ICommonHandler
 * from the DataProvider singleton, whose context must be an Activity. It fills the title, message
 * and button, sets the window size, and passes the dialog to showDialogWithoutNovigation, which
 * shows it while keeping the activity's system bar state. When the navigation flag is set and the
 * AdHandler has banners, the about and info dialogs stack those banner views above their content.
 * The two-argument showDialogWithoutNavigation also hides the AdMob ad while a dialog is open.
 */
package com.obbevel.common.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obbevel.common.ICommonHandler;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.R;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.ad.AdHandler;
import com.obbevel.common.ui.AutoResizeTextViewNew;

/**
 * Holds no state of its own; every method works on whatever handler DataProvider holds at the
 * moment of the call.
 */
public class DialogsHandler {
    /**
     * Shows the about dialog without placing ad banners in it.
     */
    public static void showAboutDialog() {
        showAboutDialog(false);
    }

    /**
     * Builds the about dialog, a fixed credits text with a close button, and shows it. When
     * isNovigation is true and banners exist, the window grows to full height and the banners sit
     * above the content.
     */
    public static void showAboutDialog(boolean isNovigation) {
        final DataProvider dataProvider = DataProvider.getInstance();
        final ICommonHandler commonHandler = dataProvider.getCommonHandler();
        final Dialog dialog = new Dialog(commonHandler.getContext());

        // Joins five string resources, with a blank line after the app name and a newline between
        // the other lines.
        final String txt = commonHandler.getContext().getResources().getString(R.string.app_name) + "\n\n"
                + commonHandler.getContext().getResources().getString(R.string.about_developed_by) + "\n"
                + commonHandler.getContext().getResources().getString(R.string.about_vadim) + "\n"
                + commonHandler.getContext().getResources().getString(R.string.about_sasha) + "\n"
                + commonHandler.getContext().getResources().getString(R.string.about_obbevel);

        // The context is cast to Activity to read the display, so a non-Activity context throws
        // ClassCastException here; widthPixels is the only metric used for sizing.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) commonHandler.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        // requestWindowFeature must come before setContentView, or Android throws an
        // AndroidRuntimeException.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.connecterror);

        AutoResizeTextViewNew tv_title = (AutoResizeTextViewNew) dialog.findViewById(R.id.error_title);
        tv_title.setTextSize(200);
        tv_title.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        tv_title.setText(R.string.about);
        // Padding scales with width, e.g. 1080 px gives 72 left and right, 21 top (1080/50
        // truncated) and 27 bottom.
        tv_title.setPadding(screenWidth / 15, screenWidth / 50, screenWidth / 15, screenWidth / 40);
        tv_title.setGravity(Gravity.LEFT);

        AutoResizeTextViewNew tv_message = (AutoResizeTextViewNew) dialog.findViewById(R.id.error_text);
        tv_message.setSingleLine(false);
        // Integer division, so 1080 px gives size 49.
        tv_message.setTextSize(screenWidth / 22);
        tv_message.setShadowLayer(0, 0, 0, 0);
        tv_message.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        tv_message.setPadding(screenWidth / 30, 0, screenWidth / 30, 0);
        tv_message.setGravity(Gravity.CENTER);
        tv_message.setText(txt);

        // The width is computed in int arithmetic before the float scale: 1080*11/14 = 848, times
        // 1.15 is 975. The height is 1080*8/11 = 785.
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams((int) ((screenWidth * 11 / 14) * 1.15f), screenWidth*8/11);

        final LinearLayout mylinear = (LinearLayout) dialog.findViewById(R.id.scroll_linear);

        // With no banners, or a null list, this takes the same fixed window size as the
        // non-navigation case.
        if (isNovigation) {
            /////Get Banners///////
            if (commonHandler.getAdHandler().getBanners() != null && commonHandler.getAdHandler().getBanners().size() > 0) {
                // For a width of 1080, each banner is 1080*8.8/36 = 264, times 1.15 = 303 px tall.
                int bannersize = (int) (screenWidth * 8.8 / 36 * 1.15f);

                // The top margin pushes the content below the stacked banners, e.g. two banners at
                // 303 px give a 606 px margin.
                tvParams.setMargins(0, commonHandler.getAdHandler().getBanners().size() * bannersize, 0, 0);

                // The banner stack fills the window, so tapping that area cancels the dialog like
                // a tap outside it would.
                mylinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });

                // Full height is needed so the banners and the content below them fit in the
                // window.
                dialog.getWindow().setLayout((int) ((screenWidth * 11 / 14) * 1.15f), ViewGroup.LayoutParams.MATCH_PARENT);
                LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(
                        (int) ((screenWidth * 11 / 14) * 1.15f), bannersize);

                for (int i = 0; i < commonHandler.getAdHandler().getBanners().size(); i++) {
                    // A view may have only one parent, so each banner is detached from its current
                    // container before addView, which would otherwise throw IllegalStateException.
                    if (commonHandler.getAdHandler().getBanners().get(i).getParent() != null) {
                        ((ViewGroup) commonHandler.getAdHandler().getBanners().get(i).getParent()).removeView(
                                commonHandler.getAdHandler().getBanners().get(i));
                    }
                    mylinear.addView(commonHandler.getAdHandler().getBanners().get(i), bannerParams);
                }

            } else {
                // Fixed window size without banners: for 1080 px, 975 wide by 1080*8.8/9*1.15 =
                // 1214 tall.
                dialog.getWindow().setLayout((int) ((screenWidth * 11 / 14) * 1.15f),
                        (int) (screenWidth * 8.8 / 9 * 1.15f));
            }
        } else {
            dialog.getWindow().setLayout((int) ((screenWidth * 11 / 14) * 1.15f),
                    (int) (screenWidth * 8.8 / 9 * 1.15f));
        }


        tvParams.gravity = Gravity.CENTER;
        // The layout's root, connect_error, takes tvParams, so the banner margin set above applies
        // to the whole content block.
        View content = dialog.getWindow().findViewById(R.id.connect_error);
        content.setLayoutParams(tvParams);

        // For 1080 px the header is 848*1.07 = 907 wide and (1080/8)*1.15 = 155 tall.
        LinearLayout.LayoutParams tvtitleParams = new LinearLayout.LayoutParams((int) ((screenWidth * 11 / 14) * 1.07), (int) (screenWidth / 8 * 1.15f));
        tv_title.setLayoutParams(tvtitleParams);

        // Gravity is set on the params object after it is attached; the view keeps that same
        // object, so the change applies at the first layout.
        tvtitleParams.gravity = Gravity.CENTER;
        tv_title.setBackgroundResource(R.drawable.bg_header_menu1x);
        tv_message.setTextSize(screenWidth / 20);

        // The message box for 1080 px is 675*1.15 = 776 wide and 675*1.15/2 = 388 tall.
        LinearLayout.LayoutParams tvmesPar = new LinearLayout.LayoutParams((int) ((screenWidth * 10 / 16) * 1.15f), (int) ((screenWidth / 1.6) * 1.15f / 2));
        tvmesPar.gravity = Gravity.CENTER;
        tv_message.setLayoutParams(tvmesPar);

        Button button = (Button) dialog.findViewById(R.id.error_close);
        button.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        button.setGravity(Gravity.CENTER);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        button.setLayoutParams(DialogSettings.setOneDialogParams(metrics));
        // The common handler must be a ObbevelActivity, or these casts throw ClassCastException. The
        // measured size is reduced by 1.7 so the about dialog's button text is smaller than in the
        // other dialogs.
        float textSize = ((ObbevelActivity) dataProvider.getCommonHandler()).getButtonTextSize(button);

        ((ObbevelActivity) dataProvider.getCommonHandler()).animateButton(button);
        button.setTextSize(textSize / 1.7f);
        // Back and taps outside the window both cancel this dialog.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        showDialogWithoutNovigation(dialog);
    }


    /**
     * Resolves the text resource to a string and shows it centred without banners.
     */
    public static void showInfoDialog(int title, int text, int buttonstring) {
        final DataProvider dataProvider = DataProvider.getInstance();
        final ICommonHandler commonHandler = dataProvider.getCommonHandler();
        String str = commonHandler.getContext().getResources().getString(text);
        showInfoDialog(title, str, buttonstring, Gravity.CENTER, false);
    }

    /**
     * Takes the message as a ready string, for example one that was formatted first, with the
     * caller's gravity.
     */
    public static void showInfoDialog(int title, String text, int buttonstring, int gravity) {
        showInfoDialog(title, text, buttonstring, gravity, false);
    }

    /**
     * Same as the three-argument form, with the caller choosing whether banners are placed in the
     * dialog.
     */
    public static void showInfoDialog(int title, int text, int buttonstring, boolean isNovigation) {
        final DataProvider dataProvider = DataProvider.getInstance();
        final ICommonHandler commonHandler = dataProvider.getCommonHandler();
        String str = commonHandler.getContext().getResources().getString(text);
        showInfoDialog(title, str, buttonstring, Gravity.CENTER, isNovigation);
    }

    /**
     * Main info dialog builder that all other showInfoDialog overloads end in; the button only
     * cancels the dialog. The sizing and banner handling match showAboutDialog.
     */
    public static void showInfoDialog(int title, String txt, int buttonstring, int gravity, boolean isNovigation) {
        final DataProvider dataProvider = DataProvider.getInstance();
        final ICommonHandler commonHandler = dataProvider.getCommonHandler();
        final Dialog dialog = new Dialog(commonHandler.getContext());


        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) commonHandler.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.connecterror);

        AutoResizeTextViewNew tv_title = (AutoResizeTextViewNew) dialog.findViewById(R.id.error_title);
        tv_title.setTextSize(200);
        tv_title.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        tv_title.setText(title);
        tv_title.setPadding(screenWidth/15, screenWidth/50, screenWidth/15, screenWidth/40);
        tv_title.setGravity(Gravity.LEFT);

        AutoResizeTextViewNew tv_message = (AutoResizeTextViewNew) dialog.findViewById(R.id.error_text);
        tv_message.setSingleLine(false);
        // The no-hints message is given size 50 and every other text gets 100.
        if (commonHandler.getContext().getResources().getString(R.string.no_hints).equals(txt)) {
            tv_message.setTextSize(50);
        } else {
            tv_message.setTextSize(100);
        }
        tv_message.setTypeface(dataProvider.getCommonHandler().getDialogFont());

        tv_message.setGravity(gravity);
        tv_message.setShadowLayer(0, 0, 0, 0);
        tv_message.setText(txt);

        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams((int) ((screenWidth*11/14) * 1.15f), screenWidth*8/11);


        final LinearLayout mylinear = (LinearLayout) dialog.findViewById(R.id.scroll_linear);

        // Banners are placed only when requested and present; otherwise the window gets the fixed
        // 975 by 1214 size for a 1080 px screen.
        if (isNovigation) {
            /////Get Banners///////
            if (commonHandler.getAdHandler().getBanners() != null && commonHandler.getAdHandler().getBanners().size() > 0) {
                int bannersize = (int) (screenWidth * 8.8 / 36 * 1.15f);

                tvParams.setMargins(0, commonHandler.getAdHandler().getBanners().size() * bannersize, 0, 0);

                mylinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });

                dialog.getWindow().setLayout((int) ((screenWidth * 11 / 14) * 1.15f), ViewGroup.LayoutParams.MATCH_PARENT);
                LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(
                        (int) ((screenWidth * 11 / 14) * 1.15f), bannersize);

                // Detaches each banner from any earlier parent, such as a previous dialog, before
                // adding it here.
                for (int i = 0; i < commonHandler.getAdHandler().getBanners().size(); i++) {
                    if (commonHandler.getAdHandler().getBanners().get(i).getParent() != null) {
                        ((ViewGroup) commonHandler.getAdHandler().getBanners().get(i).getParent()).removeView(
                                commonHandler.getAdHandler().getBanners().get(i));
                    }
                    mylinear.addView(commonHandler.getAdHandler().getBanners().get(i), bannerParams);
                }

            } else {
                dialog.getWindow().setLayout((int) ((screenWidth * 11 / 14) * 1.15f),
                        (int) (screenWidth * 8.8 / 9 * 1.15f));
            }
        } else {
            dialog.getWindow().setLayout((int) ((screenWidth * 11 / 14) * 1.15f),
                    (int) (screenWidth * 8.8 / 9 * 1.15f));
        }


        tvParams.gravity = Gravity.CENTER;
        View content = dialog.getWindow().findViewById(R.id.connect_error);
        content.setLayoutParams(tvParams);


        LinearLayout.LayoutParams tvtitleParams = new LinearLayout.LayoutParams((int) ((screenWidth*11/14) * 1.07), (int) (screenWidth/8*1.15f));
        tv_title.setLayoutParams(tvtitleParams);

        tvtitleParams.gravity = Gravity.CENTER;
        tv_title.setBackgroundResource(R.drawable.bg_header_menu1x);

        LinearLayout.LayoutParams tvmesPar = new LinearLayout.LayoutParams((int) ((screenWidth*10/16 )* 1.15f), (int) ((screenWidth/1.6)*1.15f/2));
        tvmesPar.gravity = Gravity.CENTER;
        tv_message.setLayoutParams(tvmesPar);

        Button button = (Button) dialog.findViewById(R.id.error_close);
        button.setText(buttonstring);
        button.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        button.setGravity(Gravity.CENTER);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        button.setLayoutParams(DialogSettings.setOneDialogParams(metrics));
        // The common handler must itself be an ObbevelActivity, or this cast throws
        // ClassCastException.
        ObbevelActivity activity = ((ObbevelActivity) dataProvider.getCommonHandler());
        activity.animateButton(button);
        // Unlike the about dialog, the measured size is used unscaled, and it is read after
        // animateButton runs.
        button.setTextSize(activity.getButtonTextSize(button));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        showDialogWithoutNovigation(dialog);
    }

    public static void showDuelInfoDialog() {
        final DataProvider dataProvider = DataProvider.getInstance();
        final ICommonHandler commonHandler = dataProvider.getCommonHandler();
        // The duel text resource is formatted with the number 50 and shown start-aligned.
        DialogsHandler.showInfoDialog(R.string.duel_dialog_info_title,
                String.format(commonHandler.getContext().getResources()
                        .getString(R.string.duel_dialog_text), 50)
                , R.string.dialog_ok, Gravity.START);
    }

    public static void showNoInternetDialog() {
        DialogsHandler.showInfoDialog(R.string.no_connection_title, R.string.no_connection_text, R.string.dialog_ok);
    }

    public static void showNoHintsDialog() {
        DialogsHandler.showInfoDialog(R.string.hint, R.string.no_hints, R.string.dialog_ok);
    }

    /**
     * Builds a translucent update prompt whose button opens the store page for the given context's
     * package. It cannot be cancelled by back or an outside tap.
     */
    public static void showUpdateDialog(final Context context, int title, int text, int button) {
        final DataProvider dataProvider = DataProvider.getInstance();
        final ICommonHandler commonHandler = dataProvider.getCommonHandler();
        // Theme_Translucent lets the activity show through behind the window.
        final Dialog dialog = new Dialog(commonHandler.getContext(), android.R.style.Theme_Translucent);


        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) commonHandler.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        Window window = dialog.getWindow();
        // For 1080 px the window is 830 wide (10800/13 truncated) by 720 tall.
        window.setLayout(screenWidth*10/13, screenWidth*8/12);


        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.connecterror);

        AutoResizeTextViewNew tv_title = (AutoResizeTextViewNew) dialog.findViewById(R.id.error_title);
        tv_title.setTextSize(200);
        tv_title.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        tv_title.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*10/13, screenWidth/7));
        tv_title.setText(title);
        tv_title.setPadding(screenWidth/20, screenWidth/40, screenWidth/20, 0);
        tv_title.setGravity(Gravity.CENTER_HORIZONTAL);

        AutoResizeTextViewNew tv_message = (AutoResizeTextViewNew) dialog.findViewById(R.id.error_text);
        tv_message.setSingleLine(false);
        // Both texts come from resources, so the size is 80 only when the text resource has the
        // same content as no_hints, and 60 otherwise.
        if (commonHandler.getContext().getResources().getString(R.string.no_hints)
                .equals(commonHandler.getContext().getResources().getString(text))) {
            tv_message.setTextSize(80);
        } else {
            tv_message.setTextSize(60);
        }
        tv_message.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(screenWidth*10/13, screenWidth/3);
        tv_message.setPadding(screenWidth/25, 0,  screenWidth/25, 0);
        tv_message.setLayoutParams(tvParams);
        tv_message.setGravity(Gravity.CENTER);
        tv_message.setText(text);

        Button button1 = (Button) dialog.findViewById(R.id.error_close);
        button1.setShadowLayer(3, -1, 2, Color.BLACK);
        button1.setText(button);
        button1.setBackgroundResource(R.drawable.button);
        button1.setTypeface(dataProvider.getCommonHandler().getDialogFont());
        button1.setGravity(Gravity.CENTER);

        // Starts an ACTION_VIEW intent on the store details URL built from
        // context.getPackageName(); the dialog itself stays open.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri
                        .parse("https://play.google.com/store/apps/details?id="
                                + context.getPackageName()));
                context.startActivity(i);
            }
        });


        button1.setLayoutParams(DialogSettings.setOneDialogParams(metrics));
        ObbevelActivity activity = ((ObbevelActivity) dataProvider.getCommonHandler());
        activity.animateButton(button1);
        button1.setTextSize(activity.getButtonTextSize(button1));
        // With both set to false, back and outside taps leave the dialog open.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        showDialogWithoutNovigation(dialog);

    }

    /**
     * Shows a dialog so the host activity's immersive mode is not broken. Its window is made
     * unfocusable while it appears, takes the activity's system UI flags, and then becomes
     * focusable again.
     */
    public static void showDialogWithoutNovigation(final Dialog dialog) {
        DataProvider provider = DataProvider.getInstance();
        final Activity activity = (Activity) provider.getCommonHandler().getContext();

        // Showing the window while it cannot take focus keeps the system bars from being revealed
        // when it appears.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        dialog.show();

        // Copies the activity's current system UI visibility onto the dialog after show(), once
        // the decor view exists, so both windows hide the same bars.
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                activity.getWindow().getDecorView().getSystemUiVisibility());

        // Whenever the bars' visibility changes, for example after a swipe reveals them, the
        // dialog switches back to fullscreen with sticky immersive and hidden navigation.
        dialog.getWindow()
                .getDecorView()
                .setOnSystemUiVisibilityChangeListener(
                        new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int visibility) {
                                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                dialog.getWindow().addFlags(
                                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                                dialog.getWindow()
                                        .getDecorView()
                                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                            }
                        });

        // The flag is cleared only after the UI flags are copied, so the dialog can take touches
        // and key input from here on.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // A dim of 0.5 darkens the activity behind the dialog to half strength.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(lp);
        // A transparent window background leaves only the layout's own drawables visible around
        // the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * Shows the dialog like showDialogWithoutNovigation and hides the AdMob ad while it is open,
     * but only when the menu ad reports loaded.
     */
    public static void showDialogWithoutNavigation(final Dialog dialog, final AdHandler adHandler) {
        showDialogWithoutNovigation(dialog);
        if (adHandler.isObbevelMenuAdLoaded()) {
            adHandler.hideAdmob();
            // These listeners replace any the caller set earlier; a cancel is followed by a
            // dismiss, so showAdmob can run twice when the dialog is cancelled.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    adHandler.showAdmob();
                }
            });
            // A dismiss without a cancel, for example from dismiss() in code, also brings the ad
            // back.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    adHandler.showAdmob();
                }
            });
        }
    }
}
