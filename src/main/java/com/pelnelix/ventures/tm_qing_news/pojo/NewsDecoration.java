package com.pelnelix.ventures.tm_qing_news.pojo;

/**
 * A gap between two plates in the list.
 */
public class NewsDecoration {
}
