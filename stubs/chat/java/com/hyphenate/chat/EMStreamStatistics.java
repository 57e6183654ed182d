// Stand-in for the chat SDK's EMStreamStatistics: media statistics, which never come as media is not carried.
package com.hyphenate.chat;

public class EMStreamStatistics {
}
