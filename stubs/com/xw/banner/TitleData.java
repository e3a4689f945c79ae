/* Stand-in for the com.xw.banner banner (see Banner): a page's title, and for an advert its tag. */
package com.xw.banner;

public class TitleData {

    public final String title;
    public final String tag;

    public TitleData(String title) {
        this(title, 0, null);
    }

    public TitleData(String title, int type, String tag) {
        this.title = title;
        this.tag = tag;
    }
}
