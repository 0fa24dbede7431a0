/*
 * Home screen with three tiles that start the album picker, the video list and TrashActivity.
 * Navigation runs from each RippleView's completion callback, not from the tap itself. The
 * fragment also builds a list of com.b.a.b entries for the same tiles, and returns it only while
 * the "tapToTarget235" preference is unset. onClick maps the three image view ids to the same
 * three actions. The hosting activity is kept in host only if it implements Host, and host is
 * cleared on detach.
 */
package com.welrevo.multipleimageselect.geotag;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.activities.AlbumSelectActivity;
import com.welrevo.multipleimageselect.activities.TrashActivity;
import com.welrevo.multipleimageselect.activities.VideoSelectActivity;
import com.welrevo.multipleimageselect.helpers.PreferenceHelper;
import com.welrevo.multipleimageselect.helpers.RippleView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment
        implements View.OnClickListener {

    /**
     * Filled in onCreate. Both stay 0 below API 13, because the Point is never set.
     */
    private int displayWidth;
    private int displayHeight;
    private Host host;
    private ImageView photosImage;
    private ImageView editedImage;
    private ImageView videoImage;

    private RippleView photosRipple;
    private RippleView videosRipple;
    private RippleView editedRipple;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        photosImage = (ImageView) view.findViewById(R.id.imageViewPhotos);
        editedImage = (ImageView) view.findViewById(R.id.imageViewEditedPhotos);
        videoImage = (ImageView) view.findViewById(R.id.imageViewVideo);
        photosRipple = (RippleView) view.findViewById(R.id.rippleViewPhotos);
        videosRipple = (RippleView) view.findViewById(R.id.rippleViewVideos);
        editedRipple = (RippleView) view.findViewById(R.id.rippleViewEditedPhotos);

        // Each ripple starts its screen only after the ripple-complete callback fires.
        photosRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onRippleComplete(RippleView rippleView) {
                openAlbumSelect();
            }
        });

        videosRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onRippleComplete(RippleView rippleView) {
                openVideoSelect();
            }
        });

        editedRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onRippleComplete(RippleView rippleView) {
                openTrash();
            }
        });

        // Only the photos tile gets its image from code; the other two keep whatever the layout
        // gives them.
        photosImage.setImageDrawable(getActivity().getResources()
                .getDrawable(R.drawable.photos));

        return view;
    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // host stays null when the activity does not implement Host.
        if (activity instanceof HomeFragment.Host) {
            host = (HomeFragment.Host) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity() is non-null here because onAttach runs before onCreate.
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        Point size = new Point();
        if (Build.VERSION.SDK_INT >= 13) {
            display.getSize(size);
        }

        displayWidth = size.x;
        displayHeight = size.y;
    }


    /**
     * Does nothing when getActivity() is null. The completion callback stores "tapToTarget235" so the
     * tutorial is not built again.
     */
    public void showTutorial() {

        if (getActivity() == null)
            return;

        // The list comes from buildTapTargets. It is empty once the preference has been stored.
        new com.b.a.c(getActivity())
                .a(buildTapTargets())
                .a(new com.b.a.c.a_2() {
                    @Override
                    public void a(com.b.a.b target) {
                    }

                    @Override
                    public void a() {
                        // Remember that the tutorial has been shown
                        PreferenceHelper.getEditor(getContext())
                                .putString("tapToTarget235", "yes").commit();
                    }

                    @Override
                    public void a(com.b.a.b lastTarget, boolean clicked) {
                    }
                })
                .a();
    }

    /**
     * Returns three entries, in the order photosRipple, videosRipple, editedImage, but only while
     * "tapToTarget235" is absent. Once showTutorial's callback stores "yes", the list is empty.
     * The third entry targets the image view, not editedRipple.
     */
    List<com.b.a.b> buildTapTargets() {
        List<com.b.a.b> list = new ArrayList<>();

        // Presence is what counts: any stored value, not just "yes", suppresses all three entries.
        if (PreferenceHelper.getPreferences(getActivity()).getString("tapToTarget235", null) == null) {

            // All three entries share the same chained settings and differ only in target view,
            // title, text and drawable.
            list.add(com.b.a.b.a(photosRipple,
                    "Photos",
                    "Tap here to see all photos from device!")
                    .a(R.color.multiple_image_select_primary)
                    .a(0.96f)
                    .b(R.color.white)
                    .f(20)
                    .d(R.color.white)
                    .g(10)
                    .e(R.color.white)
                    .c(R.color.white)
                    .a(Typeface.SANS_SERIF)
                    .h(R.color.white)
                    .b(true)
                    .c(false)
                    .d(true)
                    .a(false)
                    .a(getResources().getDrawable(R.drawable.ic_photos))
                    .i(60));

            list.add(com.b.a.b.a(videosRipple,
                    "Videos",
                    "Tap here to see all videos from device!")
                    .a(R.color.multiple_image_select_primary)
                    .a(0.96f)
                    .b(R.color.white)
                    .f(20)
                    .d(R.color.white)
                    .g(10)
                    .e(R.color.white)
                    .c(R.color.white)
                    .a(Typeface.SANS_SERIF)
                    .h(R.color.white)
                    .b(true)
                    .c(false)
                    .d(true)
                    .a(false)
                    .a(getResources().getDrawable(R.drawable.ic_video_icon))
                    .i(60));

            list.add(com.b.a.b.a(editedImage,
                    "Edited photos",
                    "Tap here to see edited photos from Memories-" +
                            "The gallery app")
                    .a(R.color.multiple_image_select_primary)
                    .a(0.96f)
                    .b(R.color.white)
                    .f(20)
                    .d(R.color.white)
                    .g(10)
                    .e(R.color.white)
                    .c(R.color.white)
                    .a(Typeface.SANS_SERIF)
                    .h(R.color.white)
                    .b(true)
                    .c(false)
                    .d(true)
                    .a(false)
                    .a(getResources().getDrawable(R.drawable.ic_edit_photo))
                    .i(60));
        }


        return list;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Empty interface. An activity implementing it is stored in host during onAttach.
     */
    public interface Host {
    }

    @Override
    public void onClick(View view) {
        // Maps the three image view ids to the same actions the ripples trigger. Any other id is
        // ignored.
        int i = view.getId();
        if (i == R.id.imageViewPhotos) {
            openAlbumSelect();
        } else if (i == R.id.imageViewVideo) {
            openVideoSelect();
        } else if (i == R.id.imageViewEditedPhotos) {
            openTrash();
        }
    }

    private void openAlbumSelect() {
        Intent intent = new Intent(getActivity(),
                AlbumSelectActivity.class);

        // set limit on number of images that can be selected
        intent.putExtra("limit", 20);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // Request code 2000 tags the result that comes back to this fragment.
        startActivityForResult(intent, 2000);

    }

    private void openVideoSelect() {
        Intent intent = new Intent(getActivity(),
                VideoSelectActivity.class);

        // Both the video and trash screens receive isTrashScreen as false.
        intent.putExtra("isTrashScreen", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    private void openTrash() {
        Intent intent = new Intent(getActivity(),
                TrashActivity.class);

        intent.putExtra("isTrashScreen", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }


}
