package com.elrevan.tatoodesign2017;

import android.os.Bundle;

/**
 * Detail screen of the Flower designs, opened from Allimagespendant.
 */
public class Onepagpendant extends Onepagearring {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After super.onCreate, so this replaces the inherited Love header.
        headerText.setText("Flower Tattoo Design");
    }
}
