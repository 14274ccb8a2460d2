package com.elrevan.tatoodesign2017;

import android.os.Bundle;

/**
 * Detail screen of the Tribal designs, opened from Allimagespayal.
 */
public class Onepagpayal extends Onepagearring {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes after super.onCreate so the Tribal header wins over Love.
        headerText.setText("Tribal Tattoo Design");
    }
}
