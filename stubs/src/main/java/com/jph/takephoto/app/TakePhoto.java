// Stand-in for TakePhoto (com.jph.takephoto): picking pictures through the system's ACTION_GET_CONTENT.
package com.jph.takephoto.app;

import android.content.Intent;

/**
 * Picks pictures for a TakePhotoActivity, which gets the outcome in takeSuccess, takeFail or
 * takeCancel.
 */
public interface TakePhoto {

    void onPickFromGallery();

    void onPickMultiple(int limit);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
