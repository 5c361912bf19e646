/*
 * Opens the about screen, taps every RobotoButton found in its content view in tree order, and
 * records the data URL of each VIEW intent it starts. The collected list must equal the website
 * string resource followed by five social page links. The expected list therefore fixes both the
 * number of buttons and their layout order.
 */
package com.jalnomex.android.app.settings.about;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.jalnomex.android.R;
import com.jalnomex.android.views.RobotoButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void eachButtonOpensItsPage() {
        Activity about = host.start(AboutActivity.class);
        List<String> opened = new ArrayList<>();
        // Each started intent is taken right after its tap, which ties every URL to its button's
        // position.
        for (View button : buttons(about.findViewById(android.R.id.content), new ArrayList<>())) {
            button.performClick();
            Intent intent = host.nextStarted();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            opened.add(intent.getDataString());
        }
        assertEquals(Arrays.asList(about.getString(R.string.neato_website_url),
                "https://www.facebook.com/examplecompany",
                "https://twitter.com/examplecompany",
                "https://instagram.com/examplecompany/",
                "https://www.pinterest.com/examplecompany/",
                "https://www.youtube.com/user/examplecompany"), opened);
    }

    /**
     * Depth-first collection in child order; the children of a RobotoButton are not searched.
     */
    private static List<View> buttons(View view, List<View> found) {
        if (view instanceof RobotoButton) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                buttons(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
