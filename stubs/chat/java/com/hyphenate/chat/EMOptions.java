// Stand-in for the chat SDK's EMOptions: the client settings handed to EaseUI.init.
package com.hyphenate.chat;

public class EMOptions {
    private boolean acceptInvitationAlways = true;
    private boolean requireAck = true;
    private boolean requireDeliveryAck = false;
    private boolean deleteMessagesAsExitGroup = true;

    /** Contact invitations are not used by the app (its friends live in its backend), so this only records the choice. */
    public boolean getAcceptInvitationAlways() {
        return acceptInvitationAlways;
    }

    public boolean isAcceptInvitationAlways() {
        return acceptInvitationAlways;
    }

    public void setAcceptInvitationAlways(boolean value) {
        acceptInvitationAlways = value;
    }

    /** Read acks: a single chat marked read tells the sender (onMessageRead). */
    public boolean isRequireAck() {
        return requireAck;
    }

    public void setRequireAck(boolean value) {
        requireAck = value;
    }

    /** Delivery acks: each received message tells its sender (onMessageDelivered). */
    public boolean isRequireDeliveryAck() {
        return requireDeliveryAck;
    }

    public void setRequireDeliveryAck(boolean value) {
        requireDeliveryAck = value;
    }

    /** Whether a group's conversation is deleted when the user leaves it, is removed or the group is destroyed. */
    public boolean isDeleteMessagesAsExitGroup() {
        return deleteMessagesAsExitGroup;
    }

    public void setDeleteMessagesAsExitGroup(boolean value) {
        deleteMessagesAsExitGroup = value;
    }
}
