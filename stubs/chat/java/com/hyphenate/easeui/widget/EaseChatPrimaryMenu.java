// Stand-in for the chat UI kit's primary input menu: the text box, the button that opens the extra actions and the send button.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class EaseChatPrimaryMenu extends LinearLayout {
    final EditText editText;
    final Button moreButton;
    final Button sendButton;

    EaseChatPrimaryMenu(Context context) {
        super(context);
        editText = new EditText(context);
        moreButton = new Button(context);
        moreButton.setText("+");
        sendButton = new Button(context);
        sendButton.setText("发送");
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(moreButton);
        addView(sendButton);
    }

    public EditText getEditText() {
        return editText;
    }
}
