// Stand-in for the Hyphenate IM SDK's EMImageMessageBody: the file's URL on the IM server.
package com.hyphenate.chat;

public class EMImageMessageBody extends EMMessageBody {

    private String remoteUrl;

    public String getRemoteUrl() {
        return remoteUrl;
    }
}
