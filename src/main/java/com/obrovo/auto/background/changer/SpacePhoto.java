package com.obrovo.auto.background.changer;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/**
 * A saved image of the app's folder (external storage root plus app_name), where TopImageView
 * saves and MyWork looks.
 */
public class SpacePhoto {

    private String mUrl;

    public SpacePhoto(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * The files of the app's folder, newest name first, or none if the folder is missing. The
     * folder's name comes from LandingActivity, which opens MyWork and stays below it.
     */
    public static SpacePhoto[] getSpacePhotos() {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + LandingActivity.mContext.getString(R.string.app_name));
        File[] files = dir.listFiles();
        if (files == null)
            return new SpacePhoto[0];
        Arrays.sort(files, Collections.reverseOrder());
        SpacePhoto[] photos = new SpacePhoto[files.length];
        for (int i = 0; i < files.length; i++)
            photos[i] = new SpacePhoto(files[i].getAbsolutePath());
        return photos;
    }
}
