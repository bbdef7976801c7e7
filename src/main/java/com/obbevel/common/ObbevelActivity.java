package com.obbevel.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.ad.AdHandler;
import com.obbevel.common.ad.service.RewardedVideo;
import com.obbevel.common.record.RecordHandler;
import com.obbevel.common.tracking.ObbevelCBAndTrackActivity;
import com.obbevel.common.util.AppExecutors;
import com.obbevel.common.util.CheckInternetConnectionWithoutAsyncTask;

/**
 * The game activity as the common library sees it: registers itself as the ICommonHandler and
 * offers the helpers the dialogs use.
 */
public abstract class ObbevelActivity extends ObbevelCBAndTrackActivity implements ICommonHandler {

    /**
     * The game's name: it names the saves and the score boards, for every screen the process
     * starts with.
     */
    public static String GAME_NAME = "circlebox";
    public static boolean NO_BANNER = false;

    public interface OnlineCallback {
        void onResult(boolean isOnline);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataProvider.initInstance(this, this, GAME_NAME);
    }

    /**
     * Answers on the main thread whether a network is connected.
     */
    public static void isOnline(OnlineCallback callback) {
        new CheckInternetConnectionWithoutAsyncTask(DataProvider.getInstance().getGameActivity(),
                AppExecutors.getInstance()).checkInternetConnection(callback::onResult);
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Lets the view's drawables go, and those of its children.
     */
    public static void unbindDrawables(View view) {
        if (view == null) return;
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    public boolean isInstant() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getPackageManager().isInstantApp();
    }

    public boolean isRewardedAdIsLoaded() {
        RewardedVideo video = adHandler == null ? null : adHandler.getAdService().getCurrentRewardedVideo();
        return video != null && video.isVideoLoaded();
    }

    /**
     * The text size, in sp, that fits the button's laid out box.
     */
    public float getButtonTextSize(TextView button) {
        return RecordHandler.getTextSize(button);
    }

    /**
     * The same fit as getButtonTextSize, in pixels.
     */
    public float getFitTextSize(TextView textView) {
        RecordHandler.getTextSize(textView);
        return textView.getTextSize();
    }

    /**
     * Shrinks the view a little while it is pressed.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void animateButton(View view) {
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).start();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
            }
            return false;
        });
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Typeface getDialogFont() {
        return Typeface.DEFAULT_BOLD;
    }

    @Override
    public AdHandler getAdHandler() {
        return adHandler;
    }
}
