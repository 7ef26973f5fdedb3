/*
 * Hosts the gallery screen and adds one GalleryActivityFragment to its container.
 */
package kr.co.syvatro.wirecam.activity;

import android.app.Activity;
import android.os.Bundle;

import kr.co.syvatro.wirecam.R;

public class GalleryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // On restore from saved state the fragment comes back too, so it is added only on a fresh
        // start.
        if (savedInstanceState == null) {
            GalleryActivityFragment fragment = new GalleryActivityFragment();
            getFragmentManager().beginTransaction().add(R.id.gallery_container, fragment).commit();
        }
    }
}
