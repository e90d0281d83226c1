/*
 * An immutable page entry of id, title and content; only the title is exposed.
 */
package com.dorvaza.item;

public class ItemPage {

    private final String id, title, content;

    public ItemPage(String id, String title, String content) {
        this.id = id;
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }
}
