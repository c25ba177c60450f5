// Stand-in for the Hyphenate IM SDK's EMVoiceMessageBody: the file's URL on the IM server.
package com.hyphenate.chat;

public class EMVoiceMessageBody extends EMMessageBody {

    private String remoteUrl;

    public String getRemoteUrl() {
        return remoteUrl;
    }
}
