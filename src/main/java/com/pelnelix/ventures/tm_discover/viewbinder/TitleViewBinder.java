package com.pelnelix.ventures.tm_discover.viewbinder;

/**
 * 版块标题行，同 TitleViewBinder3
 */
public class TitleViewBinder extends TitleViewBinder3 {
}
