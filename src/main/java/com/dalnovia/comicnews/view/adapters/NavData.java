/*
 * Holds one navigation drawer entry: a feed source and its count text.
 */
package com.dalnovia.comicnews.view.adapters;

import com.dalnovia.comicnews.model.FeedSource;

public class NavData {
    private FeedSource.SourceType source;
    private String count;

    public FeedSource.SourceType getSource() {
        return source;
    }

    public void setSource(FeedSource.SourceType source) {
        this.source = source;
    }

    public String getCount() {
        // For example "12" gives "(12)", while "", "0" and "-1" give an empty string.
        return count.isEmpty() || count.equals("0") || count.equals("-1") ? "" : "(" + count + ")";
    }

    public void setCount(String count) {
        this.count = count;
    }
}
