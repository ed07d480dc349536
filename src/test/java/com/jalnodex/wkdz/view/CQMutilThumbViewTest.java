/*
 * Checks how CQMutilThumbView shows its images. With five URLs three thumbnails and the count
 * label show, with one only the first slot shows, and with none the whole view is hidden. shown()
 * turns the state into one string: "hidden" when the view itself is not visible, then "+" or "-"
 * for each image slot and the count label.
 */
package com.jalnodex.wkdz.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jalnodex.wkdz.R;
import com.jalnodex.wkdz.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CQMutilThumbViewTest extends ServerTest {

    private static String shown(CQMutilThumbView view) {
        int[] ids = {R.id.iv_pic, R.id.iv_pic2, R.id.iv_pic3, R.id.tv_image_number};
        StringBuilder out = new StringBuilder(view.getVisibility() == View.VISIBLE ? "" : "hidden");
        for (int id : ids) {
            out.append(view.findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-");
        }
        return out.toString();
    }

    @Test
    public void thumbnailsShowUpToThreeAndTheCountBeyond() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CQMutilThumbView view = new CQMutilThumbView(activity);
        List<String> five = new ArrayList<String>();
        for (int i = 1; i <= 5; i++) {
            five.add("http://img.newsapp.example/thumb/" + i + ".jpg");
        }
        view.setImages(five, 5);
        assertEquals("++++", shown(view));
        // With five images the label reads "共5张".
        assertEquals("共5张", ((TextView) view.findViewById(R.id.tv_image_number)).getText().toString());

        view.setImages(Arrays.asList("http://img.newsapp.example/thumb/1.jpg"), 1);
        assertEquals("+---", shown(view));
        view.setImages(new ArrayList<String>(), 0);
        // "hidden+---" shows that an empty list hides the outer view while the first slot keeps
        // the visibility it had from the one-image call.
        assertEquals("hidden+---", shown(view));
    }
}
