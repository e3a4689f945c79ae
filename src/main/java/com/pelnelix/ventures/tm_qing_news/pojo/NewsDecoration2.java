package com.pelnelix.ventures.tm_qing_news.pojo;

/**
 * A thin line between two plates in the list.
 */
public class NewsDecoration2 {
}
