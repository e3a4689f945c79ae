package com.pelnelix.ventures.tm_qing_news.pojo;

/**
 * The body of a personalised feed request.
 */
public class PersonalityPostBean {
}
