/*
 * Binds Route objects to row_route rows, turning each route's numeric status into a label and its
 * date into text. The caller's list is held as is, and the shared click listener is attached to
 * each row when it is created.
 */
package com.velnonia.td_driver.controllers.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnonia.td_driver.R;
import com.velnonia.td_driver.models.Route;
import com.velnonia.td_driver.utils.Utilities;

import java.util.ArrayList;

/**
 * Rows of My routes: the route's date and status. The listener is set on each row's root view.
 */
public class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.ViewHolder> {

    /**
     * Route status codes as RouteFacadeService sends them: 2 in progress, 3 completed, 4 failed.
     */
    private static final String[] STATUS_LABELS = {"", "Pending", "In progress", "Completed", "Failed"};

    /**
     * Used only to inflate the row layout.
     */
    private Context context;
    private ArrayList<Route> routeList;
    private View.OnClickListener onClickListener;

    public RouteAdapter(Context context, ArrayList<Route> routeList, View.OnClickListener onClickListener) {
        this.context = context;
        this.routeList = routeList;
        this.onClickListener = onClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_route, parent, false);
        view.setOnClickListener(onClickListener);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Route route = routeList.get(position);
        holder.date_tv.setText(Utilities.toDateUS(route.getDate()));
        int status = route.getStatus();
        // Codes 1 to 4 index STATUS_LABELS directly, so 3 shows "Completed". Index 0 is never used
        // because of the status > 0 test. Any other code, such as 0 or 7, shows "Status 0" or
        // "Status 7" instead of going out of bounds.
        holder.status_tv.setText(status > 0 && status < STATUS_LABELS.length ? STATUS_LABELS[status] : "Status " + status);
    }

    @Override
    public int getItemCount() {
        return routeList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView date_tv, status_tv;

        ViewHolder(View view) {
            super(view);
            date_tv = (TextView) view.findViewById(R.id.rowRoute_date_tv);
            status_tv = (TextView) view.findViewById(R.id.rowRoute_status_tv);
        }
    }
}
