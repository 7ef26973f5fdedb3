/*
 * Inflates the gallery screen, whose three image buttons share one click listener. The picture and
 * video buttons each open albumActivity with a boolean "MOVIE" extra, false or true, and the back
 * button finishes the hosting activity.
 */
package kr.co.syvatro.wirecam.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import kr.co.syvatro.wirecam.R;

/**
 * Fragment with buttons to open the picture or movie album, or go back.
 */
public class GalleryActivityFragment extends Fragment {
    public GalleryActivityFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        ImageButton mBtnPicture = (ImageButton) view.findViewById(R.id.btnPicture);
        ImageButton mBtnVideo = (ImageButton) view.findViewById(R.id.btnVideo);
        ImageButton mBtnBack = (ImageButton) view.findViewById(R.id.btnBack);
        // All three buttons share one listener, which picks the action by the clicked view's id.
        mBtnPicture.setOnClickListener(mOnClickListener);
        mBtnVideo.setOnClickListener(mOnClickListener);
        mBtnBack.setOnClickListener(mOnClickListener);

        return view;
    }

    /**
     * As a field initializer, the listener exists before onCreateView registers it.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ids other than the three buttons match no case and do nothing.
            switch(v.getId()) {
                case R.id.btnPicture:
                    invokePictureGallary();
                    break;
                case R.id.btnVideo:
                    invokeMovieGallary();
                    break;
                case R.id.btnBack:
                    // Closes the whole hosting activity, not just this fragment.
                    getActivity().finish();
                    break;
            }
        }
    };

    /**
     * method when start picture Gallery button is clicked
     */
    void invokePictureGallary() {
        Intent intent = new Intent(getActivity(), albumActivity.class);
        // False marks a picture request. invokeMovieGallary starts the same activity with true, so
        // this extra is the only difference between the two.
        intent.putExtra("MOVIE", false);
        startActivity(intent);
    }

    /**
     * method when start movie Gallery button is clicked
     */
    void invokeMovieGallary() {
        Intent intent = new Intent(getActivity(), albumActivity.class);
        intent.putExtra("MOVIE", true);
        startActivity(intent);
    }
}
