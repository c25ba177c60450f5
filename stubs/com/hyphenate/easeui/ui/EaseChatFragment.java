// Stand-in for EaseUI's EaseChatFragment (not served): a plain chat with the user of its arguments. The peer's avatar,
// the messages (rows from the helper's provider), a text box and a send button that sends through the IM.
package com.hyphenate.easeui.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.List;

public class EaseChatFragment extends Fragment {

    public interface EaseChatFragmentHelper {
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    private EaseChatFragmentHelper helper;
    private ArrayAdapter<EMMessage> messages;

    public void setChatFragmentHelper(EaseChatFragmentHelper helper) {
        this.helper = helper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String toChatUsername = getArguments().getString("user_id");
        final EaseCustomChatRowProvider provider = helper.onSetCustomChatRowProvider();
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        TextView avatar = new TextView(getContext());
        avatar.setText(getArguments().getString("nickname"));
        avatar.setTextColor(Color.WHITE);
        avatar.setBackgroundColor(Color.rgb(0x2e, 0x7d, 0x32));
        // Only plain clicks on the avatar reach the helper; this stub never calls its long-click,
        // bubble or extend-menu hooks, which EaseUI's fragment does.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.onAvatarClick(toChatUsername);
            }
        });
        root.addView(avatar);

        // The list starts empty in this stub, while EaseUI's chat fragment loads the
        // conversation's stored messages.
        messages = new ArrayAdapter<EMMessage>(getContext(), android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                EMMessage message = getItem(position);
                if (provider != null && provider.getCustomChatRowType(message) > 0) {
                    EaseChatRow row = provider.getCustomChatRow(message, position, this);
                    if (row != null) {
                        return row;
                    }
                }
                TextView text = new TextView(getContext());
                if (message.getBody() instanceof EMTextMessageBody) {
                    text.setText(((EMTextMessageBody) message.getBody()).getMessage());
                }
                return text;
            }
        };
        ListView list = new ListView(getContext());
        list.setAdapter(messages);
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));

        final EditText input = new EditText(getContext());
        root.addView(input);
        Button send = new Button(getContext());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EMMessage message = EMMessage.createTxtSendMessage(input.getText().toString(), toChatUsername);
                helper.onSetMessageAttributes(message);
                EMClient.getInstance().chatManager().sendMessage(message);
                messages.add(message);
                input.setText("");
            }
        });
        root.addView(send);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(listener);
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(listener);
    }

    /**
     * This stub only finishes the activity; EaseUI's version first lets an open input menu close.
     */
    public void onBackPressed() {
        getActivity().finish();
    }

    private final EMMessageListener listener = new EMMessageListener() {
        @Override
        public void onMessageReceived(final List<EMMessage> received) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messages.addAll(received);
                }
            });
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> received) {
        }

        @Override
        public void onMessageRead(List<EMMessage> received) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> received) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> received) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };
}
