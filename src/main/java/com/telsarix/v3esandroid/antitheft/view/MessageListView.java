package com.telsarix.v3esandroid.antitheft.view;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.antitheft.AlarmMessage;
import com.telsarix.v3esandroid.antitheft.listener.UnlockListener;
import com.telsarix.v3esandroid.databinding.AtLockBinding;

import java.util.List;

/** The remote-message overlay: one at_lock item per message, newest first, and an unlock button. */
public class MessageListView {
    private final LayoutInflater inflater;
    private final View view;
    private final LinearLayout list;
    private UnlockListener unlockListener;

    public MessageListView(LayoutInflater inflater) {
        this.inflater = inflater;
        view = inflater.inflate(R.layout.at_message_list, null, false);
        list = view.findViewById(R.id.at_message_list);
        view.findViewById(R.id.at_message_unlock).setOnClickListener(v -> {
            if (unlockListener != null) {
                unlockListener.onUnlock();
            }
        });
    }

    public void setUnlockListener(UnlockListener listener) {
        unlockListener = listener;
    }

    public void setMessages(List<AlarmMessage> messages) {
        list.removeAllViews();
        for (AlarmMessage m : messages) {
            list.addView(itemFor(m));
        }
    }

    public void addMessage(AlarmMessage message) {
        list.addView(itemFor(message), 0);
    }

    public View getView() {
        return view;
    }

    private View itemFor(AlarmMessage m) {
        AtLockBinding item = AtLockBinding.inflate(inflater, list, false);
        item.atLockTitle.setText(m.getTitle());
        item.atLockTime.setText(DateFormat.format("yyyy-MM-dd HH:mm", m.getTime()));
        item.atLockMessage.setText(m.getMessage());
        return item.getRoot();
    }
}
