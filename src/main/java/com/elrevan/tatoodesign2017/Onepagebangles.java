package com.elrevan.tatoodesign2017;

import android.os.Bundle;

/**
 * Detail screen of the Dragon designs, opened from Allimagesbangles.
 */
public class Onepagebangles extends Onepagearring {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, since it replaces the Love header the parent sets.
        headerText.setText("Dragon Tattoo Design");
    }
}
