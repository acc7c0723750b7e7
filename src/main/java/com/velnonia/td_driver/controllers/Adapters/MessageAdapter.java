/*
 * Binds Message objects to row_message rows in a RecyclerView, showing who sent each message to
 * whom, its title and its creation date. The adapter keeps the caller's list itself, so the rows
 * follow that list's contents once the caller notifies the adapter of a change. One click listener
 * is shared by every row, so the listener itself must work out which row was tapped.
 */
package com.velnonia.td_driver.controllers.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnonia.td_driver.R;
import com.velnonia.td_driver.models.Message;
import com.velnonia.td_driver.models.User;
import com.velnonia.td_driver.utils.Utilities;

import java.util.ArrayList;

/**
 * Rows of a message list: sender and receiver, title and date. The listener is set on each row's
 * root view.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Message> messageList;
    private View.OnClickListener onClickListener;

    public MessageAdapter(Context context, ArrayList<Message> messageList, View.OnClickListener onClickListener) {
        this.context = context;
        this.messageList = messageList;
        this.onClickListener = onClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_message, parent, false);
        // Set once when the row is created, not on bind, so recycled rows keep the same listener.
        view.setOnClickListener(onClickListener);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Message message = messageList.get(position);
        holder.users_tv.setText("From " + name(message.getSender_user()) + " to " + name(message.getReceiver_user()));
        holder.title_tv.setText(message.getMessage_title());
        // A message with no creation date shows an empty date rather than passing null to the
        // formatter.
        holder.date_tv.setText(message.getCreated_at() == null ? "" : Utilities.toDateUS(message.getCreated_at()));
    }

    /**
     * A missing user becomes an empty name, so a message with no sender reads "From  to " followed
     * by the receiver's name.
     */
    private static String name(User user) {
        return user == null ? "" : user.getFirst_name() + " " + user.getLast_name();
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView users_tv, title_tv, date_tv;

        ViewHolder(View view) {
            super(view);
            users_tv = (TextView) view.findViewById(R.id.rowMessage_users_tv);
            title_tv = (TextView) view.findViewById(R.id.rowMessage_title_tv);
            date_tv = (TextView) view.findViewById(R.id.rowMessage_date_tv);
        }
    }
}
