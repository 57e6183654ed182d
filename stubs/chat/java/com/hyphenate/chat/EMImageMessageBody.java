// Stand-in for the chat SDK's EMImageMessageBody: an image attachment. No thumbnail is made, so the thumbnail is the image itself.
package com.hyphenate.chat;

public class EMImageMessageBody extends EMFileMessageBody {
    EMImageMessageBody() {
    }

    EMImageMessageBody(String localPath) {
        super(localPath);
    }

    public String thumbnailLocalPath() {
        return localUrl;
    }
}
