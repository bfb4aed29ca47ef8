package com.dradetia.mjf.photoflair.base;

import android.support.v4.app.Fragment;

/**
 * The fragments that BasePhotoFlairActivity shows as its screens.
 */
public abstract class BaseFragment extends Fragment {
}
