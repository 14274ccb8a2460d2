package com.elrevan.tatoodesign2017;

import android.os.Bundle;

/**
 * Grid screen for the "Dragon" group, like Allimagesring; a tile opens Onepagebangles at its index.
 */
public class Allimagesbangles extends Allimagesring {
    {
        // Instance initializer: it runs at construction, so both fields are already set when
        // Allimagesring's onCreate runs.
        jsonKey = "Dragon";
        detailScreen = Onepagebangles.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headerText.setText("Dragon Tattoo Design");
    }
}
