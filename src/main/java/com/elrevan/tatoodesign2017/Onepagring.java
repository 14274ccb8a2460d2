package com.elrevan.tatoodesign2017;

import android.os.Bundle;

/**
 * Detail screen of the God designs, opened from Allimagesring.
 */
public class Onepagring extends Onepagearring {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placed after super.onCreate; the parent's Love header would otherwise stay.
        headerText.setText("God Tattoo Design");
    }
}
