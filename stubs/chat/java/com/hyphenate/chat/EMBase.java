// Stand-in for the chat SDK's EMBase: the base of client objects, holding the stored object behind them in emaObject.
package com.hyphenate.chat;

public class EMBase {
    Object emaObject;
}
