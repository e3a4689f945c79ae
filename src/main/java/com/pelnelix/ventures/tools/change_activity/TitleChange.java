/*
 * Two calls a page makes on its host to toggle the title bar.
 */
package com.pelnelix.ventures.tools.change_activity;

/**
 * A host activity whose title bar a page may hide or show.
 */
public interface TitleChange {
    void hideTitle();

    void showTitle();
}
