/*
 * Shows the static help layout injected by ContentView, with no further setup.
 */
package me.frend.wordswipe;

import android.os.Bundle;

import roboguice.inject.ContentView;

@ContentView(R.layout.help)
public class Help extends RoboBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
