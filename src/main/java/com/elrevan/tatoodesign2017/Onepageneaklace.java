package com.elrevan.tatoodesign2017;

import android.os.Bundle;

/**
 * Detail screen of the Cartoon designs, opened from Allimagesjellery.
 */
public class Onepageneaklace extends Onepagearring {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and overwrites the parent's Love header.
        headerText.setText("Cartoon Tattoo Design");
    }
}
