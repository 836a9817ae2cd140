package com.garretor.segurapp.guard;


import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.garretor.segurapp.guard.activity.MainScreenActivity;
import com.garretor.segurapp.guard.activity.PatrolStatusActivity;
import com.garretor.segurapp.guard.activity.RoundsFragment;
import com.google.android.gms.maps.GoogleMap;


/** What the patrol tests share: the guard's home map and status screen, and the services the app starts. */
public abstract class PatrolTestCase extends AppTestCase {

    /** The home screen's rounds map, once the guard's rounds are drawn on it. */
    GoogleMap roundsMap(MainScreenActivity home) {
        RoundsFragment rounds = (RoundsFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_rounds);
        GoogleMap[] map = new GoogleMap[1];
        rounds.registerMapCallback(m -> map[0] = m);
        waitFor("the rounds on the map", () -> map[0] != null && !map[0].getMarkers().isEmpty());
        return map[0];
    }

    /** The home screen's rounds button opens the status screen. */
    PatrolStatusActivity statusScreen(MainScreenActivity home) {
        home.findViewById(R.id.btn_buttons_rounds).performClick();
        return next(home, PatrolStatusActivity.class);
    }

    /** The texts of a round row (child -1) or of a point row of the status screen, as drawn. */
    static String row(PatrolStatusActivity status, int group, int child) {
        ExpandableListAdapter adapter = status.getExpandableListAdapter();
        ViewGroup parent = status.getExpandableListView();
        return text(child < 0 ? adapter.getGroupView(group, true, null, parent) : adapter.getChildView(group, child, false, null, parent));
    }

    /** The texts a view shows, joined by " | ". */
    static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = text(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                texts.append(texts.length() == 0 ? "" : " | ").append(text);
            }
        }
        return texts.toString();
    }
}
