/*
 * Settings screen. It shows the app's cache size and clears it after the user confirms. Its switch
 * writes the "isNotificationOn" preference that NotifyOnNewPhotoService reads on each media
 * change. It can also share a Play Store link and shows a banner ad. onCreateView wires the views,
 * initializes Mobile Ads and builds the AdRequest. onResume loads the ad and posts
 * updateCacheSize. Cache size is the recursive sum of file lengths under getCacheDir(), and
 * clearing deletes that directory recursively.
 */
package com.welrevo.multipleimageselect.geotag;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.helpers.PreferenceHelper;
import com.welrevo.multipleimageselect.helpers.RippleView;

import java.io.File;

public class SettingsFragment extends Fragment {



    private LinearLayout clearCacheLayout;
    private TextView cacheSizeText;
    private Switch notificationSwitch;
    private RippleView clearCacheRipple;
    private LinearLayout tellFriendLayout;
    private RippleView tellFriendRipple;

    private AdView adView;
    private AdRequest adRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * Depth-first: children go before their parent. The first failed child stops the walk and
     * returns false, so later siblings and f remain. Otherwise the result is that of deleting f
     * itself.
     */
    public static boolean deleteRecursive(File f) {
        if (f != null && f.isDirectory()) {
            for (String fileName : f.list()) {
                boolean success = deleteRecursive(new File(f, fileName));
                if (!success) {
                    return false;
                }
            }
        }
        return f.delete();
    }


    /**
     * Deletes the cache directory itself as well as its contents. The result is ignored and any
     * exception is swallowed.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null) {
                if (dir.isDirectory()) {
                    deleteRecursive(dir);
                }
            }
        } catch (Exception e) {
        }
    }

    private void confirmClearCache() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                getActivity());

        // Not cancelable, so only the two buttons close the dialog.
        builder.setCancelable(false)
                .setMessage("Do you really want to clear the Cache")
                .setPositiveButton("Clear", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Recomputes the size right after deletion so the label shows the cleared
                        // state.
                        clearCache(getContext());
                        updateCacheSize();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        // The Play Store URL ends with this app's own package name.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "We are invited you to Memories - The Gallery App " +
                ". An app to View , edit ,delete ,share  and zip a photos and videos." +
                "See photos on map where it is clicked. Download from PlaySore" +
                " https://play.google.com/store/apps/details?id=" +
                getActivity().getPackageName());

        sendIntent.setType("text/plain");

        startActivity(Intent.createChooser
                (sendIntent, "Choose Application."));
    }

    /**
     * Like AppPromoFragment, this reloads the ad and replaces the listener every time onResume() runs.
     */
    @Override
    public void onResume() {
        super.onResume();


        // adView and adRequest are set in onCreateView, which runs before onResume in the fragment
        // lifecycle.
        adView.loadAd(adRequest);

        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.animate().alpha(0f);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                adView.animate().alpha(1f);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                adView.animate().alpha(0f);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void d() {
            }
        });


        // Created on the main thread in onResume, so it posts to the main looper. updateCacheSize
        // runs after the current message, but still on the main thread.
        Handler handler = new Handler();

        handler.post(new Runnable() {
            @Override
            public void run() {
                updateCacheSize();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        cacheSizeText = (TextView) view.findViewById(R.id.txtCacheSize);
        clearCacheLayout = (LinearLayout) view.findViewById(R.id.layoutClearCache);
        tellFriendLayout = (LinearLayout) view.findViewById(R.id.linear_tell_a_friend);
        notificationSwitch = (Switch) view.findViewById(R.id.switch_notification);
        clearCacheRipple = (RippleView) view.findViewById(R.id.rippleViewClearCache);
        tellFriendRipple = (RippleView) view.findViewById(R.id.rippleViewTellAFriend);


        tellFriendRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onRippleComplete(RippleView rippleView) {
                shareApp();
            }
        });

        clearCacheRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onRippleComplete(RippleView rippleView) {
                confirmClearCache();
            }
        });

        // The default true matches the service's default, so a missing key means notifications are
        // on.
        boolean isNotificationOn = PreferenceHelper.getPreferences(getActivity())
                .getBoolean("isNotificationOn", true);

        // The state is set before the listener is attached, so showing the stored value does not
        // write it back.
        notificationSwitch.setChecked(isNotificationOn);

        notificationSwitch.setOnCheckedChangeListener
                (new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        PreferenceHelper.getEditor(getContext())
                                .putBoolean("isNotificationOn", isChecked)
                                .commit();
                    }
                });

        // Initialize the Mobile Ads SDK
        MobileAds.initialize(getContext(),
                getString(R.string.ca_app_pub_id));

        adView = (AdView) view.findViewById(R.id.adView);

        adRequest = new AdRequest.Builder().build();


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


    }


    /**
     * A plain file returns its length. A directory returns the sum over its children, recursively.
     */
    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        for (File child : file.listFiles()) {
            size += sizeOf(child);
        }
        return size;
    }

    /**
     * Sums sizeOf over the cache directory's top-level entries. Below 1 MiB the size is shown in
     * KB, otherwise in MB, with one decimal in the default locale. Example: 1048575 bytes gives
     * "1024.0 KB", 1048576 gives "1.0 MB", and 3500000 gives "3.3 MB".
     */
    void updateCacheSize() {


        //cache

        final File[] files = getActivity().getApplicationContext().getCacheDir().listFiles();
        long size = 0;

        for (File file : files) {
            size += sizeOf(file);
        }

        // File.length() of the directory is the directory entry's own size, not the total computed
        // above. Both lines only log.
        Log.e("cache", "" + getActivity().getCacheDir().length());
        if (Build.VERSION.SDK_INT >= 19) {
            Log.e("cache-ex", "" + getActivity().getExternalCacheDirs().length);
        }
        Log.d("cache", "Cache Directory files size = " + size);

        if (size < 1048576) {
            double newSize = size / 1024.0;
            cacheSizeText.setText(String.format("%.1f KB", newSize));
        } else {
            double newSize = size / 1024.0 / 1024;
            cacheSizeText.setText(String.format("%.1f MB", newSize));
        }
    }



    @Override
    public void onDetach() {
        super.onDetach();

    }


}
