/*
 * Shows one image page, taking the image named in its arguments from the skin directory when that
 * file exists. Otherwise it falls back to a drawable resource with the same base name. newInstance
 * stores the name in the arguments, onCreate reads it back, and onCreateView resolves the drawable
 * and puts it into the layout's image view.
 */
package com.dradetia.mjf.fragments;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.BaseFragmentActivity;
import com.dradetia.mjf.drawables.LogoImageView;

import java.io.File;

public class ImageFragment2 extends Fragment {
    private LogoImageView imageView;
	/**
	 * Log tag used when neither the skin file nor a matching drawable resource is found.
	 */
	String tag = "ScreenSliderPageFragment";

	private String imageName;

    /**
     * The name goes into the arguments Bundle so that a recreated fragment can still read it in
     * onCreate.
     */
    public static ImageFragment2 newInstance(String imageName) {
        ImageFragment2 fragment = new ImageFragment2();
        Bundle args = new Bundle();
        args.putString("imageName", imageName);
        fragment.setArguments(args);
        return fragment;
    }

    public ImageFragment2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageName = getArguments().getString("imageName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout resource that'll be returned
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_card_slide_page, container, false);

        Drawable bgDrawable = null;


        File file = new File(String.format(((BaseFragmentActivity) getActivity()).getSkinPathFormat(), imageName));
        // The fallback drops the extension, so "logo.png" becomes the resource name "logo". An
        // unknown name gives identifier 0, getDrawable then throws NotFoundException, and
        // bgDrawable stays null, leaving the image view empty.
        if(!file.exists()){
            try {
                bgDrawable = getResources().getDrawable(getResources().getIdentifier(imageName.split("[.]")[0], "drawable", getActivity().getPackageName()));
            } catch (Resources.NotFoundException e) {
                Log.e(tag, imageName + " not found!");
            }
        } else {
            bgDrawable = new BitmapDrawable(getActivity().getResources(), String.format(((BaseFragmentActivity) getActivity()).getSkinPathFormat(), imageName));
        }

        imageView = (LogoImageView) rootView.findViewById(R.id.image_view);
        imageView.setImageDrawable(bgDrawable);

        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(null);
    }

}
