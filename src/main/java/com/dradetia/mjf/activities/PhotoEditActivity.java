/*
 * Skins the photo-flair screen that BasePhotoFlairActivity supplies. onCreate sets the layout, the
 * title-bar background image, and the title taken from the "com.dradetia.pagetitle" extra.
 * configureSetup then fills the base class with skin images, colours, the server URL, texts and
 * feature flags. Every image path comes from getSkinPathFormat, and every value comes from the
 * settings set named after the selected skin. The lifecycle methods add analytics tracking around
 * the superclass calls.
 */
package com.dradetia.mjf.activities;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.analytics.tracking.AnalyticsHelper;
import com.dradetia.mjf.R;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.photoflair.base.BasePhotoFlairActivity;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;

public class PhotoEditActivity extends BasePhotoFlairActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    AnalyticsHelper.trackCreate(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.photoflair_activity);

    getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "back_title.png")));

    Bundle data = getIntent().getExtras();
    // Reads the extras without a null check, so this screen expects to be started with extras that
    // include the page title.
    getSupportActionBar().setTitle(data.getString("com.dradetia.pagetitle"));
    setTitleTextColor(ColorUtils.parseColor(getSettings().getString("TitleColor", "")));
  }

  /**
   * The skins directory + "/<selected skin>/%1$s". String.format then
   * fills in the file name, e.g. "…/<selected skin>/back_title.png".
   */
  private String getSkinPathFormat() {
    return new StringBuilder()
      .append(StorageUtils.getDirectory(this, "skins", false, true).getPath())
      .append("/")
      .append(LowerCasePreferences.getSelectedSkin(this))
      .append("/%1$s")
      .toString();
  }

  /**
   * Looks up the selected skin's name on each call and returns the settings set stored under that
   * name.
   */
  private LowerCasePreferences getSettings() {
  String skin = LowerCasePreferences.getSelectedSkin(this);
  return LowerCasePreferences.settingsNamed(this, skin);
}

@Override
  public void onStop() {
  super.onStop();
  AnalyticsHelper.trackStop(this);
  }

@Override
  protected void onDestroy() {
    super.onDestroy();
  AnalyticsHelper.trackDestroy(this);
  }

@Override
public void onPause() {
    super.onPause();
      AnalyticsHelper.trackPause(this);
  }

@Override
public void onResume() {
  AnalyticsHelper.trackResume(this);
          super.onResume();
}

  @Override
  public void configureSetup() {
    // The welcome string is the "ClientEventID" setting turned into text, or "0" when that setting
    // is absent.
    setWelcomeString2(String.valueOf(getSettings().getInt("ClientEventID", 0)));
    setPhotoFolderName(getSettings().getValueOr("PhotoFlairImageSelectText", (String)null));

    // Each image is loaded from a file in the selected skin's directory, with that file name
    // filled into the path format.
    setLogoImage2(new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "photoflair_logo.png")));
    setPackBarBgImage2(new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "back_photoflair_pack.png")));
    setSelectedStoreCellBgImage2(new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "ind_photoflair_pack_on.png")));
    setTakePictureImage2(new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "button_photoflair_takepicture.png")));
    setChoosePictureImage2(new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "button_photoflair_choosephoto.png")));
    setNoPhotoImage2(new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "button_photoflair_choosephoto_none.png")));
    setDeleteButtonImage2(new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "button_photoflair_delete.png")));
    setGalleryButtonImage2(new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "button_photoflair_return.png")));
    setShareButtonImage2(new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "button_photoflair_share.png")));
    setButtonBgImage2(new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "button.png")));
    setStoreTrayBadgeImage2(new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "ind_photoflair_downloaded.png")));
    setFooterImage2(new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "back_toolbar.png")));
    setResetButtonImage2(new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "button_photoflair_reset.png")));
    setBackgroundImage2(new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "back_photoflair.png")));

    // The server URL is the "CloudDirectory" setting with "PhotoFlair/"; if the setting is empty,
    // only "PhotoFlair/" remains.
    setServerUrlString2(getSettings().getString("CloudDirectory", "") + "PhotoFlair/");
    setBrandingText(getSettings().getValueOr("PFDescription", "Welcome to PhotoFlair!"));

    // Each colour is read from the skin setting named in its call and parsed by ColorUtils; where
    // a key is absent, most of them fall back to opaque white.
    setDefaultColor(Integer.valueOf(ColorUtils.parseColor(getSettings().getString("TitleColor", ""))));
    setTitleTextColor2(ColorUtils.parseColor(getSettings().getString("ButtonTextColor", "#ffffffff")));
    setButtonTextColor2(ColorUtils.parseColor(getSettings().getString("DetailTitleTextColor", "#ffffffff")));
    setStoreTitleTextColor2(ColorUtils.parseColor(getSettings().getString("TitleTextColor", "#ffffffff")));
    setStoreCellTextColor2(ColorUtils.parseColor(getSettings().getString("FilterBarTextColor", "#ffffffff")));
    setDialogTitleBarTextColor2(ColorUtils.parseColor(getSettings().getString("PhotoFlairIntroTextColor", "#ffffffff")));
    setDescriptionTextColor2(ColorUtils.parseColor(getSettings().getString("PhotoFlairIntroContainerColor", "#44000000")));
    setDescriptionContainerColor2(ColorUtils.parseColor(getSettings().getString("ModalBarColor", "#444444")));

    // Whether the store and the stock photos are enabled depends on general feature flags rather
    // than on skin settings.
    setStoreEnabled2(LowerCasePreferences.hasGeneralFlag(FeatureFlags.PFStoreEnabled));
    setUseStockPhotos2(LowerCasePreferences.hasGeneralFlag(FeatureFlags.PFStockPhotosEnabled));

  }

  @Override
  public int getContainerId() {
    return R.id.pe_chooser_fragment_container;
  }
}
