/*
 * Holds a fixed URL and a title-bar flag that is true until setTitleBar(false) is called.
 */
package kr.co.callalin.mdev.android.web;

/**
 * A page for the SDK's web view: its URL and whether the view shows a title bar.
 */
public class NXPWebInfo {
    private final String url;
    private boolean titleBar = true;

    public NXPWebInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public boolean getTitleBar() {
        return titleBar;
    }

    public void setTitleBar(boolean titleBar) {
        this.titleBar = titleBar;
    }
}
