package com.elrevan.tatoodesign2017;

import android.os.Bundle;

/**
 * Grid screen for the "Love" group, like Allimagesring; a tile opens Onepagearring at its index.
 */
public class Allimagesearring extends Allimagesring {
    {
        // Set at construction, before any onCreate, so the parent screen starts out with the Love
        // key and detail class.
        jsonKey = "Love";
        detailScreen = Onepagearring.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headerText.setText("Love Tattoo Design");
    }
}
