package com.taltador.tiki;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltador.tiki.story.StoryListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app in its host against the story server stand-in and prints the rows the story list shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class StartApp {

    @Test public void start() throws Exception {
        // Signs in first so the base URL and current uid are set before the activity makes its
        // request.
        TestServer.signIn();
        StoryListActivity.start(RuntimeEnvironment.getApplication());
        // Robolectric only records the started intent, so the activity is built from it to receive
        // the intent's extras.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        StoryListActivity activity = Robolectric.buildActivity(StoryListActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(android.R.id.list);
        // More than one child means rows beyond the first have arrived from the server.
        TestServer.waitFor(() -> list.getChildCount() > 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("row " + i + ": " + texts(list.getChildAt(i)).trim());
        }
    }

    /**
     * Depth-first text of every TextView under view, each followed by a space, which the caller
     * trims. A view that is neither kind gives "".
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
