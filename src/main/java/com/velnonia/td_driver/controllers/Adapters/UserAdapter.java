/*
 * Binds User objects to row_user rows with each user's full name, email and mobile phone. The
 * caller's list is kept by reference. The single click listener given to the constructor is
 * attached to each row as it is created, which leaves the listener to find out which user was
 * tapped.
 */
package com.velnonia.td_driver.controllers.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnonia.td_driver.R;
import com.velnonia.td_driver.models.User;

import java.util.ArrayList;

/**
 * Rows of co-workers: name, email and mobile phone. The listener is set on each row's root view.
 */
public class UserAdapter extends RecyclerView.Adapter<UserAdapter.ViewHolder> {

    private Context context;
    private ArrayList<User> userList;
    private View.OnClickListener onClickListener;

    public UserAdapter(Context context, ArrayList<User> userList, View.OnClickListener onClickListener) {
        this.context = context;
        this.userList = userList;
        this.onClickListener = onClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so that the RecyclerView, not the inflater, adds the
        // row to its parent.
        View view = LayoutInflater.from(context).inflate(R.layout.row_user, parent, false);
        view.setOnClickListener(onClickListener);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        User user = userList.get(position);
        // The name is the first name, one space, then the last name.
        holder.name_tv.setText(user.getFirst_name() + " " + user.getLast_name());
        holder.email_tv.setText(user.getEmail());
        holder.phone_tv.setText(user.getContact_phone_mobile());
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name_tv, email_tv, phone_tv;

        ViewHolder(View view) {
            super(view);
            name_tv = (TextView) view.findViewById(R.id.rowUser_name_tv);
            email_tv = (TextView) view.findViewById(R.id.rowUser_email_tv);
            phone_tv = (TextView) view.findViewById(R.id.rowUser_phone_tv);
        }
    }
}
