package com.elrevan.tatoodesign2017;

/**
 * One design of a category: the URL of its image. Gson stores lists of these between the grid and
 * the detail screen.
 */
public class ImageItem {
    /**
     * Gson matches this field by name, so renaming it breaks stored lists.
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
