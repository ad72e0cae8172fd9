// Stand-in for the Branch SDK's BranchUniversalObject: builds a short link whose query parameters carry the content and its metadata, so the link opens the same content again.
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.branch.referral.Branch;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

import java.util.Map;

public class BranchUniversalObject {

    public enum CONTENT_INDEX_MODE {
        PUBLIC, PRIVATE
    }

    private String canonicalIdentifier = "";
    private String title = "";
    private String description = "";
    private String imageUrl = "";
    private CONTENT_INDEX_MODE indexMode = CONTENT_INDEX_MODE.PUBLIC;
    private ContentMetadata metadata = new ContentMetadata();

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        this.description = description;
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE indexMode) {
        this.indexMode = indexMode;
        return this;
    }

    public BranchUniversalObject setContentMetadata(ContentMetadata metadata) {
        this.metadata = metadata;
        return this;
    }

    /** Hands the link to the callback on the main thread. */
    public void generateShortUrl(Context context, LinkProperties linkProperties, final Branch.BranchLinkCreateListener callback) {
        // Unlike the Branch SDK, which asks Branch's servers for a short link and may report
        // failure, this stub builds a long link locally from query parameters.
        Uri.Builder link = Uri.parse("https://app.link.example/").buildUpon()
                .appendQueryParameter("$canonical_identifier", canonicalIdentifier)
                .appendQueryParameter("$og_title", title)
                .appendQueryParameter("$og_description", description)
                .appendQueryParameter("$og_image_url", imageUrl)
                .appendQueryParameter("$publicly_indexable", String.valueOf(indexMode == CONTENT_INDEX_MODE.PUBLIC))
                .appendQueryParameter("~channel", linkProperties.getChannel())
                .appendQueryParameter("~feature", linkProperties.getFeature());
        for (Map.Entry<String, String> e : metadata.getCustomMetadata().entrySet()) {
            link.appendQueryParameter(e.getKey(), e.getValue());
        }
        final String url = link.build().toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The error is always null here, whereas the SDK can pass a BranchError when link
                // creation fails.
                callback.onLinkCreate(url, null);
            }
        });
    }
}
