package com.bririlix.animalsound;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bririlix.animalsound.util.Logger;

public class SlideFragment extends Fragment {

    /**
     * The page number comes from arguments under "key.tab.num", written in newInstance and read in
     * onCreate. It defaults to 0 without arguments.
     */
    private int pageNumber = 0;
    private ImageView pictureView;
    boolean animating = false;


    public static SlideFragment newInstance(int num) {
        SlideFragment fragment = new SlideFragment();
        Bundle args = new Bundle();
        args.putInt("key.tab.num", num);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This must be called only after onCreateView has set pictureView. The animating flag drops
     * calls until the running animation ends.
     */
    public void animatePicture() {
        Logger.log("AAA","animPicture page_number=" + pageNumber);
        if (animating)
            return;
        animating = true;
        // The pivot is RELATIVE_TO_SELF at 0.5, so the image scales around its centre up to
        // 110%. With one reversed repeat it grows for 400 ms and shrinks for 400 ms.
        ScaleAnimation scaleAnimation =new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(400);
        scaleAnimation.setStartTime(200);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        // Since the reverse pass ends at scale 1, fill-after leaves the image at its normal size.
        scaleAnimation.setFillAfter(true);
        pictureView.startAnimation(scaleAnimation);
        // The listener is attached after startAnimation. The animation only begins on the next
        // drawn frame, so onAnimationEnd still fires.
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating=false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNumber = getArguments() != null ? getArguments().getInt("key.tab.num") : 0;

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent drops the root's layout_* attributes.
        View root=inflater.inflate(R.layout.slide_fragment, null);

        // pageNumber must be a valid row of animalItems. Column 9 of that row holds the drawable
        // id.
        int resourceId = AnimalConfig.animalItems[pageNumber][9];

        pictureView=root.findViewById(R.id.imageView);
        pictureView.setImageResource(resourceId);
        pictureView.setScaleType(ImageView.ScaleType.FIT_XY);

        return root;
    }
}
