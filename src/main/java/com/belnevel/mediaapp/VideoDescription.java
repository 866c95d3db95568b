/*
 * Immutable holder of one video's URL, content type, title, poster URL and start position, read by
 * ChromeRemoteMediaClient.Load. The poster URL may be null, which leaves the loaded media without
 * an image. The position is where playback starts.
 */
package com.belnevel.mediaapp;

/**
 * What ChromecastRouter.PlayVideo was given, kept until the device's session can load it.
 */
public class VideoDescription {

    public VideoDescription(final String url, final String contentType, final String title, final String posterUrl, final long position) {
        mUrl = url;
        mContentType = contentType;
        mTitle = title;
        mPosterUrl = posterUrl;
        mPosition = position;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getContentType() {
        return mContentType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPosterUrl() {
        return mPosterUrl;
    }

    public long getPosition() {
        return mPosition;
    }

    private final String mUrl;
    private final String mContentType;
    private final String mTitle;
    private final String mPosterUrl;
    private final long mPosition;
}
