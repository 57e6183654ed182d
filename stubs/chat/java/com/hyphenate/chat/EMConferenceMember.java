// Stand-in for the chat SDK's EMConferenceMember: a user in the current conference.
package com.hyphenate.chat;

public class EMConferenceMember {
    final String memberName;

    EMConferenceMember(String memberName) {
        this.memberName = memberName;
    }
}
