// Stand-in for Xiaomi push's MiPushMessage (com.xiaomi.mipush.sdk), written from the app's calls.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Holds only title, description and content; Xiaomi's class also carries extras.
 */
public class MiPushMessage implements Serializable {

    private String title;
    private String description;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
