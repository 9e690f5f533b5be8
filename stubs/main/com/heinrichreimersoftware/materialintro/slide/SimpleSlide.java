// Stand-in for material-intro (not served by any registry): an intro slide with a title, a description, an image
// and a background colour, optionally holding runtime permissions that the user is asked for before moving on.
package com.heinrichreimersoftware.materialintro.slide;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.heinrichreimersoftware.materialintro.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleSlide {

    private static final int PERMISSIONS_REQUEST_CODE = 34;

    private final long id;
    private final int titleRes;
    private final CharSequence description;
    private final int descriptionRes;
    private final int imageRes;
    private final int backgroundRes;
    private final int backgroundDarkRes;
    private final String[] permissions;
    private Fragment fragment;

    private SimpleSlide(Builder b) {
        id = b.id;
        titleRes = b.titleRes;
        description = b.description;
        descriptionRes = b.descriptionRes;
        imageRes = b.imageRes;
        backgroundRes = b.backgroundRes;
        backgroundDarkRes = b.backgroundDarkRes;
        permissions = b.permissions;
    }

    /** The slide's fragment (made on first use). */
    public Fragment getFragment() {
        if (fragment == null) {
            fragment = SimpleSlideFragment.newInstance(id, titleRes, description, descriptionRes, imageRes, backgroundRes);
        }
        return fragment;
    }

    /** The fragment that the pager actually shows (one restored from saved state replaces the made one). */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Colour resource of the status bar while this slide shows (0: none). */
    public int getBackgroundDarkRes() {
        return backgroundDarkRes;
    }

    /** Whether the user may move on from this slide: every permission it holds is granted. */
    public boolean canGoForward(Context context) {
        return missingPermissions(context).length == 0;
    }

    /** Asks for the slide's permissions that are not granted; false when there were none to ask for. */
    public boolean askForPermissions(Activity activity) {
        String[] missing = missingPermissions(activity);
        if (missing.length == 0) {
            return false;
        }
        ActivityCompat.requestPermissions(activity, missing, PERMISSIONS_REQUEST_CODE);
        return true;
    }

    private String[] missingPermissions(Context context) {
        List<String> missing = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        return missing.toArray(new String[0]);
    }

    /**
     * This builder covers only id, title, description, image, colours and permissions. The
     * library's SimpleSlide.Builder also takes a custom layout, a scrollable flag, per-slide
     * navigation flags and a call-to-action button.
     */
    public static class Builder {
        private long id = 0;
        private int titleRes = 0;
        private CharSequence description = null;
        private int descriptionRes = 0;
        private int imageRes = 0;
        private int backgroundRes = 0;
        private int backgroundDarkRes = 0;
        private String[] permissions = null;

        /** Id handed to the SimpleSlideActivity callbacks. */
        public Builder id(long id) {
            this.id = id;
            return this;
        }

        /** Title (string resource). */
        public Builder title(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        /** Description text. */
        public Builder description(CharSequence description) {
            this.description = description;
            this.descriptionRes = 0;
            return this;
        }

        /** Description (string resource). */
        public Builder description(int descriptionRes) {
            this.descriptionRes = descriptionRes;
            this.description = null;
            return this;
        }

        /** Image (drawable resource). */
        public Builder image(int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        /** Background (colour resource). */
        public Builder background(int backgroundRes) {
            this.backgroundRes = backgroundRes;
            return this;
        }

        /** Status bar colour while the slide shows (colour resource). */
        public Builder backgroundDark(int backgroundDarkRes) {
            this.backgroundDarkRes = backgroundDarkRes;
            return this;
        }

        /** Runtime permissions the user is asked for before moving on from the slide. */
        public Builder permissions(String[] permissions) {
            this.permissions = permissions;
            return this;
        }

        /**
         * No check runs here. The library's SimpleSlide.Builder.build throws when no background
         * colour was set. This stub builds the slide anyway and leaves the fragment's background
         * untouched.
         */
        public SimpleSlide build() {
            return new SimpleSlide(this);
        }
    }

    /** Shows a simple slide: title, description and image on the slide's background colour. */
    public static class SimpleSlideFragment extends Fragment {
        private static final String ARG_ID = "mi_id";
        private static final String ARG_TITLE_RES = "mi_title_res";
        private static final String ARG_DESCRIPTION = "mi_description";
        private static final String ARG_DESCRIPTION_RES = "mi_description_res";
        private static final String ARG_IMAGE_RES = "mi_image_res";
        private static final String ARG_BACKGROUND_RES = "mi_background_res";

        private ImageView imageView;

        static SimpleSlideFragment newInstance(long id, int titleRes, CharSequence description, int descriptionRes, int imageRes, int backgroundRes) {
            Bundle args = new Bundle();
            args.putLong(ARG_ID, id);
            args.putInt(ARG_TITLE_RES, titleRes);
            args.putCharSequence(ARG_DESCRIPTION, description);
            args.putInt(ARG_DESCRIPTION_RES, descriptionRes);
            args.putInt(ARG_IMAGE_RES, imageRes);
            args.putInt(ARG_BACKGROUND_RES, backgroundRes);
            SimpleSlideFragment fragment = new SimpleSlideFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public SimpleSlideFragment() {
        }

        /** The title's string resource. */
        public int getTitleRes() {
            return getArguments().getInt(ARG_TITLE_RES);
        }

        /** The image view (null while the slide has no view). */
        public ImageView getImageView() {
            return imageView;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle args = getArguments();
            View view = inflater.inflate(R.layout.mi_fragment_simple_slide, container, false);
            TextView title = view.findViewById(R.id.mi_title);
            TextView description = view.findViewById(R.id.mi_description);
            imageView = view.findViewById(R.id.mi_image);

            int titleRes = args.getInt(ARG_TITLE_RES);
            if (titleRes != 0) {
                title.setText(titleRes);
            } else {
                title.setVisibility(View.GONE);
            }
            int descriptionRes = args.getInt(ARG_DESCRIPTION_RES);
            CharSequence descriptionText = args.getCharSequence(ARG_DESCRIPTION);
            if (descriptionRes != 0) {
                description.setText(descriptionRes);
            } else if (descriptionText != null) {
                description.setText(descriptionText);
            } else {
                description.setVisibility(View.GONE);
            }
            int imageRes = args.getInt(ARG_IMAGE_RES);
            if (imageRes != 0) {
                imageView.setImageResource(imageRes);
            } else {
                imageView.setVisibility(View.GONE);
            }
            int backgroundRes = args.getInt(ARG_BACKGROUND_RES);
            if (backgroundRes != 0) {
                view.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), backgroundRes));
            }
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (getActivity() instanceof SimpleSlideActivity) {
                ((SimpleSlideActivity) getActivity()).onSlideViewCreated(this, view, getArguments().getLong(ARG_ID));
            }
        }

        @Override
        public void onDestroyView() {
            if (getActivity() instanceof SimpleSlideActivity && getView() != null) {
                ((SimpleSlideActivity) getActivity()).onSlideDestroyView(this, getView(), getArguments().getLong(ARG_ID));
            }
            imageView = null;
            super.onDestroyView();
        }
    }
}
