/*
 * Two calls a page makes on its host activity to toggle the tab bar.
 */
package com.pelnelix.ventures.tools.change_activity;

/**
 * A host activity whose tab bar a page may hide or show (deeper web pages hide it).
 */
public interface TablayoutChange {
    void hideTablayout();

    void showTablayout();
}
