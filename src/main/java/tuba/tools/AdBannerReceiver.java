/*
 * Reacts to a broadcast by inflating a banner ad view and storing it on the owning
 * FileBrowserActivity. It attaches that activity's shared ad listener, requests an ad and adds the
 * view to the banner container inside the fragment registered under FileChooserFragment.TAG.
 */
package tuba.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import tuba.tools.editor.FileChooserFragment;

class AdBannerReceiver extends BroadcastReceiver {

    final FileBrowserActivity activity;

    AdBannerReceiver(FileBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Precondition: the file chooser fragment must be attached and have a view, otherwise
        // browseFragment or browseView is null and the calls below throw.
        Fragment browseFragment = fragmentManager.findFragmentByTag(FileChooserFragment.TAG);
        // Get the parent view to setup views on it
        View browseView = browseFragment.getView();
        FrameLayout frameLayout = (FrameLayout) browseView.findViewById(R.id.banner_container);

        // Inflated without a parent, so it joins the view hierarchy only at the addView call at
        // the end.
        activity.adView = (AdView) LayoutInflater.from(activity).inflate(R.layout.admob, null);
        AdRequest.Builder builder = new AdRequest.Builder();
        activity.adView.setAdListener(activity.adBlockerListener);
        activity.adView.loadAd(builder.build());
        frameLayout.addView(activity.adView);
    }
}
