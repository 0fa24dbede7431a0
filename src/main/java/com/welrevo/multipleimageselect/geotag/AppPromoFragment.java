/*
 * Shows a banner ad and a button that opens the store listing for this app's package name with
 * ".pro" appended. onCreateView inflates the view, finds the AdView and builds the AdRequest.
 * onResume loads the ad and sets the listener that controls the banner. The button tries a market:
 * link first and falls back to the Play Store web URL when no activity can handle that link.
 */
package com.welrevo.multipleimageselect.geotag;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welrevo.multipleimageselect.R;

public class AppPromoFragment extends Fragment {

    private Button getAppButton;
    private AdView adView;
    private AdRequest adRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        // The fragment_other layout must contain the adView and button_get_app ids; they are
        // dereferenced without checks.
        View view = inflater.inflate(R.layout.fragment_other, container, false);
        adView = (AdView) view.findViewById(R.id.adView);

        // Built once per view, but loaded in onResume(), so a new ad load starts every time onResume() runs.
        adRequest = new AdRequest.Builder().build();


        getAppButton = (Button) view.findViewById(R.id.button_get_app);

        getAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // For an app whose package is p, the target listing is p.pro.
                String packageName = getContext().getPackageName() + ".pro";
                Log.e("package name", packageName);
                Intent intent;

                // market: links are handled by an installed store app. When none exists,
                // ActivityNotFoundException is caught and the same listing opens as an https URL
                // instead.
                try {
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName));
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {

                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + packageName));
                    startActivity(intent);
                }
            }
        });

        return view;

    }

    /**
     * The listener is replaced on each call. The onAdFailedToLoad and onAdClosed callbacks hide the banner; onAdLoaded
     * shows it.
     */
    @Override
    public void onResume() {
        super.onResume();

        adView.loadAd(adRequest);

        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.animate().alpha(0f);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                // The view is made VISIBLE before the fade-in starts, so the alpha animation can
                // be seen.
                adView.setVisibility(View.VISIBLE);
                adView.animate().alpha(1f);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Closing an opened ad also hides the banner. It stays hidden until a later
                // onResume loads a new ad that succeeds.
                adView.animate().alpha(0f);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void d() {
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
