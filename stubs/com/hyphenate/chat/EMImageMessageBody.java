// Stand-in for the Hyphenate IM SDK's EMImageMessageBody: the in-process IM sends text only, so no file is on a server.
package com.hyphenate.chat;

public class EMImageMessageBody extends EMMessageBody {

    public String getRemoteUrl() {
        return null;
    }
}
