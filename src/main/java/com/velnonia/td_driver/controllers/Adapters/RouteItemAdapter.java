/*
 * Binds the stops of a route to row_route_item rows. Each RouteItem's Entity supplies its own icon
 * name, type, description and address, so one adapter shows yards and other kinds of stop alike. A
 * Yard, for example, gives the type "Yard", the icon "yard" and the description "Yard " followed
 * by its name.
 */
package com.velnonia.td_driver.controllers.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnonia.td_driver.R;
import com.velnonia.td_driver.config.App;
import com.velnonia.td_driver.models.Entity;
import com.velnonia.td_driver.models.RouteItem;

import java.util.ArrayList;

/**
 * Rows of the active route: the stop's icon, type, description and address. The listener is set on
 * each row's root view.
 */
public class RouteItemAdapter extends RecyclerView.Adapter<RouteItemAdapter.ViewHolder> {

    private Context context;
    /**
     * The App is fetched once here because getDescription takes it, which lets an entity turn its
     * codes into labels from the shared maps. Yard ignores it.
     */
    private App app;
    private ArrayList<RouteItem> routeItemList;
    private View.OnClickListener onClickListener;

    public RouteItemAdapter(Context context, ArrayList<RouteItem> routeItemList, View.OnClickListener onClickListener) {
        this.context = context;
        this.app = (App) context.getApplicationContext();
        this.routeItemList = routeItemList;
        this.onClickListener = onClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_route_item, parent, false);
        view.setOnClickListener(onClickListener);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every RouteItem must carry an entity, because the row reads all four of its values from
        // it.
        Entity entity = routeItemList.get(position).getEntity();
        // The icon is the drawable named by the entity, e.g. "order_purpose2".
        holder.icon_iv.setImageResource(context.getResources().getIdentifier(entity.getIconName(), "drawable", context.getPackageName()));
        holder.type_tv.setText(entity.getType());
        holder.description_tv.setText(entity.getDescription(app));
        holder.address_tv.setText(entity.getAddress());
    }

    @Override
    public int getItemCount() {
        return routeItemList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon_iv;
        TextView type_tv, description_tv, address_tv;

        ViewHolder(View view) {
            super(view);
            icon_iv = (ImageView) view.findViewById(R.id.rowRouteItem_icon_iv);
            type_tv = (TextView) view.findViewById(R.id.rowRouteItem_type_tv);
            description_tv = (TextView) view.findViewById(R.id.rowRouteItem_description_tv);
            address_tv = (TextView) view.findViewById(R.id.rowRouteItem_address_tv);
        }
    }
}
